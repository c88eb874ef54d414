package com.altero.pugpigaudio.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.domain.AudioDownloadManager;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.util.BitmapUtils;
import com.altero.pugpigaudio.util.ResourceUtil;
import com.altero.pugpigaudio.util.TimeUtil;

import java.util.concurrent.TimeUnit;

/**
 * A track of the player's list, queued or in the history.
 */
public class AudioViewHolder extends RecyclerView.ViewHolder {

    private final View container;
    private final ImageView image;
    private final TextView title;
    private final TextView subtitle;
    private final TextView separator;
    private final TextView duration;
    private final ImageView download;
    private final ImageView downloading;
    private final ImageView handle;

    public AudioViewHolder(@NonNull final View itemView) {
        super(itemView);
        container = itemView.findViewById(ResourceUtil.getId("audio_row_container"));
        image = itemView.findViewById(ResourceUtil.getId("audio_row_image"));
        title = itemView.findViewById(ResourceUtil.getId("audio_row_title"));
        subtitle = itemView.findViewById(ResourceUtil.getId("audio_row_subtitle"));
        separator = itemView.findViewById(ResourceUtil.getId("audio_row_separator"));
        duration = itemView.findViewById(ResourceUtil.getId("audio_row_duration"));
        download = itemView.findViewById(ResourceUtil.getId("audio_row_download"));
        downloading = itemView.findViewById(ResourceUtil.getId("audio_row_downloading"));
        handle = itemView.findViewById(ResourceUtil.getId("audio_row_handle"));
    }

    /**
     * Shows a track. Only a queued track shows its download state and the handle that moves it.
     */
    void bind(final AudioItem item, final boolean queued) {
        title.setText(item.getTitle());
        subtitle.setText(item.getSubtitle());
        String readableDuration = TimeUtil.getReadableAbbreviatedTime(item.getDuration(), TimeUnit.SECONDS);
        duration.setText(readableDuration);
        // The separator only stands between two texts.
        separator.setVisibility(!TextUtils.isEmpty(item.getSubtitle()) && !TextUtils.isEmpty(readableDuration)
                ? View.VISIBLE : View.GONE);
        BitmapUtils.showItemImage(image, item, PugpigAudioPlayer.getUIEventListener().getFallbackAudioViewHolderImage());

        boolean isDownloading = queued && AudioDownloadManager.isDownloading(item);
        boolean isDownloaded = queued && !isDownloading && AudioDownloadManager.isDownloaded(item);
        download.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        downloading.setVisibility(isDownloading ? View.VISIBLE : View.GONE);
        handle.setVisibility(queued ? View.VISIBLE : View.GONE);
    }

    public View getContainer() {
        return container;
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    public TextView getSeparator() {
        return separator;
    }

    public TextView getDuration() {
        return duration;
    }

    /**
     * Gets the icon shown when the track is downloaded.
     * @return the download icon
     */
    public ImageView getDownload() {
        return download;
    }

    /**
     * Gets the icon shown while the track downloads.
     * @return the downloading icon
     */
    public ImageView getDownloading() {
        return downloading;
    }

    /**
     * Gets the handle that drags a queued track to another place in the queue.
     * @return the handle
     */
    public ImageView getHandle() {
        return handle;
    }
}
