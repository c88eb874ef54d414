/*
 * Shows the full player and drives playback through a bound AudioPlayerService. onCreateView finds
 * the views, builds the list with its adapter and touch helper, and shows a disabled, empty
 * interface. onStart binds the service and listens for downloads. Once connected, setUpControls
 * wires the buttons to service calls and registers a media controller callback, and refresh copies
 * the service's current track, queue, history and download state into the views. A main-thread
 * handler polls progress every 500 ms. onStop undoes all of it, and most paths return early while
 * service is null. A drag of a queued row holds back list refreshes until it ends, then reports
 * the move once.
 */
package com.altero.pugpigaudio.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.AudioDownloadManager;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.util.BitmapUtils;
import com.altero.pugpigaudio.util.ResourceUtil;
import com.altero.pugpigaudio.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment displaying the full player: the track now playing, the queue and the history, and the
 * controls of playback. Like {@link MiniAudioPlayerFragment}, it binds to the
 * {@link AudioPlayerService} while started and acts through its media session.
 */
public class AudioPlayerFragment extends Fragment {

    /**
     * The texts of a question with two answers.
     */
    public interface AlertDialogText {
        /**
         * The question shown by confirm; positive and negative are the labels of its two buttons.
         */
        String message();

        String positive();

        String negative();
    }

    /**
     * The playback rates that the rate button steps through, in order.
     */
    private static final float[] PLAYBACK_RATES = {0.75f, 1f, 1.25f, 1.5f, 2f};

    /**
     * Captured in onCreate and used to bind the service, build dialogs and send intents.
     */
    private Activity activity;
    /**
     * Set in onServiceConnected and cleared in onStop; refresh, updateProgress, playItem and
     * toggleQueueDownloads return early while it is null.
     */
    private AudioPlayerService service;
    /**
     * Created on each connection from the service's session token and released in onStop.
     */
    private MediaControllerCompat controller;
    /**
     * Bound to the main looper so progress updates touch views on the UI thread.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // Reposts itself, so polling runs every half second until onStop removes it.
            progressHandler.postDelayed(this, 500);
        }
    };
    // True while the user drags the seek bar, so progress updates leave it alone
    private boolean seeking = false;
    // Adapter positions where a drag of a queued row started and where it is now
    private int dragFrom = RecyclerView.NO_POSITION;
    /**
     * Both stay NO_POSITION outside a drag; refresh leaves the list alone while dragFrom is set,
     * and clearView resets both.
     */
    private int dragTo = RecyclerView.NO_POSITION;

    // Interface
    private View audioPlayerContainer;
    private View topHeaderSeparator;
    private View bottomHeaderSeparator;
    private TextView nowPlayingHeading;
    private ImageView nowPlayingImage;
    private TextView nowPlayingTitle;
    private TextView nowPlayingSubtitle;
    private TextView nowPlayingEmptyMessage;
    /**
     * Shown only when the current track has a url, which it hands to the UI event listener.
     */
    private MaterialButton nowPlayingUserUrl;
    private RecyclerView audioItemList;
    private View controlsContainer;
    private SeekBar seekBar;
    private TextView timeElapsed;
    private TextView trackLength;
    private MaterialButton playbackRateButton;
    private ImageButton previousTrackButton;
    private ImageButton skipBehindButton;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ProgressBar bufferingSpinner;
    private ImageButton skipAheadButton;
    private ImageButton nextTrackButton;
    private ImageButton downloadButton;
    private ImageView downloadingIndicator;
    private ImageView downloadedIndicator;
    private ImageButton shareButton;

    /**
     * Created in setUpList, which must run before defaultInterface fills it with empty lists.
     */
    private AudioItemAdapter adapter;
    /**
     * The adapter's handle touches reach it through onStartDrag.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * The service publishes a new playback state on every change of its track, queue or history,
     * so the state alone tells when to show them again.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    // Enables the controls from the allowed actions first, then refresh re-reads
                    // the track, lists and progress.
                    updateInterfaceForState(state);
                    refresh();
                }
            };

    /**
     * Any download change or removal refreshes the row icons, the queue header and the now playing
     * download state; it is registered in onStart and removed in onStop.
     */
    private final DownloadManager.Listener downloadListener = new DownloadManager.Listener() {
        @Override
        public void onDownloadChanged(@NonNull DownloadManager downloadManager, @NonNull Download download, @Nullable Exception finalException) {
            refresh();
        }

        @Override
        public void onDownloadRemoved(@NonNull DownloadManager downloadManager, @NonNull Download download) {
            refresh();
        }
    };

