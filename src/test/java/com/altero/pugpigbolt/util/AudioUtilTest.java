/*
 * Plays article audio end to end: the Listen bridge call is made on the article's page, buttons on
 * the sheet that follows are tapped, and then the audio player service and the mini player
 * fragment are inspected. The first track is played at once and the second only queued. So the
 * service reports the first as current and playing, and the second as its first queued item. Pause
 * and play on the mini player must switch the session's playback state and swap which of the two
 * buttons is visible.
 */
package com.altero.pugpigbolt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilTest {

    /** The article's Listen button, as js/article.js calls the bridge of the page's web view. */
    private static void listen(AppRunner runner, String article, String track, String name) throws Exception {
        // The call goes to every web view whose last loaded URL ends with the article path. The
        // looper is settled once afterwards so that the buttons are on screen before a tap.
        for (WebView page : runner.webViews()) {
            if (shadowOf(page).getLastLoadedUrl().endsWith(article)) {
                AppRunner.callBridge(page, "pugpigBridgeService", "playAudio",
                        "{\"url\":\"" + App.getNoxyBaseUrl() + track + "\",\"name\":\"" + name + "\",\"action\":\"openActions\"}");
            }
        }
        runner.settle();
    }

    private static int state(AudioPlayerService service) {
        // Reads the state through the media session's controller, giving a PlaybackStateCompat
        // constant such as STATE_PLAYING.
        return service.getMediaSession().getController().getPlaybackState().getState();
    }

    @Test
    public void articleAudioQueuesTracksThatTheMiniPlayerPlaysAndPauses() throws Exception {
        AppRunner runner = new AppRunner().start(Uri.parse("https://localhost:8443/articles/latest/morning-briefing.html"));
        runner.passGates();
        listen(runner, "/articles/latest/morning-briefing.html", "/audio/morning-briefing.wav", "Morning briefing");
        runner.tap("Play now");
        App.handleDeepLink(runner.top(), Uri.parse("https://localhost:8443/articles/culture/gallery-opening.html"), false);
        runner.settle();
        listen(runner, "/articles/culture/gallery-opening.html", "/audio/culture-podcast.wav", "Culture podcast");
        runner.tap("Add to queue");

        AudioPlayerService service = runner.service(AudioPlayerService.class);
        assertEquals(App.getNoxyBaseUrl() + "/audio/morning-briefing.wav", service.getCurrentAudioItem().getSourceUri().toString());
        assertEquals("the stand-in served the track", 180_000, service.getCurrentDuration());
        assertEquals("Culture podcast", service.getQueuedItems().get(0).getTitle());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(service));

        MiniAudioPlayerFragment mini = (MiniAudioPlayerFragment) ((FragmentActivity) runner.top())
                .getSupportFragmentManager().findFragmentById(R.id.mini_audio_player);
        // The mini player's title must appear in the runner's description of the screen, which
        // also serves as the failure message.
        assertTrue(runner.describe(), runner.describe().contains("TextView: Morning briefing"));
        mini.getPauseButton().performClick();
        runner.settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(service));
        assertEquals(View.VISIBLE, mini.getPlayButton().getVisibility());
        mini.getPlayButton().performClick();
        runner.settle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(service));
        assertEquals(View.VISIBLE, mini.getPauseButton().getVisibility());
    }
}
