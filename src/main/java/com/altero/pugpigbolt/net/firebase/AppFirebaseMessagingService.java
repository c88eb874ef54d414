/*
 * Handles Firebase Cloud Messaging callbacks. Each new token and each received message is logged,
 * then passed to the analytics push dispatcher if one exists. A received message also records a
 * notification open.
 */
package com.altero.pugpigbolt.net.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.analytics.Push;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String newToken) {
        App.getLog().i("Firebase token updated: %s", newToken);
        Push push = App.getAnalytics().pushDispatcher;
        if (push != null) {
            push.onNewToken(newToken);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        App.getLog().i("Firebase onMessageReceived: %s", remoteMessage.getFrom());

        // This is a map lookup in the message's data payload. A message without the key yields
        // null, and that null is still tracked.
        String campaign = remoteMessage.getData().get("PPCampaign");
        App.getAnalytics().trackNotificationOpen(campaign);


        Push push = App.getAnalytics().pushDispatcher;
        if (push != null) {
            push.onMessageReceived(remoteMessage);
        }
    }


}
