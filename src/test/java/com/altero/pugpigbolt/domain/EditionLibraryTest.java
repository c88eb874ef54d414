/*
 * Checks the edition journey end to end against the stub server. openEdition drives the storefront
 * bridge call, checks the library file and the edition screen, then polls WorkManager until the
 * download work finishes. The first test reads pages through the local web server while the server
 * is stopped. The second test plants an oversized file and restarts the app so start-up collection
 * runs, then confirms the edition's files survive until settings deletes everything.
 */
package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Editions (J10): opened from the storefront page, downloaded by WorkManager's own runtime (which
 * runs EditionDownload on its executor here too), read offline, kept by start-up garbage
 * collection and deleted from settings.
 */
@RunWith(RobolectricTestRunner.class)
public class EditionLibraryTest {
    /**
     * Edition id used in the bridge call, the screen's extra, library.json and the downloaded
     * article paths, so these must stay in step.
     */
    private static final String EDITION = "edition-2024-05";

    /** Starts the app, opens the edition from the storefront page, and waits for its download. */
    private static AppRunner openEdition() throws Exception {
        // Two starts: the first passes the start-up gates, the second opens the storefront URL
        // whose page exposes the bridge.
        AppRunner runner = new AppRunner().start(null).passGates().start(Uri.parse("https://localhost/t/editions"));
        AppRunner.callBridge(runner.webViews().get(0), "pugpigBridgeService", "openEdition", "{\"editionId\":\"" + EDITION + "\"}");
        TabContainerActivity edition = runner.settle().top(TabContainerActivity.class);
        assertEquals(EDITION, edition.getIntent().getStringExtra("TIMELINE_DYNAMIC_ID"));
        // library.json holds a JSON array of edition ids, written as soon as the edition is opened
        // and before its download ends.
        assertEquals("[\"" + EDITION + "\"]", new String(Files.readAllBytes(App.getInternalFilesDir("library.json").toPath()), StandardCharsets.UTF_8));
        // Polls up to 600 times at 50 ms, about 30 s, for the work tagged with EditionDownload's
        // class name to reach a finished state.
        for (int i = 0; i < 600; i++) {
            List<WorkInfo> work = WorkManager.getInstance(App.getContext()).getWorkInfosByTag(EditionDownload.class.getName()).get();
            if (!work.isEmpty() && work.get(0).getState().isFinished()) {
                assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
                return runner.settle();
            }
            // Idling the main looper lets callbacks posted by the worker run between polls.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        throw new AssertionError("the edition's download did not finish");
    }

    @Test
    public void openedEditionIsDownloadedAndReadsWithTheServerStopped() throws Exception {
        openEdition();
        // The stop script must exit 0, and the finally block always runs the start script, so a
        // failed assert never leaves the server down for later tests.
        standIn("stop.sh");
        try {
            assertEquals(200, read("/articles/edition-2024-05/long-read.html"));
            // edition-2024-06 was never opened, so with the server down nothing can serve its
            // page.
            assertNotEquals("not downloaded, not there", 200, read("/articles/edition-2024-06/cover.html"));
        } finally {
            standIn("start.sh");
        }
    }

    @Test
    public void downloadedEditionIsKeptByStartUpGarbageCollectionUntilDeletedInSettings() throws Exception {
        openEdition();
        File cache = App.getCacheFile("/bolt_cache/");
        File kept = new File(cache, "localhost:8443/articles/edition-2024-05/long-read.html");
        assertEquals(200, read("/articles/latest/book-fair.html"));
        File other = new File(cache, "localhost:8443/articles/latest/book-fair.html");
        assertTrue(kept.exists() && other.exists());
        // the newest file of all, and more than the cache's 200 MiB (sparse: it takes no room)
        File large = new File(cache, "localhost:8443/large");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // 201L << 20 is 201 × 1,048,576 = 210,763,776 bytes, just over 200 MiB, so the
            // collector must delete something.
            file.setLength(201L << 20);
        }
        // A minute in the future makes it newer than every real cache file, so an age-based sweep
        // cannot spare it for being recent.
        assertTrue(large.setLastModified(System.currentTimeMillis() + 60_000));

        AppRunner restarted = new AppRunner().start(null);
        // The restarted app collects in the background; waits up to about 30 s for the large file
        // to go.
        for (int i = 0; i < 600 && large.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(large.exists());
        // book-fair was cached by an ordinary read, so it is collected, while the downloaded
        // edition's page is kept.
        assertFalse(other.exists());
        assertTrue(kept.exists());

        restarted.start(Uri.parse("https://localhost/t/settings")).tap(StringUtils.getLocalisableString(R.string.settings_edition_downloader_delete_all));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        restarted.settle();
        assertFalse(App.getEditionLibrary().shouldDownload(EDITION));
        assertEquals("[]", new String(Files.readAllBytes(App.getInternalFilesDir("library.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Reads a page through the local web server, as an article's web view does. */
    private static int read(String path) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(App.getNoxyBaseUrl() + path).openConnection();
        // Takes the error stream for non-200 answers so the connection's body is closed either
        // way; a null stream is allowed by try-with-resources and simply not closed.
        try (InputStream body = page.getResponseCode() == 200 ? page.getInputStream() : page.getErrorStream()) {
            return page.getResponseCode();
        }
    }

    private static void standIn(String script) throws Exception {
        // Runs a script from stubs/server with bash; a non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder("bash", "stubs/server/" + script).inheritIO().start().waitFor());
    }
}
