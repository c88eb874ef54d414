package com.altero.pugpigbolt;

import static org.junit.Assert.assertTrue;

import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherPassesItsGatesToTheTabs() {
        AppRunner runner = new AppRunner().start(null);
        runner.tap(StringUtils.getLocalisableString(R.string.help_screens_skip));
        runner.tap(StringUtils.getLocalisableString(R.string.analytics_consent_confirm));
        runner.top(TabContainerActivity.class);
        assertTrue(runner.describe(), runner.describe().contains("web view: " + App.getNoxyBaseUrl() + "/bolt_timeline.html"));
    }
}
