/*
 * Runs the metered paywall variant end to end and checks how the free count in the banner falls as
 * slots are used. Stories open through the timeline page's legacy bridge, and the page's widget
 * check is called through its JavaScript service by reflection. The single paywall manager held by
 * App keeps the count across all of these calls, so the order of reads matters. Two slots are
 * spent first, the third story then locks, and a story already counted reopens without the
 * paywall.
 */
package com.altero.pugpigbolt.net.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.StoreTesting;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class MeteredPaywallManagerTest {
    private static final String PAYWALL = "This story is for subscribers.";

    /** Back to the timeline, then open the story as the page does when it is tapped. */
    private static void read(AppRunner runner, LegacyTimelineBridge bridge, String feed, String story) throws Exception {
        // Closes any open article first, so that after settling the top activity is the story just
        // opened and not the previous one.
        if (runner.top() instanceof ContentActivity) runner.top().finish();
        bridge.viewArticle(StoreTesting.story(feed, story));
        runner.settle().top(ContentActivity.class);
    }

    private static View shown(AppRunner runner, String text) {
        return AppRunner.find(runner.top().getWindow().getDecorView(), text);
    }

    @Test
    public void locksTheStoryAfterTheMeterWithTheCountInTheBanner() throws Exception {
        AppRunner runner = AppRunner.withVariant("metered").start(null).passGates();
        assertTrue(App.getPaywallManager() instanceof MeteredPaywallManager);
        LegacyTimelineBridge bridge = StoreTesting.timelineBridge(runner);
        Object service = shadowOf(StoreTesting.timelinePage(runner)).getJavascriptInterface("pugpigBridgeService");
        // The service is reachable from the shadow only as a plain Object, so its method is looked
        // up by name; setAccessible lets the invoke succeed even if the service's class is not
        // public.
        Method shouldViewWidget = service.getClass().getMethod("shouldViewWidget", String.class);
        shouldViewWidget.setAccessible(true);

        read(runner, bridge, "latest", "inside-the-newsroom");
        assertNotNull(runner.describe(), shown(runner, "1 of 2 free stories left"));
        assertNull(shown(runner, PAYWALL));

        // a widget the page asks about takes a slot too
        runner.top().finish();
        runner.settle();
        assertEquals("true", shouldViewWidget.invoke(service, StoreTesting.story("latest", "members-note")));
        // The meter allows two stories: the first story and this widget used both slots, so the
        // count read back from the manager is zero.
        assertEquals(0, ((MeteredPaywallManager) App.getPaywallManager()).getRemainingViews());

        read(runner, bridge, "culture", "film-review");
        assertNotNull(runner.describe(), shown(runner, PAYWALL));
        // Once the meter is spent, a new story shows the paywall together with a banner reading
        // zero left.
        assertNotNull(runner.describe(), shown(runner, "0 of 2 free stories left"));

        // a story that took a slot stays open
        read(runner, bridge, "latest", "inside-the-newsroom");
        assertNull(runner.describe(), shown(runner, PAYWALL));
    }
}
