package com.altero.pugpigaudio.analytics;

import android.app.Activity;

import com.altero.pugpigaudio.domain.AudioItem;

/**
 * Receives the audio player's events. Times are in milliseconds: the position reached in the
 * track and the track's duration.
 */
public interface AudioPlayerAnalytics {
    void trackAudioAddToQueue(AudioItem audioItem);

    void trackAudioClear();

    void trackAudioOfflineToggle(boolean enabled);

    void trackAudioPause(AudioItem audioItem, long timeElapsed, long timeEnd);

    void trackAudioPlay(AudioItem audioItem, long timeElapsed, long timeEnd);

    void trackAudioPlayerAppear(Activity activity);

    void trackAudioSkipNext(AudioItem audioItem, long timeElapsed, long timeEnd);

    void trackAudioSkipPrevious(AudioItem audioItem, long timeElapsed, long timeEnd);

    void trackAudioStartedPlaying(AudioItem audioItem, long timeElapsed, long timeEnd);

    void trackAudioTrackComplete(AudioItem audioItem, long timeEnd);
}
