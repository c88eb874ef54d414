/*
 * Checks that turning tracking off on the analytics consent screen reaches the providers as one
 * opt-out event, and that nothing follows it. The test skips the help screens, flips the switch
 * and clears the log, then confirms. It then keeps only the entries logged under the two provider
 * tags and expects exactly one from each.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConsentActivityTest {

    @Test
    public void switchingTrackingOffSendsTheOptOutAndThenNothing() {
        AppRunner runner = new AppRunner().start(null);
        runner.tap(StringUtils.getLocalisableString(R.string.help_screens_skip));
        runner.top(AnalyticsConsentActivity.class);
        runner.tap(StringUtils.getLocalisableString(R.string.analytics_consent_switch_label));
        // Cleared just before confirming, so only what the confirm and the tabs opening after it
        // log is counted.
        ShadowLog.reset();
        runner.tap(StringUtils.getLocalisableString(R.string.analytics_consent_confirm));

        runner.top(TabContainerActivity.class);
        assertFalse(App.getAnalytics().isEnabled());
        assertTrue(AnalyticsConsentActivity.hasShown());
        // the opt-out itself is the last thing that the providers are sent; the tabs' screens are not
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("FirebaseAnalyticsStub") || item.tag.equals("GoogleAnalyticsStub")) sent.add(item.msg);
        }
        // Exactly two entries, one for each provider; a screen view logged by the tabs would raise
        // the count and fail here.
        assertEquals(sent.toString(), 2, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("logEvent BoltTrackingToggled {") && sent.get(0).contains("KGLabel=NO"));
        assertTrue(sent.get(1), sent.get(1).contains("action=BoltTrackingToggled") && sent.get(1).contains("label=NO"));
    }
}
