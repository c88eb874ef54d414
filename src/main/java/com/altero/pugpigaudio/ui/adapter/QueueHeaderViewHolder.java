/*
 * Holds the views of the queue header row, looked up by name through ResourceUtil when the row is
 * created. The adapter sets the click handlers of the clear button and both download icons once at
 * creation. On every bind it fills the subtitle with the count and total time of the queue and
 * shows or hides the clear button and the icons. The root, separator and title are not touched by
 * the adapter and are exposed with the rest so the UI event listener, which receives this holder
 * at creation, can style them.
 */
package com.altero.pugpigaudio.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.util.ResourceUtil;

/**
 * Heads the queued tracks: their number and duration, the button that clears them, and the
 * download toggle of them all (the download icon while some are not downloaded, the check icon
 * once all are).
 */
public class QueueHeaderViewHolder extends RecyclerView.ViewHolder {

    private final View root;
    private final View separator;
    private final TextView title;
    private final TextView subtitle;
    /**
     * Both icons call the same toggle; bindQueueHeader shows at most one of them at a time.
     */
    private final ImageView downloadIcon;
    private final ImageView checkIcon;
    /**
     * Shown only while the queue has tracks.
     */
    private final Button clearButton;

    public QueueHeaderViewHolder(@NonNull final View itemView) {
        super(itemView);
        root = itemView.findViewById(ResourceUtil.getId("audio_queue_header_root"));
        separator = itemView.findViewById(ResourceUtil.getId("audio_queue_header_separator"));
        // Not set by the adapter, so it keeps the layout's text unless the UI event listener
        // changes it.
        title = itemView.findViewById(ResourceUtil.getId("audio_queue_header_title"));
        subtitle = itemView.findViewById(ResourceUtil.getId("audio_queue_header_subtitle"));
        downloadIcon = itemView.findViewById(ResourceUtil.getId("audio_queue_header_download_icon"));
        checkIcon = itemView.findViewById(ResourceUtil.getId("audio_queue_header_check_icon"));
        clearButton = itemView.findViewById(ResourceUtil.getId("audio_queue_header_clear_button"));
    }

    public View getRoot() {
        return root;
    }

    public View getSeparator() {
        return separator;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    public ImageView getDownloadIcon() {
        return downloadIcon;
    }

    public ImageView getCheckIcon() {
        return checkIcon;
    }

    public Button getClearButton() {
        return clearButton;
    }
}
