/*
 * Holds the container, separator and title of the history header row, looked up by name through
 * ResourceUtil. The adapter never binds it, so its content comes from the layout and from the UI
 * event listener, which receives the holder once at creation and can reach the views through these
 * getters.
 */
package com.altero.pugpigaudio.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.util.ResourceUtil;

/**
 * Heads the tracks played before the current one.
 */
public class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {

    private final View container;
    private final View separator;
    private final TextView title;

    public HistoryHeaderViewHolder(@NonNull final View itemView) {
        super(itemView);
        container = itemView.findViewById(ResourceUtil.getId("audio_history_header_container"));
        separator = itemView.findViewById(ResourceUtil.getId("audio_history_header_separator"));
        title = itemView.findViewById(ResourceUtil.getId("audio_history_header_title"));
    }

    public View getContainer() {
        return container;
    }

    public View getSeparator() {
        return separator;
    }

    public TextView getTitle() {
        return title;
    }
}
