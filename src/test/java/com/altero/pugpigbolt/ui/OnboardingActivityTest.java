/*
 * Checks the help screens: their order from the config, paging with Next, the hand-off to
 * analytics consent, showing only on a first start, and reopening by deep link. The second test
 * signs in while the screens are showing. It then waits for the pager's adapter to shrink from
 * three pages to two, since a subscriber is not shown the join screen.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    @Test
    public void helpScreensInOrderShownOnceAndAgainByLink() {
        AppRunner runner = new AppRunner().start(null);
        ViewPager pager = runner.top(OnboardingActivity.class).findViewById(R.id.onboardingpager);
        List<String> names = new ArrayList<>();
        // The adapter exposes the config's help screens, and their names give the order they are
        // shown in.
        for (BoltConfig.HelpScreen screen : ((OnboardingActivity.PagerAdapter) pager.getAdapter()).getHelpScreens()) names.add(screen.name);
        assertEquals(List.of("welcome", "features", "join"), names);
        assertTrue(runner.describe(), runner.describe().contains("Welcome to the Sample Gazette"));
        runner.tap("Next");
        assertEquals(1, pager.getCurrentItem());
        runner.tap("Next");
        assertEquals(2, pager.getCurrentItem());
        assertTrue(runner.describe(), runner.describe().contains("Become a member"));
        runner.tap("Start reading");
        runner.top(AnalyticsConsentActivity.class);
        // Finishing the last screen records that onboarding has been shown, so the next start
        // skips it.
        assertTrue(OnboardingActivity.hasShownOnboarding());
        runner.tap("Continue").top(TabContainerActivity.class);

        // A fresh runner as the next launch goes straight to the tabs.
        runner = new AppRunner().start(null);
        runner.top(TabContainerActivity.class);

        // The onboarding link reopens the screens even after they have been shown once, and Skip
        // leaves them again.
        App.handleDeepLink(runner.top(), Uri.parse("https://localhost/c/onboarding"), false);
        runner.settle().top(OnboardingActivity.class);
        runner.tap("Skip").top(TabContainerActivity.class);
    }

    @Test
    public void signingInWhileShownRebuildsThePagesForTheScreensLeft() {
        AppRunner runner = new AppRunner().start(null);
        ViewPager pager = runner.top(OnboardingActivity.class).findViewById(R.id.onboardingpager);
        HashMap<String, String> account = new HashMap<>();
        account.put("email", "reader@example.com");
        account.put("password", "sample-pass");
        App.getAuth().login(account);
        // The pager is rebuilt only after the login completes, so until waits for two pages,
        // welcome and features.
        runner.until(() -> pager.getAdapter().getCount() == 2);
        runner.tap("Next");
        assertEquals(1, pager.getCurrentItem());
        // the join screen is gone for a subscriber: features is now the last screen
        runner.tap("Start reading").top(AnalyticsConsentActivity.class);
    }
}
