/*
 * Checks how App builds its analytics providers from config. One test starts the app and passes
 * the gates, then checks that the log, Google and Firebase providers exist, that Firebase is the
 * push dispatcher, and that a screen and an event reached the app log and each provider's log tag.
 * The other rebuilds the providers from the shipped config with the analytics, aggregate_analytics
 * and push_provider keys replaced, and checks which provider, if any, becomes the push dispatcher.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsProvidersTest {
    /**
     * Providers are looked up by fully qualified class name; this prefix plus a simple name such
     * as AnalyticsLog gives that name.
     */
    private static final String PACKAGE = "com.altero.pugpigbolt.net.analytics.";

    private static String logged(String tag) {
        StringBuilder out = new StringBuilder();
        // Joins the message of each log entry under the tag, one per line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.append(item.msg).append('\n');
        return out.toString();
    }

    @Test
    public void screensAndEventsReachTheLogAndEachConfiguredProvider() {
        AppRunner runner = new AppRunner().start(null);
        // The screen and event checked below are among those logged while passing the gates.
        runner.passGates();

        AnalyticsDispatcher analytics = App.getAnalytics();
        assertNotNull(analytics.getProviderByName(PACKAGE + "AnalyticsLog"));
        assertNotNull(analytics.getProviderByName(PACKAGE + "AnalyticsGoogle"));
        // assertSame: the push dispatcher is the very provider object, not an equal copy.
        assertSame(analytics.getProviderByName(PACKAGE + "AnalyticsFirebase"), analytics.pushDispatcher);

        String log = App.getLog().getAsString();
        assertTrue(log, log.contains("Analytics screen: /AnalyticsTracking") && log.contains("Analytics event: BoltTrackingToggled"));
        // Each provider writes under its own log tag in its own wording, so each is searched for
        // the same screen and event.
        String firebase = logged("FirebaseAnalyticsStub");
        assertTrue(firebase, firebase.contains("screen_name=/AnalyticsTracking") && firebase.contains("logEvent BoltTrackingToggled {"));
        String google = logged("GoogleAnalyticsStub");
        assertTrue(google, google.contains("send UA-000000-1 screen=/AnalyticsTracking") && google.contains("action=BoltTrackingToggled"));
    }

    /** Builds the dispatcher as App does at start, from the shipped config with these keys replaced. */
    private static AnalyticsDispatcher providersFor(String analytics, String aggregate, String pushProvider) throws Exception {
        // Starts from the active bundle's config.json and overrides only these three keys.
        JSONObject json = new JSONObject(BoltBundle.activeBundle.getFileAsString("config.json"))
                .put("analytics", new JSONObject(analytics))
                .put("aggregate_analytics", new JSONObject(aggregate))
                .put("push_provider", pushProvider);
        // The anonymous bundle serves the modified JSON for config.json and leaves every other
        // path to the usual lookup.
        BoltConfig config = new BoltConfig(new BoltBundle(0) {
            @Override
            public String getFileAsString(String path) {
                return path.equals("config.json") ? json.toString() : super.getFileAsString(path);
            }
        });
        // Replaces App's private config on the singleton, so addAnalyticsProviders reads the
        // modified config.
        Field field = App.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(App.INSTANCE, config);
        App.INSTANCE.addAnalyticsProviders();
        return App.getAnalytics();
    }

    @Test
    public void onlyAnAnalyticsProviderNamedByPushProviderThatTakesPushesBecomesThePushDispatcher() throws Exception {
        // Built but not started; the calls below use App.INSTANCE and BoltBundle.activeBundle
        // directly.
        new AppRunner();
        // an aggregate provider is added, but never as the push dispatcher
        AnalyticsDispatcher aggregated = providersFor("{}", "{\"AnalyticsFirebase\": {}}", "AnalyticsFirebase");
        assertNotNull(aggregated.getProviderByName(PACKAGE + "AnalyticsFirebase"));
        assertNull(aggregated.pushDispatcher);

        // a provider that takes no pushes is added, and is not the push dispatcher
        AnalyticsDispatcher google = providersFor("{\"AnalyticsGoogle\": {\"UA\": \"UA-000000-2\"}}", "{}", "AnalyticsGoogle");
        assertNotNull(google.getProviderByName(PACKAGE + "AnalyticsGoogle"));
        assertNull(google.pushDispatcher);

        // a provider whose settings it refuses (no tracking id) is left out, and the others stay
        AnalyticsDispatcher refused = providersFor("{\"AnalyticsGoogle\": {}, \"AnalyticsFirebase\": {}}", "{}", "AnalyticsFirebase");
        assertNull(refused.getProviderByName(PACKAGE + "AnalyticsGoogle"));
        assertSame(refused.getProviderByName(PACKAGE + "AnalyticsFirebase"), refused.pushDispatcher);
        // AnalyticsLog is present although neither replaced key names it.
        assertNotNull(refused.getProviderByName(PACKAGE + "AnalyticsLog"));
    }
}