    // Audio playback service
    private boolean connectedToAudioService = false;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // Set first, so onStop knows to unbind even if the setup below fails.
            connectedToAudioService = true;
            // The binder's own service is reachable only because this is a local binding in the
            // same process.
            service = ((AudioPlayerService.Binder) iBinder).getService();
            // Controls are wired before refresh, and polling starts last with an immediate first
            // update.
            setUpControls();
            refresh();
            progressChecker.run();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once, so later callbacks use it without asking the fragment again.
        activity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment system adds the returned view itself.
        View view = inflater.inflate(ResourceUtil.getLayoutId("audio_player_fragment"), container, false);

        audioPlayerContainer = view.findViewById(ResourceUtil.getId("audio_player_container"));
        topHeaderSeparator = view.findViewById(ResourceUtil.getId("audio_top_header_separator"));
        bottomHeaderSeparator = view.findViewById(ResourceUtil.getId("audio_bottom_header_separator"));

        // Now playing
        nowPlayingHeading = view.findViewById(ResourceUtil.getId("audio_now_playing_heading"));
        nowPlayingImage = view.findViewById(ResourceUtil.getId("audio_now_playing_image"));
        nowPlayingTitle = view.findViewById(ResourceUtil.getId("audio_now_playing_title"));
        nowPlayingSubtitle = view.findViewById(ResourceUtil.getId("audio_now_playing_subtitle"));
        nowPlayingEmptyMessage = view.findViewById(ResourceUtil.getId("audio_now_playing_empty_message"));
        nowPlayingUserUrl = view.findViewById(ResourceUtil.getId("audio_now_playing_user_url"));

        // Queue and history
        audioItemList = view.findViewById(ResourceUtil.getId("audio_item_list"));

        // Controls
        controlsContainer = view.findViewById(ResourceUtil.getId("audio_controls_container"));
        seekBar = view.findViewById(ResourceUtil.getId("audio_seek_bar"));
        timeElapsed = view.findViewById(ResourceUtil.getId("audio_time_elapsed"));
        trackLength = view.findViewById(ResourceUtil.getId("audio_track_length"));
        playbackRateButton = view.findViewById(ResourceUtil.getId("audio_playback_rate_button"));
        previousTrackButton = view.findViewById(ResourceUtil.getId("audio_previous_track_button"));
        skipBehindButton = view.findViewById(ResourceUtil.getId("audio_skip_behind_button"));
        playButton = view.findViewById(ResourceUtil.getId("audio_play_button"));
        pauseButton = view.findViewById(ResourceUtil.getId("audio_pause_button"));
        bufferingSpinner = view.findViewById(ResourceUtil.getId("audio_buffering"));
        skipAheadButton = view.findViewById(ResourceUtil.getId("audio_skip_ahead_button"));
        nextTrackButton = view.findViewById(ResourceUtil.getId("audio_next_track_button"));
        downloadButton = view.findViewById(ResourceUtil.getId("audio_download_button"));
        downloadingIndicator = view.findViewById(ResourceUtil.getId("audio_downloading_indicator"));
        downloadedIndicator = view.findViewById(ResourceUtil.getId("audio_downloaded_indicator"));
        shareButton = view.findViewById(ResourceUtil.getId("audio_share_button"));

        // Runs after audioItemList is found and before defaultInterface uses the adapter; the UI
        // event listener below then receives a fragment whose getters all return views.
        setUpList();

        // Notify listener
        PugpigAudioPlayer.getUIEventListener().onAudioPlayerCreated(this);

        // Start with default interface
        defaultInterface();

