/*
 * UI tests for the full and mini audio players, run on a screen 900dp high. Each test starts the
 * app on the audio player link through AppRunner and passes the launch gates. It puts tracks in
 * with AudioPlayerService.addTracks, then works the fragment's buttons, swipes and taps before
 * checking the service's state and the rendered screen text. Another test steps the mini player
 * fragment through its lifecycle to check the service binding, and the last downloads a track and
 * removes it again.
 */
package com.altero.pugpigaudio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.domain.AudioDownloadManager;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.AudioPlayerActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class AudioPlayerFragmentTest {

    private static AudioItem item(String title) {
        // Every item points at the same file on the app's base URL; only the titles tell them
        // apart.
        return new AudioItem(Uri.parse(App.getNoxyBaseUrl() + "/audio/culture-podcast.wav"), JSONUtils.parse("{\"title\":\"" + title + "\"}"));
    }

    /** Swipes the row of the list that shows the title away, as a finger does. */
    private static void swipe(AppRunner runner, RecyclerView list, String title) {
        // Only rows laid out as children are searched; if no child shows the title, row stays null
        // and row.getY() throws NullPointerException.
        View row = null;
        for (int i = 0; row == null && i < list.getChildCount(); i++) {
            if (AppRunner.find(list.getChildAt(i), title) != null) row = list.getChildAt(i);
        }
        // The swipe starts 10 px from the left edge at the row's vertical middle.
        float x = 10, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each a tenth of the width further right: with a width of 1000
            // they run from x 110 to 1010, and the up lands there at 110 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + list.getWidth(), y, 0));
        // Settling lets the swipe's removal reach the service before the caller checks.
        runner.settle();
    }

    @Test
    public void fullPlayerShowsTheQueueAndHistoryAndChangesThem() {
        AppRunner runner = new AppRunner().start(Uri.parse("https://localhost/c/audioplayer"));
        runner.passGates();
        runner.top(AudioPlayerActivity.class);
        String empty = StringUtils.getNamedLocalisableString("audioplayer_no_tracks_up_next_title");
        // The screen dump is passed as the failure message.
        assertTrue(runner.describe(), runner.describe().contains(empty));

        AudioPlayerService service = runner.service(AudioPlayerService.class);
        AudioItem a = item("A"), b = item("B"), c = item("C"), d = item("D");
        // With neither flag set, A becomes current and B, C and D are queued.
        AudioPlayerService.addTracks(runner.top(), new ArrayList<>(Arrays.asList(a, b, c, d)), false, false);
        runner.settle();
        AudioPlayerFragment player = (AudioPlayerFragment) ((FragmentActivity) runner.top())
                .getSupportFragmentManager().findFragmentById(R.id.containerView);
        // Next makes B current and sends A to history.
        player.getNextTrackButton().performClick();
        runner.settle();
        assertEquals(Arrays.asList(c, d), service.getQueuedItems());
        assertEquals(Arrays.asList(a), service.getHistory());
        String screen = runner.describe();
        // (?s) lets .* cross lines, so the dump must show the sections in this order: Now playing
        // B, Up next C then D, History A.
        assertTrue(screen, screen.matches("(?s).*Now playing.*TextView: B\n.*Up next.*TextView: C\n.*TextView: D\n.*History.*TextView: A\n.*"));

        // Swiping D's row removes D from the queue.
        swipe(runner, player.getAudioItemList(), "D");
        assertEquals(Arrays.asList(c), service.getQueuedItems());

        runner.tap(StringUtils.getNamedLocalisableString("audioplayer_clear_all_label"));
        // Cancelling the clear-all alert leaves the queue as it was; only the confirm below
        // empties it, and B stays current.
        runner.tap(StringUtils.getNamedLocalisableString("audioplayer_clear_all_alert_cancel"));
        assertEquals(Arrays.asList(c), service.getQueuedItems());
        runner.tap(StringUtils.getNamedLocalisableString("audioplayer_clear_all_label"));
        runner.tap(StringUtils.getNamedLocalisableString("audioplayer_clear_all_alert_confirm"));
        assertEquals(Arrays.asList(), service.getQueuedItems());
        assertEquals(b, service.getCurrentAudioItem());
        assertTrue(runner.describe(), runner.describe().contains(empty));

        // Previous takes A back from history.
        player.getPreviousTrackButton().performClick();
        runner.settle();
        assertEquals(a, service.getCurrentAudioItem());
        // Tapping the button labelled 1x steps the rate to 1.25, and the button shows the new
        // rate.
        runner.tap("1x");
        assertEquals(1.25f, service.getPlaybackRate(), 0);
        assertTrue(runner.describe(), runner.describe().contains("MaterialButton: 1.25x"));
    }

    @Test
    public void aQueuedTrackTappedPlaysNowAndTheDialogsClearButtonEmptiesTheQueue() {
        AppRunner runner = new AppRunner().start(Uri.parse("https://localhost/c/audioplayer"));
        runner.passGates();
        AudioPlayerService service = runner.service(AudioPlayerService.class);
        AudioItem a = item("A"), b = item("B"), c = item("C");
        AudioPlayerService.addTracks(runner.top(AudioPlayerActivity.class), new ArrayList<>(Arrays.asList(a, b, c)), false, false);
        runner.settle();
        // Tapping C makes it current; the dialog that follows has a Clear the queue button, which
        // empties what remained.
        runner.tap("C");
        runner.tap("Clear the queue");
        assertEquals(c, service.getCurrentAudioItem());
        assertEquals(Arrays.asList(), service.getQueuedItems());
    }

    @Test
    public void miniPlayerStoppedBeforeItsServiceConnectsLetsTheServiceGo() {
        AppRunner runner = new AppRunner().start(null).passGates();
        FragmentManager fragments = runner.top(TabContainerActivity.class).getSupportFragmentManager();
        Fragment mini = fragments.findFragmentById(R.id.mini_audio_player);
        // Capping the mini player at CREATED stops it; the number of bound connections at that
        // point is the baseline.
        fragments.beginTransaction().setMaxLifecycle(mini, Lifecycle.State.CREATED).commitNow();
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        // started, and stopped again before the service's connection arrives
        fragments.beginTransaction().setMaxLifecycle(mini, Lifecycle.State.STARTED).commitNow();
        // commitNow runs each change at once, so the stop follows the start before the connection
        // can arrive; settle then lets any late callback run.
        fragments.beginTransaction().setMaxLifecycle(mini, Lifecycle.State.CREATED).commitNow();
        runner.settle();
        // A count back at the baseline means no binding was left behind.
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void fullPlayerDownloadsTheTrackAndItsDownloadedIndicatorRemovesIt() {
        AppRunner runner = new AppRunner().start(Uri.parse("https://localhost/c/audioplayer"));
        runner.passGates();
        AudioItem track = item("A");
        AudioPlayerService.addTracks(runner.top(AudioPlayerActivity.class), new ArrayList<>(Arrays.asList(track)), false, false);
        runner.settle();
        AudioPlayerFragment player = (AudioPlayerFragment) ((FragmentActivity) runner.top())
                .getSupportFragmentManager().findFragmentById(R.id.containerView);
        player.getDownloadButton().performClick();
        // Waits until AudioDownloadManager reports the track downloaded, then settles so the
        // indicator is updated.
        runner.until(() -> AudioDownloadManager.isDownloaded(track)).settle();
        assertEquals(View.VISIBLE, player.getDownloadedIndicator().getVisibility());

        // The downloaded indicator also works as the control that deletes the download.
        player.getDownloadedIndicator().performClick();
        runner.settle();
        assertFalse(AudioDownloadManager.isDownloaded(track));
    }
}
