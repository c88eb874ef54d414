package com.altero.pugpigbolt;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The test host's audio output. Robolectric's AudioTrack has played whatever it is given at once, so
 * a player runs through a track as fast as it can read it; a device's plays it in time. Here an
 * AudioTrack plays its frames in the time of the host's clock while it is playing, as a device's
 * does. Set in robolectric.properties, for every test and the start command.
 */
@Implements(AudioTrack.class)
public class AudioOutput extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long played;
    private long lastAsked;
    private boolean wasPlaying;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        boolean playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        if (playing && wasPlaying) played += (now - lastAsked) * track.getSampleRate() / 1000;
        played = Math.min(played, super.getPlaybackHeadPosition());
        wasPlaying = playing;
        lastAsked = now;
        return (int) played;
    }
}
