/*
 * Lays out the player's list in one RecyclerView from two lists it keeps, the queued tracks and
 * the history, and maps each adapter position to a row type and track by arithmetic on their
 * sizes. Position 0 is always the queue header. The next rows are the queued tracks, or a single
 * empty row when there are none, and the history header and history rows follow only when history
 * is non-empty. setItems replaces both lists at once, while moveQueuedItem reorders only the local
 * queue during a drag. Clicks, long presses, handle touches and header buttons are wired once per
 * holder in onCreateViewHolder and reported through Listener.
 */
package com.altero.pugpigaudio.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.domain.AudioDownloadManager;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.util.ResourceUtil;
import com.altero.pugpigaudio.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The player's list: the queue header, the queued tracks (or the empty queue row when there are
 * none), then, once something has been played, the history header and the history tracks.
 */
public class AudioItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * What the rows ask of the player.
     */
    public interface Listener {
        /**
         * Called on a click of a queued or history row, with that row's track.
         */
        void onItemSelected(AudioItem item);

        /**
         * Called on a long press of a history row only; anchor is the pressed row's view.
         */
        void onHistoryItemLongPressed(View anchor, AudioItem item);

        /**
         * Called by the queue header's clear button.
         */
        void onClearQueue();

        /**
         * Called by both the download icon and the check icon of the queue header; the receiver
         * decides whether to download or remove.
         */
        void onToggleQueueDownloads();

        /**
         * Called on the touch down of a queued row's handle, with that row's holder.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * The row types returned by getItemViewType; onCreateViewHolder picks the layout and wiring
     * from them.
     */
    private static final int TYPE_QUEUE_HEADER = 0;
    private static final int TYPE_QUEUED = 1;
    private static final int TYPE_EMPTY_QUEUE = 2;
    private static final int TYPE_HISTORY_HEADER = 3;
    private static final int TYPE_HISTORY = 4;

    /**
     * Receives every user action of the rows; it is fixed for the adapter's life.
     */
    private final Listener listener;
    /**
     * The adapter's own lists, filled only by setItems, so later changes to the caller's lists are
     * not shown until the next call.
     */
    private final List<AudioItem> queued = new ArrayList<>();
    private final List<AudioItem> history = new ArrayList<>();

    public AudioItemAdapter(final Listener listener) {
        this.listener = listener;
    }

    /**
     * Both lists change size and order at once, so every row is redrawn rather than notified one
     * by one.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(final List<AudioItem> queued, final List<AudioItem> history) {
        this.queued.clear();
        this.queued.addAll(queued);
        this.history.clear();
        this.history.addAll(history);
        notifyDataSetChanged();
    }

    /**
     * @return the adapter position of the history header, right after the queued tracks or the
     * empty queue row
     */
    private int getHistoryHeaderPosition() {
        // One for the queue header, plus the queued rows or the one empty row. For example, 3
        // queued tracks give position 4, and 0 queued tracks give position 2.
        return 1 + Math.max(queued.size(), 1);
    }

    @Override
    public int getItemCount() {
        // The history header is counted only when there is history. For example, 3 queued and 2
        // history tracks give 4 + 3 = 7 rows; an empty queue and empty history give 2 rows, the
        // header and the empty row.
        return getHistoryHeaderPosition() + (history.isEmpty() ? 0 : 1 + history.size());
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0) {
            return TYPE_QUEUE_HEADER;
        } else if (position < getHistoryHeaderPosition()) {
            // Rows between the header and the history header are either all queued tracks or the
            // single empty row.
            return queued.isEmpty() ? TYPE_EMPTY_QUEUE : TYPE_QUEUED;
        } else if (position == getHistoryHeaderPosition()) {
            return TYPE_HISTORY_HEADER;
        }
        return TYPE_HISTORY;
    }

    /**
     * @return the track of a row, or null for a header or the empty queue row
     */
    public AudioItem getItem(final int position) {
        switch (getItemViewType(position)) {
            case TYPE_QUEUED:
                // Minus one for the queue header; position 1 is the first queued track.
                return queued.get(position - 1);
            case TYPE_HISTORY:
                // Counted from the row after the history header. For example, with 3 queued tracks
                // the header is at 4, so position 5 is history index 0.
                return history.get(position - getHistoryHeaderPosition() - 1);
            default:
                return null;
        }
    }

    public boolean isQueued(final int position) {
        // NO_POSITION is checked first, because getItemViewType would otherwise map a negative
        // position to a queued or empty row.
        return position != RecyclerView.NO_POSITION && getItemViewType(position) == TYPE_QUEUED;
    }

    /**
     * Moves a queued row while it is dragged; positions are adapter positions.
     */
    public void moveQueuedItem(final int from, final int to) {
        // Adapter positions are shifted down by one for the header before touching the list. For
        // example, from 3 to 1 removes index 2 and inserts it at index 0; only the local list
        // moves.
        queued.add(to - 1, queued.remove(from - 1));
        notifyItemMoved(from, to);
    }

    @SuppressLint("ClickableViewAccessibility")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The UI event listener hears of each holder as it is created, after its click handlers
        // are set.
        final UIEventListener uiEventListener = PugpigAudioPlayer.getUIEventListener();
        switch (viewType) {
            case TYPE_QUEUE_HEADER: {
                QueueHeaderViewHolder holder = new QueueHeaderViewHolder(
                        inflater.inflate(ResourceUtil.getLayoutId("audio_queue_header"), parent, false));
                // Headers get their handlers here once; bindQueueHeader only changes which of
                // these views are visible.
                holder.getClearButton().setOnClickListener(v -> listener.onClearQueue());
                holder.getDownloadIcon().setOnClickListener(v -> listener.onToggleQueueDownloads());
                holder.getCheckIcon().setOnClickListener(v -> listener.onToggleQueueDownloads());
                uiEventListener.onQueueHeaderCreated(holder);
                return holder;
            }
            case TYPE_EMPTY_QUEUE: {
                EmptyQueueHolder holder = new EmptyQueueHolder(
                        inflater.inflate(ResourceUtil.getLayoutId("audio_empty_queue"), parent, false));
                uiEventListener.onEmptyQueueCreated(holder);
                return holder;
            }
            case TYPE_HISTORY_HEADER: {
                HistoryHeaderViewHolder holder = new HistoryHeaderViewHolder(
                        inflater.inflate(ResourceUtil.getLayoutId("audio_history_header"), parent, false));
                uiEventListener.onHistoryHeaderCreated(holder);
                return holder;
            }
            // Queued and history rows share one layout and holder; the view type fixed at creation
            // decides which handlers they get.
            default: {
                final AudioViewHolder holder = new AudioViewHolder(
                        inflater.inflate(ResourceUtil.getLayoutId("audio_item_row"), parent, false));
                holder.itemView.setOnClickListener(v -> {
                    // The position is read at click time, since a recycled holder may now show
                    // another row; getItem returns null for rows without a track, and then nothing
                    // is reported.
                    AudioItem item = getItem(holder.getBindingAdapterPosition());
                    if (item != null) {
                        listener.onItemSelected(item);
                    }
                });
                if (viewType == TYPE_QUEUED) {
                    // The drag starts on touch down of the handle only; returning false leaves the
                    // touch unconsumed.
                    holder.getHandle().setOnTouchListener((v, event) -> {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            listener.onStartDrag(holder);
                        }
                        return false;
                    });
                    uiEventListener.onQueuedAudioCreated(holder);
                } else {
                    holder.itemView.setOnLongClickListener(v -> {
                        AudioItem item = getItem(holder.getBindingAdapterPosition());
                        if (item != null) {
                            listener.onHistoryItemLongPressed(v, item);
                        }
                        // The long press counts as handled only when the row had a track.
                        return item != null;
                    });
                    uiEventListener.onHistoryAudioCreated(holder);
                }
                return holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The history header and empty queue row have nothing to bind, so their content comes from
        // the layout and the UI event listener.
        if (holder instanceof QueueHeaderViewHolder) {
            bindQueueHeader((QueueHeaderViewHolder) holder);
        } else if (holder instanceof AudioViewHolder) {
            ((AudioViewHolder) holder).bind(getItem(position), isQueued(position));
        }
    }

    /**
     * The subtitle counts the queued tracks and adds up the durations that are known. Clear and
     * the download toggle show only while tracks are queued.
     */
    private void bindQueueHeader(final QueueHeaderViewHolder holder) {
        // Recomputed on every bind from the local queue. Durations equal to NO_DURATION are
        // skipped; for example, 120, NO_DURATION and 60 give 180 seconds.
        long totalSeconds = 0;
        // Starts true, so an empty queue counts as all downloaded, but both icons are hidden then
        // anyway.
        boolean allDownloaded = true;
        for (AudioItem item : queued) {
            if (item.getDuration() != AudioItem.NO_DURATION) {
                totalSeconds += item.getDuration();
            }
            allDownloaded &= AudioDownloadManager.isDownloaded(item);
        }
        holder.getSubtitle().setText(PugpigAudioPlayer.getUIEventListener().getQueuedHeaderSubtitle(
                queued.size(), TimeUtil.getReadableAbbreviatedTime(totalSeconds, TimeUnit.SECONDS)));
        holder.getClearButton().setVisibility(queued.isEmpty() ? View.GONE : View.VISIBLE);
        // Exactly one of the two icons shows while tracks are queued, and neither shows when the
        // queue is empty.
        holder.getDownloadIcon().setVisibility(!queued.isEmpty() && !allDownloaded ? View.VISIBLE : View.GONE);
        holder.getCheckIcon().setVisibility(!queued.isEmpty() && allDownloaded ? View.VISIBLE : View.GONE);
    }

    /**
     * The row shown in place of the queued tracks when there are none.
     */
    public static class EmptyQueueHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up by name through ResourceUtil, so the layout must hold a view with that id.
         */
        private final TextView message;

        public EmptyQueueHolder(@NonNull final View itemView) {
            super(itemView);
            message = itemView.findViewById(ResourceUtil.getId("audio_empty_queue_message"));
        }

        /**
         * Exposed so the UI event listener, which receives this holder at creation, can set or
         * restyle the message.
         */
        public TextView getMessage() {
            return message;
        }
    }
}
