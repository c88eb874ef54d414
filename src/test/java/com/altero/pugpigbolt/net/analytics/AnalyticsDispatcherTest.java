/*
 * Checks AnalyticsDispatcher's opt-out. While disabled, no screen or event reaches any provider. A
 * provider added later takes the dispatcher's disabled state, and a new dispatcher reads the
 * stored choice. After opting back in, the test records which calls then reach every provider.
 * Recorder stands in for a provider and keeps what it is handed in order.
 */
package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.altero.pugpigbolt.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDispatcherTest {

    /** A provider that notes what it is handed. */
    static class Recorder implements Analytics {
        /**
         * Events add their type, screens add their screen name, so one list shows both kinds in
         * order.
         */
        final List<String> sent = new ArrayList<>();
        /**
         * Mirrors the last setEnabled call so the test can see the state pushed to the provider.
         */
        boolean enabled;

        @Override
        public void sendEvent(String type, String category, AnalyticsParam event, Map<String, String> params) {
            sent.add(type);
        }

        @Override
        public void setScreen(Activity activity, String screen, Map<String, String> params) {
            sent.add(screen);
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    @Test
    public void optedOutDispatcherSendsNothingAndTheChoiceOutlivesIt() {
        new AppRunner();
        AnalyticsDispatcher dispatcher = new AnalyticsDispatcher();
        Recorder provider = new Recorder();
        dispatcher.addProvider(provider);

        // Disabled before anything is sent, so the screen and event below must be dropped.
        dispatcher.setEnabled(false);
        dispatcher.setScreen(null, "/t/news/latest", new HashMap<>());
        dispatcher.sendEvent("BoltSave", "/t/news/latest", new HashMap<>());
        Recorder late = new Recorder();
        // Starts enabled so the assert below proves the dispatcher turned it off when adding it.
        late.enabled = true;
        dispatcher.addProvider(late);

        assertEquals(new ArrayList<>(), provider.sent);
        assertFalse(provider.enabled);
        assertFalse("a provider added later takes the dispatcher's state", late.enabled);
        // as after a restart: the stored choice wins over the config's default (tracking on)
        assertFalse(new AnalyticsDispatcher().isEnabled());

        // opting in again does not resend the screen that showed while opted out, but sends what follows
        dispatcher.setEnabled(true);
        // The same screen as before; the assertions below show no provider records it after opting
        // in.
        dispatcher.setScreen(null, "/t/news/latest", new HashMap<>());
        dispatcher.sendEvent("BoltSave", "/t/news/latest", new HashMap<>());
        // Only the event arrives, and it reaches both providers, the late one included.
        assertEquals(List.of("BoltSave"), provider.sent);
        assertEquals(List.of("BoltSave"), late.sent);
    }
}
