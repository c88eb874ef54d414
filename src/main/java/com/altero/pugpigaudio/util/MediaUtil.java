/*
 * Turns an audio item into a MediaDescriptionCompat for the media session, taking id, URIs, image,
 * title and subtitle from the item and duration from the player.
 */
package com.altero.pugpigaudio.util;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.google.android.exoplayer2.Player;
import com.altero.pugpigaudio.domain.AudioItem;

public class MediaUtil {

    /**
     * A duration of zero or less, which includes an unknown duration, is stored as -1; for
     * example, 180000 is kept while 0 becomes -1.
     */
    public static MediaDescriptionCompat buildItemDescription(final AudioItem item, final Player player) {
        Bundle extras = new Bundle();
        long duration = player.getDuration();
        extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                (duration <= 0) ? -1 : duration);
        // The item is wrapped as playable, but only its description is returned, so the playable
        // flag is not carried with the result.
        return new MediaBrowserCompat.MediaItem(
                new MediaDescriptionCompat.Builder()
                        .setMediaId(item.getId())
                        .setMediaUri(item.getSourceUri())
                        .setIconUri(item.getImageUri())
                        .setIconBitmap(item.getImage())
                        .setTitle(item.getTitle())
                        .setSubtitle(item.getSubtitle())
                        .setExtras(extras)
                        .build(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        ).getDescription();
    }
}
