/*
 * Checks upgrades and the update prompt. The first test walks one configuration bundle across
 * three app starts. A rejected latest version leaves version 0 active; a newer accepted bundle is
 * fetched in the background but takes over only at the next start. The second test sets a minimum
 * build above the app's own through the stub server and follows the update dialog to the store
 * link.
 */
package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    @Test
    public void newerBundleIsActiveAtTheNextStartAndABrokenOneRefused() {
        AppRunner runner = new AppRunner();
        // configuration mode follows latest_version, 3, whose config has no live_domain
        App.setConfigurationModeActive(true);
        // until waits for the log line saying version 3 was rejected, so the check below runs
        // after the decision.
        runner.start(null).passGates().until(() -> App.getLog().getAsString().contains("Configuration: rejected latest v.3"));
        // The rejected bundle must not become active; 0 is still the version in use.
        assertEquals(0, App.activeConfigurationVersion());

        App.setConfigurationModeActive(false);
        runner = new AppRunner().start(null);
        // Moves the main looper 15 s ahead so the delayed update check runs.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        runner.until(() -> App.activeConfigurationVersion() == 2);
        // Version 2 is downloaded and recorded, yet the bundle in use this run is still 0.
        assertEquals(0, BoltBundle.activeBundle.version);

        runner = new AppRunner().start(null);
        // Only the following start switches the active bundle to version 2.
        assertEquals(2, BoltBundle.activeBundle.version);
        assertTrue(runner.describe(), runner.describe().contains("Headlines"));
    }

    @Test
    public void minimumVersionAboveTheAppsShowsTheUpdateNag() throws Exception {
        // The stub server reports a minimum build of 9.0; the finally block resets it so other
        // tests see default answers.
        stub("/_stub/state?min_build_version=9.0");
        try {
            // the nag shows over whichever screen is in front when the check answers
            AppRunner runner = new AppRunner().start(null);
            ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
            runner.until(() -> ShadowDialog.getLatestDialog() != null);
            Dialog nag = ShadowDialog.getLatestDialog();
            // The text reports the app's version 1.0.0 and the required one.
            assertNotNull(AppRunner.find(nag.getWindow().getDecorView(), "You have version 1.0.0. Version 9.0 or later is needed."));
            ((AlertDialog) nag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The positive button launches an intent to the store page for the app's package.
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.altero.pugpigbolt", store.getDataString());
        } finally {
            stub("/_stub/reset");
        }
    }

    private static void stub(String path) throws Exception {
        // Reading the whole body makes sure the stub has handled the request before the test goes
        // on.
        try (InputStream in = new URL("https://localhost:8443" + path).openStream()) {
            in.readAllBytes();
        }
    }
}
