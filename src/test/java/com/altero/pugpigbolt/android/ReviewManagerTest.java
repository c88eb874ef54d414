package com.altero.pugpigbolt.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewManagerTest {
    private static final Uri STORY = Uri.parse("https://localhost/articles/latest/morning-briefing.html");

    @Test
    public void playIsAskedAfterLongReadingDaysAfterTheVersionsFirstLaunch() {
        String firstLaunch = "com.altero.bolt.versioninstalldate." + App.getVersionCode();
        AppRunner runner = new AppRunner().start(STORY).passGates();
        long first = UserDefaults.settings.getLong(firstLaunch, 0);
        assertTrue(first > 0);
        runner.top().finish();
        runner.settle();
        assertFalse(App.getLog().getAsString().contains("Review requested"));

        // three days and ten minutes of reading later
        UserDefaults.settings.edit().putLong(firstLaunch, first - 73 * 3600 * 1000L)
                .putLong("com.altero.bolt.reviewinteractiontime", 10 * 60 * 1000L).commit();
        runner = new AppRunner().start(STORY);
        runner.top().finish();
        runner.settle();
        // Play's library answers that no Play Store is installed: no review is shown, and the
        // version is not marked, so a later reading session asks again
        runner.until(() -> App.getLog().getAsString().contains("Review requested")).settle();
        assertFalse(App.getLog().getAsString().contains("Launching review flow"));
        assertFalse(UserDefaults.settings.getBoolean("com.altero.bolt.reviewrequestedonversion." + App.getVersionCode(), false));
    }
}
