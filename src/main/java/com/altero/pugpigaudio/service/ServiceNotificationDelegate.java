package com.altero.pugpigaudio.service;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Supplies what the host app decides about the player's and the downloader's notifications.
 */
public interface ServiceNotificationDelegate {
    /**
     * @return the user visible name of the playback notification channel
     */
    @NonNull
    String getAudioPlayerChannelName();

    /**
     * @return the user visible name of the download notification channel
     */
    @NonNull
    String getDownloaderChannelName();

    /**
     * @return the large icon of a track that has no image of its own
     */
    Bitmap getFallbackImage();

    /**
     * @return the drawable resource id of the notifications' small icon
     */
    int getSmallIcon();
}
