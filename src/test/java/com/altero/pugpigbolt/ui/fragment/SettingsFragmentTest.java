/*
 * Checks the settings tab by starting the app on the settings deep link and passing its gates.
 * Each cell should open its own screen, and a sub-link should open its item over the tab. The
 * reader banner should follow sign-in, and downloaded editions should be deletable. The text-size
 * slider should reach articles as injected script, and the version cell should post a notification
 * and share the log through a content URI. The helpers tap a cell and expect a screen on top, or
 * finish the top screen and settle so the one beneath comes back. One check is done at a time,
 * with a back step between screens.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.CustomIconsActivity;
import com.altero.pugpigbolt.ui.EditTimelinesActivity;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.SavedTimelineActivity;
import com.altero.pugpigbolt.ui.SettingsContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private static final String SETTINGS = "https://localhost/t/settings";

    @Test
    public void cellsOpenTheirScreens() {
        AppRunner runner = new AppRunner().start(Uri.parse(SETTINGS)).passGates();
        opens(runner, "Privacy", SettingsContentActivity.class);
        // The privacy cell shows this page in a web view, as describe() reports it.
        assertTrue(runner.describe(), runner.describe().contains("web view: https://localhost:8443/pages/privacy.html"));
        back(runner);
        opens(runner, "Show the introduction", OnboardingActivity.class);
        back(runner);
        opens(runner, "Sections", EditTimelinesActivity.class);
        back(runner);
        opens(runner, "Saved stories", SavedTimelineActivity.class);
        back(runner);
        opens(runner, "App icon", CustomIconsActivity.class);
    }

    @Test
    public void linkToAnItemOpensItsScreenOverTheTab() {
        // The /about path opens the about page over the settings tab. Going back reveals the tab's
        // own cells, such as the delete-downloads cell.
        AppRunner runner = new AppRunner().start(Uri.parse(SETTINGS + "/about")).passGates();
        runner.top(SettingsContentActivity.class);
        assertTrue(runner.describe(), runner.describe().contains("settings/about.html"));
        back(runner);
        assertTrue(runner.describe(), runner.describe().contains("Delete downloaded editions"));
    }

    @Test
    public void bannerFollowsTheReaderAndDownloadsAreDeleted() throws Exception {
        AppRunner runner = new AppRunner();
        // library.json is written before the app starts so the library loads it, which makes this
        // one edition marked for download.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "library.json").toPath(),
                "[\"edition-2024-05\"]".getBytes(StandardCharsets.UTF_8));
        runner.start(Uri.parse(SETTINGS)).passGates();
        assertTrue(runner.describe(), runner.describe().contains("Every story, every edition"));
        assertTrue(App.getEditionLibrary().shouldDownload("edition-2024-05"));

        runner.tap("Delete downloaded editions");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that deletes; the next assert shows the
        // edition is no longer marked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runner.settle();
        assertFalse(App.getEditionLibrary().shouldDownload("edition-2024-05"));

        // signed in, the banner takes the title and subtitle from the reader's user info
        HashMap<String, String> form = new HashMap<>();
        form.put("email", "reader@example.com");
        form.put("password", "sample-pass");
        // Login runs asynchronously, so until() keeps settling until the banner shows the reader's
        // name before the subtitle is checked.
        App.getAuth().login(form);
        runner.until(() -> runner.describe().contains("Sample Reader"));
        assertTrue(runner.describe(), runner.describe().contains("Member since 2021"));
    }

    @Test
    public void textSizeIsStoredAndArticlesUseIt() {
        AppRunner runner = new AppRunner().start(Uri.parse(SETTINGS)).passGates();
        SeekBar slider = runner.top().findViewById(R.id.settings_textresize_selector);
        // The slider has one step per configured font size, so with n sizes its range is 0 to n-1.
        // Moving it to the maximum selects the last size, 1.5 here.
        assertEquals(App.getConfig().fontSizes.size() - 1, slider.getMax());
        slider.setProgress(slider.getMax());
        assertEquals(1.5, App.activeFontSize(), 0.001);

        App.handleDeepLink(runner.top(), Uri.parse("https://localhost/articles/latest/morning-briefing.html"), false);
        runner.settle().top(ContentActivity.class);
        WebView page = AppRunner.find(runner.top().getWindow().getDecorView(), WebView.class, null);
        String url = shadowOf(page).getLastLoadedUrl();
        // the page has loaded: what the web view would tell the app's client
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(),
                shadowOf(page).getLastEvaluatedJavascript().contains("fontSize = (1.500000*100)"));
    }

    @Test
    public void versionCellShowsInfoAndSharesTheLog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // an app that opens text: Share exports only what some app can open
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        // The viewer activity and its text/plain content filter give the shared log a handler.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("content");
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        // a device whose model has a percent sign, which the log's preamble names
        ShadowBuild.setModel("Reader 10%");
        AppRunner runner = new AppRunner().start(Uri.parse(SETTINGS)).passGates();
        View version = versionCell(runner.top());
        // A long press shows the version dialog and also posts a notification with id 1111 titled
        // "Version Information".
        version.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version Information", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1111).extras.getString("android.title"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Sharing is posted to the main looper, so it must be idled before the started chooser
        // intent can be read.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf((android.app.Application) app).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.altero.pugpigbolt.share/logs-com.altero.pugpigbolt.txt", log.toString());
        // The log is read back through the content resolver, the same way a receiving app would
        // read it, and must contain both a startup line and the device model unchanged.
        try (InputStream in = app.getContentResolver().openInputStream(log)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("App ready"));
            assertTrue(text, text.contains("Reader 10%"));
        }
    }

    static void opens(AppRunner runner, String cell, Class<? extends Activity> screen) {
        // Taps the named cell and expects the given screen on top afterwards.
        runner.tap(cell).top(screen);
    }

    static void back(AppRunner runner) {
        // Finishing the top screen and settling brings back the screen beneath it for the next
        // step.
        runner.top().finish();
        runner.settle();
    }

    public static View versionCell(Activity activity) {
        // Finds the TextView that AppRunner.find matches with "Version " and returns its parent,
        // the view that takes the long press.
        return (View) AppRunner.find(activity.getWindow().getDecorView(), TextView.class, "Version ").getParent();
    }
}
