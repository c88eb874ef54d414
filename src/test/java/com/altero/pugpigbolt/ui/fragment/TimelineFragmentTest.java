/*
 * Runs two timeline-page scenarios in the sample app, reaching pages through their JavaScript
 * bridge and web views through their Robolectric shadows. The first checks that the bridge's
 * updateTime is written in UTC whatever the default zone. It also checks that a load retried after
 * an error is not failed by the watchdog of the load before it. The second detaches and reattaches
 * the saved timeline fragment, then checks that its rebuilt page gets a read-story update. Once
 * another tab replaces that fragment, saving a story sends the page nothing more.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The timeline pages (J05, J12): their update time, their load watchdog, and the updates they are sent. */
@RunWith(RobolectricTestRunner.class)
public class TimelineFragmentTest {
    @Test
    public void updateTimeIsInUtcAndARetriedLoadIsLeftToItsOwnWatchdog() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // With a zone five hours from UTC, a local time written with a literal Z would miss the
        // current time by five hours, far past the ten-minute bound below.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            AppRunner runner = new AppRunner().start(null).passGates();
            WebView page = runner.webViews().get(0);
            String time = new JSONObject(AppRunner.callBridge(page, "pugpigBridgeService", "updateTime")).getString("dateTime");
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The time is parsed as UTC and must lie within ten minutes of the test's clock; the
            // string itself is the failure message.
            assertTrue(time, Math.abs(System.currentTimeMillis() - utc.parse(time).getTime()) < TimeUnit.MINUTES.toMillis(10));

            // the session expires and the page loads again; its main document fails, and Retry is
            // tapped 5 s after the page finished
            View root = (View) page.getParent().getParent().getParent();
            View error = root.findViewById(R.id.timeline_error);
            WebViewClient client = shadowOf(page).getWebViewClient();
            // Resetting the session makes the page load again once the main looper runs, so the
            // URL read next is that new load's.
            App.getSession().reset();
            ShadowLooper.idleMainLooper();
            String url = shadowOf(page).getLastLoadedUrl();
            // The page reports finished and then a connection error on the same URL, which must
            // show the error view.
            client.onPageFinished(page, url);
            client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
            assertEquals(View.VISIBLE, error.getVisibility());
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            error.findViewById(R.id.loading_error_retry_button).performClick();
            // the new load is still going 6 s later: the earlier load's watchdog shows no error
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void savedTimelineIsUpdatedWhileItsViewIsMadeAgainAndNotOnceItIsGone() throws Exception {
        AppRunner runner = new AppRunner().start(null).passGates();
        JSONArray stories = new JSONObject(AppRunner.callBridge(runner.webViews().get(0), "pugpigBridgeService", "stories")).getJSONArray("stories");
        runner.start(Uri.parse("https://localhost/t/saved"));
        FragmentManager fragments = runner.top(TabContainerActivity.class).getSupportFragmentManager();
        Fragment saved = fragments.findFragmentById(R.id.contentview);
        // its view is destroyed and made again, as when it comes back from the back stack
        fragments.beginTransaction().detach(saved).commitNow();
        fragments.beginTransaction().attach(saved).commitNow();
        runner.settle();
        WebView page = runner.webViews().get(0);
        // The broadcast carries no extras; once the looper settles, the rebuilt page must have
        // been told to update its read stories.
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), AppBroadcastReceiver.Action.StoryMarkedRead, null);
        runner.settle();
        assertEquals("pugpigUpdate('readStories')", shadowOf(page).getLastEvaluatedJavascript());

        // another tab takes its place: a story saved then reaches it no more
        App.handleDeepLink(runner.top(), Uri.parse("https://localhost:8443/t/news"), false);
        runner.settle();
        App.getSavedTimeline().add(new Story(stories.getJSONObject(0)));
        runner.settle();
        // The last script is still the earlier update, so adding to the saved timeline sent
        // nothing to the page that was replaced.
        assertEquals("pugpigUpdate('readStories')", shadowOf(page).getLastEvaluatedJavascript());
    }
}
