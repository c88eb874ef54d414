/*
 * Checks the paywall for locked stories in two cases: a story opened from its page link, and a
 * story opened from the timeline bridge with no page. In both cases every expected paywall text
 * must appear on the top screen. Buying an issue only records a billing flow, so the paywall
 * stays. Subscribing from the paywall screen opens the subscribe options and closes the paywall.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.PlayBillingStandIn;
import com.altero.pugpigbolt.StoreTesting;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.PaywallActivity;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PaywallFragmentTest {
    /**
     * Each text here must be found somewhere in the top activity's views for the paywall to count
     * as shown.
     */
    private static final String[] PAYWALL = {"This story is for subscribers.", "Buy this issue for £1.99",
            "Subscribe: £4.99 every month", "Sign in", "Not now"};

    /**
     * A failure message names the missing text and carries describe() to show what the screen
     * actually holds.
     */
    private static void assertPaywall(AppRunner runner) {
        for (String text : PAYWALL) {
            assertNotNull(text + " in " + runner.describe(), AppRunner.find(runner.top().getWindow().getDecorView(), text));
        }
    }

    @Test
    public void lockedStoryShowsThePaywallAndItsPurchaseAnswersUnpaid() {
        AppRunner runner = StoreTesting.open("https://localhost:8443/articles/latest/inside-the-newsroom.html");
        runner.top(ContentActivity.class);
        assertPaywall(runner);

        runner.tap("Buy this issue for £1.99");
        assertEquals(Arrays.asList("sample_news_pass"), PlayBillingStandIn.flows);
        // The purchase stays unanswered, so the same content screen still shows the full paywall.
        runner.top(ContentActivity.class);
        assertPaywall(runner);
    }

    @Test
    public void lockedStoryWithoutPageOpensThePaywallScreenWhoseSubscribeOpensTheOptions() throws Exception {
        AppRunner runner = StoreTesting.open(null);
        StoreTesting.timelineBridge(runner).viewArticle(StoreTesting.story("latest", "members-note"));
        // Without a page the locked story opens a PaywallActivity instead of a ContentActivity.
        runner.settle().top(PaywallActivity.class);
        assertPaywall(runner);

        runner.tap("Subscribe: £4.99 every month");
        assertTrue(runner.describe(), runner.describe().contains("Monthly: £4.99 every month"));
        runner.top(SubscribeActivity.class);
        // the paywall closed as the options opened
        runner.tap("Cancel").top(TabContainerActivity.class);
    }
}
