package com.altero.pugpigaudio.ui.actions;

import android.content.Context;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.service.AudioPlayerService;

import java.util.List;

/**
 * What can be done with one or more tracks: play them now, play them next, add them to the end
 * of the queue, or go to the queue.
 */
public interface AudioActions {

    View getContentView();

    MaterialButton getPlayNowButton();

    MaterialButton getPlayNextButton();

    MaterialButton getAddToQueueButton();

    MaterialButton getGoToQueueButton();

    /**
     * Makes the buttons act on the items, each added item tracked as added to the queue. Every
     * button runs dismiss once it has acted.
     */
    static void setUpButtons(final AudioActions actions,
                             final Context context,
                             final List<AudioItem> items,
                             final Runnable goToQueue,
                             final Runnable dismiss) {
        actions.getPlayNowButton().setOnClickListener(v -> {
            addTracks(context, items, true, true);
            dismiss.run();
        });
        actions.getPlayNextButton().setOnClickListener(v -> {
            addTracks(context, items, true, false);
            dismiss.run();
        });
        actions.getAddToQueueButton().setOnClickListener(v -> {
            addTracks(context, items, false, false);
            dismiss.run();
        });
        actions.getGoToQueueButton().setOnClickListener(v -> {
            goToQueue.run();
            dismiss.run();
        });
    }

    static void addTracks(final Context context, final List<AudioItem> items, final boolean playNext, final boolean playNow) {
        AudioPlayerService.addTracks(context, items, playNext, playNow);
        for (AudioItem item : items) {
            PugpigAudioPlayer.getAnalyticsManager().trackAudioAddToQueue(item);
        }
    }
}
