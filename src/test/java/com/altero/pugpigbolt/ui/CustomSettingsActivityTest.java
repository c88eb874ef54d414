/*
 * Opens the hidden diagnostics screen from the settings tab and checks its controls: configuration
 * mode, the user log level, clearing the download cache and a forced crash. The cache check sums
 * file sizes recursively before and after clearing. Afterwards it polls with until rather than
 * checking once, so the clearing may complete after the tap returns.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.io.Log;
import com.altero.pugpigbolt.ui.fragment.SettingsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CustomSettingsActivityTest {
    @Test
    public void fiveTapsOnTheVersionOpenTheDiagnostics() throws Exception {
        AppRunner runner = new AppRunner().start(Uri.parse("https://localhost/t/settings")).passGates();
        View version = SettingsFragmentTest.versionCell(runner.top());
        // Four taps are not enough: after settling, the tabs are still on top, and only the fifth
        // tap opens the diagnostics.
        for (int i = 0; i < 4; i++) version.performClick();
        runner.settle().top(TabContainerActivity.class);
        version.performClick();
        runner.settle().top(CustomSettingsActivity.class);

        runner.tap("Configuration mode");
        assertTrue(App.isConfigurationModeActive());

        Spinner levels = runner.top().findViewById(R.id.log_level_selection);
        // The spinner's positions follow the LogLevel order, so the enum ordinal selects WARN;
        // idling the main looper delivers the selection to its listener.
        levels.setSelection(Log.LogLevel.WARN.ordinal());
        ShadowLooper.idleMainLooper();
        assertEquals(Log.LogLevel.WARN, App.getLog().getUserLogLevel());

        File cache = App.getCacheFile("/bolt_cache/");
        assertTrue(cachedBytes(cache) > 0);
        runner.tap("Clear download cache");
        runner.until(() -> cachedBytes(cache) == 0);

        View crash = AppRunner.find(runner.top().getWindow().getDecorView(), "Force a crash");
        // The crash button throws straight out of performClick; assertThrows catches it so its
        // message can be compared.
        assertEquals("Test Crash", assertThrows(RuntimeException.class, crash::performClick).getMessage());
    }

    /**
     * Walks the directory tree adding file lengths; a null listing, such as for a missing
     * directory, counts as zero bytes.
     */
    private static long cachedBytes(File dir) {
        long bytes = 0;
        File[] files = dir.listFiles();
        if (files != null) for (File file : files) bytes += file.isDirectory() ? cachedBytes(file) : file.length();
        return bytes;
    }
}
