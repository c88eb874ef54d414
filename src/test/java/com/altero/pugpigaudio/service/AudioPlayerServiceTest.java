/*
 * Checks the track queue rules of AudioPlayerService: where added tracks go, what removal may
 * take, how skipping moves tracks between current, queue and history, and how playing an item
 * rearranges them. Tracks go in through the static addTracks on the application. The state is read
 * back from a service instance that Robolectric builds in setUp.
 */
package com.altero.pugpigaudio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.util.JSONUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioPlayerService service;
    /**
     * Four items sharing one audio URL and told apart only by title; assertQueue compares the
     * current item by identity.
     */
    private final AudioItem a = item("A"), b = item("B"), c = item("C"), d = item("D");

    @Before
    public void setUp() {
        new AppRunner();
        service = Robolectric.buildService(AudioPlayerService.class).create().get();
    }

    private static AudioItem item(String title) {
        return new AudioItem(Uri.parse("https://localhost:8443/audio/morning-briefing.wav"), JSONUtils.parse("{\"title\":\"" + title + "\"}"));
    }

    private void add(boolean playNext, boolean playNow, AudioItem... items) {
        // Each call passes a fresh mutable list.
        AudioPlayerService.addTracks(app, new ArrayList<>(Arrays.asList(items)), playNext, playNow);
    }

    /**
     * The current item is compared by identity, the queue and history by equals in order; history
     * lists the most recent first.
     */
    private void assertQueue(AudioItem current, List<AudioItem> queued, List<AudioItem> history) {
        assertSame(current, service.getCurrentAudioItem());
        assertEquals(queued, service.getQueuedItems());
        assertEquals(history, service.getHistory());
    }

    @Test
    public void tracksGoToTheEndAfterTheCurrentOrFirstAndPlayingNow() {
        // The first add to an empty service makes a the current track, and the second add goes
        // into the queue after it.
        add(false, false, a);
        add(false, false, b);
        assertQueue(a, Arrays.asList(b), Arrays.asList());
        // Neither add passed playNow, so nothing was started.
        assertNull("only play now starts the service", shadowOf(app).getNextStartedService());

        // playNext puts c and d straight after the current track, ahead of b, keeping their own
        // order.
        add(true, false, c, d);
        assertQueue(a, Arrays.asList(c, d, b), Arrays.asList());

        AudioItem e = item("E");
        // playNow makes e current and pushes a into history, while the queue is untouched.
        add(true, true, e);
        assertQueue(e, Arrays.asList(c, d, b), Arrays.asList(a));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.altero.pugpigaudio.action.PLAY", started.getAction());
    }

    @Test
    public void removeTakesQueuedAndPlayedTracksButNotTheCurrent() {
        add(false, false, a, b, c);
        service.skipToNext();
        // After the skip b is current, so removing it has no effect; c and a are then taken from
        // the queue and from history.
        service.remove(b);
        assertQueue(b, Arrays.asList(c), Arrays.asList(a));
        service.remove(c);
        service.remove(a);
        assertQueue(b, Arrays.asList(), Arrays.asList());
    }

    @Test
    public void skippedTracksGoThroughTheHistoryMostRecentFirst() {
        add(false, false, a, b, c, d);
        service.skipToNext();
        service.skipToNext();
        assertQueue(c, Arrays.asList(d), Arrays.asList(b, a));

        // skipToPrevious takes b back from history and returns c to the front of the queue.
        service.skipToPrevious();
        assertQueue(b, Arrays.asList(c, d), Arrays.asList(a));

        // clearQueue empties only the queue; with nothing queued, skipToNext leaves b current.
        service.clearQueue();
        assertQueue(b, Arrays.asList(), Arrays.asList(a));
        service.skipToNext();
        assertQueue(b, Arrays.asList(), Arrays.asList(a));
    }

    @Test
    public void aPlayedTrackPlaysAgainWithOrWithoutTheQueue() {
        add(false, false, a, b, c, d);
        service.skipToNext();
        // Playing a from history with true keeps the queue and moves the current b into history.
        service.playItem(a, true);
        assertQueue(a, Arrays.asList(c, d), Arrays.asList(b));

        // Playing d with false drops the rest of the queue, so c appears nowhere, and a goes to
        // the front of history.
        service.playItem(d, false);
        assertQueue(d, Arrays.asList(), Arrays.asList(a, b));
    }
}