        // Until the service connects, every control stays disabled and the lists stay empty.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed, but only binding; playItem and the play
        // button also start it so playback survives the unbind in onStop.
        activity.bindService(new Intent(activity, AudioPlayerService.class), connection, Context.BIND_AUTO_CREATE);
        AudioDownloadManager.addListener(downloadListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this fragment is resumed, the volume keys control the music stream.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        PugpigAudioPlayer.getAnalyticsManager().trackAudioPlayerAppear(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioDownloadManager.removeListener(downloadListener);
        // Polling stops first so no tick runs against a service about to be cleared.
        progressHandler.removeCallbacks(progressChecker);
        if (controller != null) {
            // Nulled so the next connection creates and registers a new controller.
            controller.unregisterCallback(controllerCallback);
            controller = null;
        }
        // Unbinds only when a connection was made, so a stop before connect does not unbind.
        if (connectedToAudioService) {
            activity.unbindService(connection);
            service = null;
            connectedToAudioService = false;
        }
    }

    private void setUpList() {
        adapter = new AudioItemAdapter(new AudioItemAdapter.Listener() {
            @Override
            public void onItemSelected(AudioItem item) {
                // The positive answer plays the track and keeps the queue, and the negative plays
                // it without keeping it; with no dialog texts, confirm takes the positive path at
                // once.
                confirm(PugpigAudioPlayer.getUIEventListener().getTrackSelectedAlertDialogText(),
                        () -> playItem(item, true),
                        () -> playItem(item, false));
            }

            @Override
            public void onHistoryItemLongPressed(View anchor, AudioItem item) {
                // A copy, so the track can be queued while it stays in the history.
                new AudioActionsPopupWindow(activity, new ArrayList<>(Collections.singletonList(item.copy())),
                        () -> audioItemList.smoothScrollToPosition(0)).showAsDropDown(anchor);
            }

            @Override
            public void onClearQueue() {
                // No negative task, so answering no does nothing; the list is refreshed right
                // after the queue is cleared.
                confirm(PugpigAudioPlayer.getUIEventListener().getClearAllAlertDialogText(), () -> {
                    if (service != null) {
                        service.clearQueue();
                        refresh();
                    }
                }, null);
            }

            @Override
            public void onToggleQueueDownloads() {
                toggleQueueDownloads();
            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                // The only way a drag starts, since long press drags are disabled below.
                itemTouchHelper.startDrag(viewHolder);
            }
        });
        audioItemList.setLayoutManager(new LinearLayoutManager(activity));
        audioItemList.setAdapter(adapter);

        // Queued rows move by their handle; queued and history rows are removed by a swipe.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Headers, the empty queue row and rows with no position get no flags, so they can
                // be neither dragged nor swiped.
                int position = viewHolder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION || adapter.getItem(position) == null) {
                    return 0;
                }
                // Only queued rows drag, and only up or down; both queued and history rows swipe
                // either way.
                int dragFlags = adapter.isQueued(position) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
                return makeMovementFlags(dragFlags, ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                int from = viewHolder.getBindingAdapterPosition();
                int to = target.getBindingAdapterPosition();
                // Both ends must be queued, so a row never crosses the queue header or into the
                // history; returning false leaves it in place.
                if (!adapter.isQueued(from) || !adapter.isQueued(to)) {
                    return false;
                }
                // Only the first move sets dragFrom, while dragTo follows every move. For example,
                // dragging from 2 through 3 to 4 leaves dragFrom 2 and dragTo 4.
                if (dragFrom == RecyclerView.NO_POSITION) {
                    dragFrom = from;
                }
                dragTo = to;
                // Only the local list moves here; the service hears of the move in clearView.
                adapter.moveQueuedItem(from, to);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The service removes the track, and refresh then rebuilds the list from the
                // service's queue and history.
                AudioItem item = adapter.getItem(viewHolder.getBindingAdapterPosition());
                if (service != null && item != null) {
                    service.remove(item);
                }
                refresh();
            }

            /**
             * The service hears of a move once the drag ends, so the list is not refreshed under
             * the dragged row.
             */
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Skipped when there was no drag, as after a swipe, or when the row came back to
                // where it started. The minus ones turn adapter positions into queue indices, so
                // the example of 2 to 4 becomes a move from 1 to 3.
                if (dragFrom != RecyclerView.NO_POSITION && dragFrom != dragTo && service != null) {
                    service.moveQueuedItem(dragFrom - 1, dragTo - 1);
                }
                // Clearing dragFrom lets refresh update the list again.
                dragFrom = RecyclerView.NO_POSITION;
                dragTo = RecyclerView.NO_POSITION;
            }
        });
        itemTouchHelper.attachToRecyclerView(audioItemList);
    }

    /**
     * The controls call the bound service directly; its media session's playback state tells
     * when to show it again.
     */
    private void setUpControls() {
        // The controller reads the playback state of the session the service owns.
        controller = new MediaControllerCompat(activity, service.getMediaSession().getSessionToken());

        // These handlers call the service without a null check, so they rely on running only
        // between connection and onStop.
        previousTrackButton.setOnClickListener(v -> service.skipToPrevious());
        nextTrackButton.setOnClickListener(v -> service.skipToNext());
        skipBehindButton.setOnClickListener(v -> service.rewind());
        skipAheadButton.setOnClickListener(v -> service.fastForward());
        // A tap on the buffering spinner pauses, just as the pause button does.
        bufferingSpinner.setOnClickListener(v -> service.pause());
        pauseButton.setOnClickListener(v -> service.pause());
        playButton.setOnClickListener(v -> {
            service.play();
            // Starting the service lets playback outlive this fragment's unbind in onStop.
            Util.startForegroundService(activity, new Intent(activity, AudioPlayerService.class));
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the elapsed text here; updateProgress sets it otherwise.
                if (fromUser) {
                    timeElapsed.setText(TimeUtil.getReadableTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While set, updateProgress stops moving the bar and the elapsed text.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The bar's max comes from getCurrentDuration, so its progress is in the same unit
                // as the service's position.
                service.seekTo(seekBar.getProgress());
            }
        });
        playbackRateButton.setOnClickListener(v -> {
            // Cycles the rate, then updates the label right away from the service's new rate.
            service.setPlaybackRate(nextPlaybackRate(service.getPlaybackRate()));
            updatePlaybackRate();
        });
        downloadButton.setOnClickListener(v -> {
            AudioItem item = service.getCurrentAudioItem();
            if (item != null) {
                AudioDownloadManager.download(item);
                // Updates the icons at once instead of waiting for the download listener.
                updateDownloadState();
            }
        });
        downloadedIndicator.setOnClickListener(v -> {
            AudioItem item = service.getCurrentAudioItem();
            if (item != null) {
                // The download listener's onDownloadRemoved refreshes the icons afterwards.
                AudioDownloadManager.remove(item);
            }
        });
        shareButton.setOnClickListener(v -> {
            AudioItem item = service.getCurrentAudioItem();
            if (item != null) {
                // Shares the track's title as subject and its url as text.
                Intent intent = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, item.getTitle())
                        .putExtra(Intent.EXTRA_TEXT, item.getUserDefineUrl());
                // The null title leaves the chooser's heading to the system.
                startActivity(Intent.createChooser(intent, null));
            }
        });
        nowPlayingUserUrl.setOnClickListener(v -> {
            AudioItem item = service.getCurrentAudioItem();
            if (item != null) {
                // How the url is opened is left to the UI event listener.
                PugpigAudioPlayer.getUIEventListener().handleUrl(activity, item.getUserDefineUrl());
            }
        });

        // The current state is read after registering, so the controls match without waiting for
        // the next change.
        controller.registerCallback(controllerCallback);
        updateInterfaceForState(controller.getPlaybackState());
        updatePlaybackRate();
    }

    /**
     * @return the rate after the given one in {@link #PLAYBACK_RATES}, back to the first after
     * the last
     */
    private static float nextPlaybackRate(final float rate) {
        // Returns the first rate above the given one. For example, 1.25 gives 1.5, 2 gives 0.75
        // again, and 1.1, which is not in the list, gives 1.25.
        for (float playbackRate : PLAYBACK_RATES) {
            if (playbackRate > rate) {
                return playbackRate;
            }
        }
        return PLAYBACK_RATES[0];
    }

    /**
     * Does nothing while unbound; otherwise it starts the service so playback outlives the unbind,
     * then refreshes.
     */
    private void playItem(final AudioItem item, final boolean keepQueue) {
        if (service == null) {
            return;
        }
        service.playItem(item, keepQueue);
        Util.startForegroundService(activity, new Intent(activity, AudioPlayerService.class));
        refresh();
    }

    /**
     * Downloads every queued track, or, once all are downloaded, removes their downloads.
     */
    private void toggleQueueDownloads() {
        if (service == null) {
            return;
        }
        // All downloaded is decided over the whole queue before anything changes. For example,
        // with three tracks of which two are downloaded, only the third is downloaded. Tracks
        // already downloading are skipped. An empty queue counts as all downloaded, so nothing
        // happens but the analytics call.
        List<AudioItem> queued = service.getQueuedItems();
        boolean allDownloaded = true;
        for (AudioItem item : queued) {
            allDownloaded &= AudioDownloadManager.isDownloaded(item);
        }
        for (AudioItem item : queued) {
            if (allDownloaded) {
                AudioDownloadManager.remove(item);
            } else if (!AudioDownloadManager.isDownloaded(item) && !AudioDownloadManager.isDownloading(item)) {
                AudioDownloadManager.download(item);
            }
        }
        // The analytics receive true when downloads were turned on.
        PugpigAudioPlayer.getAnalyticsManager().trackAudioOfflineToggle(!allDownloaded);
        refresh();
    }

    /**
     * Asks the question of the texts and runs the answer's task; without texts, runs the positive
     * task at once.
     */
    private void confirm(final AlertDialogText text, final Runnable positive, final Runnable negative) {
        // Without texts the positive task runs at once and the negative one never runs.
        if (text == null) {
            positive.run();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(text.message())
                .setPositiveButton(text.positive(), (dialog, which) -> positive.run())
                .setNegativeButton(text.negative(), (dialog, which) -> {
                    // The negative task may be null, as for clearing the queue.
                    if (negative != null) {
                        negative.run();
                    }
                })
                .show();
    }

    /**
     * Shows the service's current track, queue, history and download state.
     */
    private void refresh() {
        // getView is null before onCreateView and after the view is destroyed, when there is
        // nothing to update.
        if (service == null || getView() == null) {
            return;
        }
        updateNowPlaying(service.getCurrentAudioItem());
        // During a drag, setItems would redraw every row under the dragged one, so only the list
        // is held back while the rest updates.
        if (dragFrom == RecyclerView.NO_POSITION) {
            adapter.setItems(service.getQueuedItems(), service.getHistory());
        }
        updateDownloadState();
        updateProgress();
    }

    private void updateNowPlaying(final AudioItem item) {
        // With no track, the empty message shows in place of the title, subtitle, image and url.
        int itemVisibility = (item != null) ? View.VISIBLE : View.GONE;
        nowPlayingEmptyMessage.setVisibility((item != null) ? View.GONE : View.VISIBLE);
        nowPlayingTitle.setVisibility(itemVisibility);
        nowPlayingSubtitle.setVisibility(itemVisibility);
        if (item == null) {
            nowPlayingImage.setVisibility(View.GONE);
            nowPlayingUserUrl.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the share button's space in the layout.
            shareButton.setVisibility(View.INVISIBLE);
            return;
        }
        nowPlayingTitle.setText(item.getTitle());
        nowPlayingSubtitle.setText(item.getSubtitle());
        BitmapUtils.showItemImage(nowPlayingImage, item, PugpigAudioPlayer.getUIEventListener().getFallbackNowPlayingImage());
        boolean hasUrl = !TextUtils.isEmpty(item.getUserDefineUrl());
        nowPlayingUserUrl.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        // Sharing sends the url, so the share button shows only with one.
        shareButton.setVisibility(hasUrl ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The download button shows until the current track downloads, the downloading indicator
     * while it does, and the downloaded indicator, which removes the download, once it has.
     */
    private void updateDownloadState() {
        // Callers must have a bound service. Downloading wins over downloaded, so exactly one of
        // the three views shows; with no track the download button shows but is disabled.
        AudioItem item = service.getCurrentAudioItem();
        boolean downloading = item != null && AudioDownloadManager.isDownloading(item);
        boolean downloaded = item != null && !downloading && AudioDownloadManager.isDownloaded(item);
        downloadButton.setEnabled(item != null);
        downloadButton.setVisibility(!downloading && !downloaded ? View.VISIBLE : View.GONE);
        downloadingIndicator.setVisibility(downloading ? View.VISIBLE : View.GONE);
        downloadedIndicator.setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }

    private void updatePlaybackRate() {
        // Needs a bound service. The pattern drops trailing zeros, so 1 shows as 1x and 1.25 as
        // 1.25x.
        float rate = service.getPlaybackRate();
        playbackRateButton.setText(new DecimalFormat("0.##").format(rate) + "x");
        PugpigAudioPlayer.getUIEventListener().onPlaybackRateUpdated(playbackRateButton, rate);
    }

    /**
     * Updates the seek bar and the times according to player status.
     */
    private void updateProgress() {
        if (service == null) {
            return;
        }
        // The track length updates even while the user is seeking.
        long duration = service.getCurrentDuration();
        long position = service.getCurrentPosition();
        trackLength.setText(TimeUtil.getReadableTime(duration));
        if (!seeking) {
            // A negative duration gives a max of 0, and the position is capped at the max, so the
            // bar never overflows.
            seekBar.setMax((int) Math.max(duration, 0));
            seekBar.setProgress((int) Math.min(position, Math.max(duration, 0)));
            timeElapsed.setText(TimeUtil.getReadableTime(position));
        }
    }

    private void updateInterfaceForState(final PlaybackStateCompat state) {
        // A null state allows no actions, so every control below is disabled.
        long actions = (state != null) ? state.getActions() : 0;
        boolean isPlayAllowed = (actions & PlaybackStateCompat.ACTION_PLAY) != 0;
        skipBehindButton.setEnabled((actions & PlaybackStateCompat.ACTION_REWIND) != 0);
        skipAheadButton.setEnabled((actions & PlaybackStateCompat.ACTION_FAST_FORWARD) != 0);
        previousTrackButton.setEnabled((actions & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0);
        nextTrackButton.setEnabled((actions & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0);
        seekBar.setEnabled((actions & PlaybackStateCompat.ACTION_SEEK_TO) != 0);
        playButton.setEnabled(isPlayAllowed);
        pauseButton.setEnabled((actions & PlaybackStateCompat.ACTION_PAUSE) != 0);
        // Playing shows pause and buffering shows the spinner; every other state, including none,
        // shows play.
        switch ((state != null) ? state.getState() : PlaybackStateCompat.STATE_NONE) {
            case PlaybackStateCompat.STATE_PLAYING:
                setPlayPauseVisibility(View.GONE, View.VISIBLE, View.GONE);
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                setPlayPauseVisibility(View.GONE, View.GONE, View.VISIBLE);
                break;
            default:
                setPlayPauseVisibility(View.VISIBLE, View.GONE, View.GONE);
                break;
        }
    }

    /**
     * Each of the three is shown or hidden on its own; updateInterfaceForState always shows
     * exactly one of them.
     */
    private void setPlayPauseVisibility(final int play, final int pause, final int buffering) {
        playButton.setVisibility(play);
        pauseButton.setVisibility(pause);
        bufferingSpinner.setVisibility(buffering);
    }

    /**
     * Everything starts disabled and empty until the service connects.
     */
    private void defaultInterface() {
        // The download button is disabled here directly, since updateDownloadState needs a bound
        // service.
        updateInterfaceForState(null);
        updateNowPlaying(null);
        downloadButton.setEnabled(false);
        adapter.setItems(new ArrayList<>(), new ArrayList<>());
    }

    // User interface

    public View getAudioPlayerContainer() {
        // These getters return views found in onCreateView and are null before it runs;
        // onAudioPlayerCreated is the first point where all of them are set.
        return audioPlayerContainer;
    }

    public View getTopHeaderSeparator() {
        return topHeaderSeparator;
    }

    public View getBottomHeaderSeparator() {
        return bottomHeaderSeparator;
    }

    public TextView getNowPlayingHeading() {
        return nowPlayingHeading;
    }

    public ImageView getNowPlayingImage() {
        return nowPlayingImage;
    }

    public TextView getNowPlayingTitle() {
        return nowPlayingTitle;
    }

    public TextView getNowPlayingSubtitle() {
        return nowPlayingSubtitle;
    }

    public TextView getNowPlayingEmptyMessage() {
        return nowPlayingEmptyMessage;
    }

    /**
     * Gets the button that opens the url of the track now playing.
     * @return the user url button
     */
    public MaterialButton getNowPlayingUserUrl() {
        return nowPlayingUserUrl;
    }

    public RecyclerView getAudioItemList() {
        return audioItemList;
    }

    public View getControlsContainer() {
        return controlsContainer;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public TextView getTimeElapsed() {
        return timeElapsed;
    }

    public TextView getTrackLength() {
        return trackLength;
    }

    public MaterialButton getPlaybackRateButton() {
        return playbackRateButton;
    }

    public ImageButton getPreviousTrackButton() {
        return previousTrackButton;
    }

    public ImageButton getSkipBehindButton() {
        return skipBehindButton;
    }

    public ImageButton getPlayButton() {
        return playButton;
    }

    public ImageButton getPauseButton() {
        return pauseButton;
    }

    public ProgressBar getBufferingSpinner() {
        return bufferingSpinner;
    }

    public ImageButton getSkipAheadButton() {
        return skipAheadButton;
    }

    public ImageButton getNextTrackButton() {
        return nextTrackButton;
    }

    public ImageButton getDownloadButton() {
        return downloadButton;
    }

    public ImageView getDownloadingIndicator() {
        return downloadingIndicator;
    }

    public ImageView getDownloadedIndicator() {
        return downloadedIndicator;
    }

    public ImageButton getShareButton() {
        return shareButton;
    }
}
