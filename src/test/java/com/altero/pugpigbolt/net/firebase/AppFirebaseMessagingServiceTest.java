/*
 * Checks a push data message with a deep link. The service builds a notification from the
 * message's title and body, and tapping it starts the launcher, which opens the linked article.
 */
package com.altero.pugpigbolt.net.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {

    @Test
    public void dataMessageWithADeepLinkBecomesANotificationThatOpensTheLinkThroughTheLauncher() throws Exception {
        AppRunner runner = new AppRunner().start(null);
        // passGates is needed before the message, so the tap later lands in the app's content and
        // not in a start-up gate.
        runner.passGates();

        Bundle data = new Bundle();
        data.putString("from", "sample-sender");
        data.putString("title", "Book fair");
        data.putString("body", "Two days of readings and signings.");
        // The link points at the source host, and the check below expects the page through the
        // local base URL.
        data.putString("deepLink", "https://localhost:8443/articles/latest/book-fair.html");
        // The service is created through Robolectric and handed a RemoteMessage built from the
        // data bundle.
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up under the id 101 the service posts it with.
        Notification notification = shadowOf(manager).getNotification(101);
        assertEquals("Book fair", notification.extras.getString(Notification.EXTRA_TITLE));
        // The tap intent targets LauncherActivity, not the article screen directly.
        assertEquals(LauncherActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Sending the intent plays the tap; settle lets the launcher route to the article.
        notification.contentIntent.send();
        runner.settle();

        runner.top(ContentActivity.class);
        // describe lists the visible views; the web view must show the article's local URL.
        assertTrue(runner.describe(), runner.describe().contains("web view: " + App.getNoxyBaseUrl() + "/articles/latest/book-fair.html"));
    }
}
