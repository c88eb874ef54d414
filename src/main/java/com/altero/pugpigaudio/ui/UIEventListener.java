package com.altero.pugpigaudio.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.adapter.AudioViewHolder;
import com.altero.pugpigaudio.ui.adapter.HistoryHeaderViewHolder;
import com.altero.pugpigaudio.ui.adapter.QueueHeaderViewHolder;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigaudio.util.RunnableWith;

/**
 * Lets the host app style the player's views as they are created, and supplies the texts, images,
 * intents and navigation that the player does not decide itself.
 */
public interface UIEventListener {
    /**
     * Loads the image at the given uri and hands it, or null, to completion.
     */
    void retrieveBitmapFromUri(String uriCacheKey, Size downloaderSize, RunnableWith<Bitmap> completion);

    /**
     * @return the intent that a tap on the playback notification sends
     */
    PendingIntent getAudioNotificationPendingIntent();

    /**
     * @return the texts of the confirmation asked before the queue is cleared, or null to ask none
     */
    AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText();

    Drawable getFallbackAudioViewHolderImage();

    Drawable getFallbackNowPlayingImage();

    Drawable getFallbackNowPlayingMiniImage();

    /**
     * @return the queue header's subtitle for the number of queued tracks and their total duration
     */
    String getQueuedHeaderSubtitle(int queueSize, String totalDuration);

    /**
     * @return the texts of the question asked when a track of the list is selected: keep the queue
     * (positive) or clear it (negative); null to keep the queue without asking
     */
    AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText();

    void handleUrl(Context context, String url);

    void onActionsBottomSheetCreated(AudioActionsBottomSheet audioActionsBottomSheet);

    void onActionsPopupCreated(AudioActionsPopupWindow audioActionsPopupWindow);

    void onAudioPlayerCreated(AudioPlayerFragment audioPlayerFragment);

    void onEmptyQueueCreated(AudioItemAdapter.EmptyQueueHolder emptyQueueHolder);

    void onHistoryAudioCreated(AudioViewHolder audioViewHolder);

    void onHistoryHeaderCreated(HistoryHeaderViewHolder historyHeaderViewHolder);

    void onMiniAudioPlayerCreated(MiniAudioPlayerFragment miniAudioPlayerFragment);

    void onOpenAudioPlayer(Context context);

    void onPlaybackRateUpdated(MaterialButton playbackRateButton, float playbackRate);

    void onQueueHeaderCreated(QueueHeaderViewHolder queueHeaderViewHolder);

    void onQueuedAudioCreated(AudioViewHolder audioViewHolder);
}
