/*
 * Shows a compact player bar that mirrors the audio service's current item and playback state and
 * sends play, pause and rewind commands back to it. onStart binds to AudioPlayerService. Once
 * connected, setUpControls attaches a MediaControllerCompat to the activity, wires the buttons and
 * registers a callback, and onUpdatePlayingItem fills the title and image and shows or hides the
 * bar. Each playback state enables buttons by its allowed actions and swaps between the play,
 * pause and buffering views. While the bar is shown, a handler polls progress every 100 ms; onStop
 * unregisters the callback, stops polling and unbinds.
 */
package com.altero.pugpigaudio.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.util.Util;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.util.ResourceUtil;

/**
 * Fragment displaying a mini player to control playback of audio.
 */

public class MiniAudioPlayerFragment extends Fragment {

    /**
     * Captured in onCreate and used as the context for binding, for the controller and for
     * starting the service.
     */
    private Activity activity;
    private AudioPlayerService service;
    /**
     * Kept apart from progressHandler because setIsSeeking clears every message on this handler,
     * which must not cancel the progress polling.
     */
    private final Handler setSeekHandler = new Handler();
    private final Handler progressHandler = new Handler();
    /**
     * Stops progressChecker from being posted twice; show, hide and detachFromAudioService keep it
     * in step with whether a callback is queued.
     */
    private boolean progressCheckerRunning = false;
    /**
     * Reposts itself after each run, so updateProgress runs about ten times a second until
     * removeCallbacks cancels it.
     */
    private final Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, 100);
        }
    };
    /**
     * False from the start of a rewind until 500 ms after it, so that a buffering state caused by
     * the seek is deferred rather than shown.
     */
    private boolean canShowBuffer = true;
    /**
     * Holds a deferred showBuffering, run when the seek quiet period ends; it is dropped whenever
     * the playback state value changes.
     */
    private Runnable pendingInterfaceUpdate = null;
    /**
     * Last state applied, compared by reference and by state value to skip redundant view changes.
     */
    private PlaybackStateCompat playbackState = null;

    // Interface
    private View rootView;
    private TextView title;
    private ImageView image;
    private ProgressBar progressBar;
    private ImageButton skipBehindButton;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ProgressBar buffering;

    /**
     * Forwards session events: new metadata refreshes the title and image, and a new state updates
     * the buttons.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat item) {
                    onUpdatePlayingItem();
                }
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
                    updateInterfaceForState(playbackState);
                }
            };

    // Audio playback service
    private boolean connectedToAudioService = false;
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // Set first because onUpdatePlayingItem returns early while this flag is false.
            connectedToAudioService = true;
            AudioPlayerService.Binder binder = (AudioPlayerService.Binder) iBinder;
            service = binder.getService();
            // The controls are wired before the item is shown, so the buttons reflect the
            // session's current state when the bar appears.
            setUpControls();
            onUpdatePlayingItem();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is required by binding and by the media controller, so a detached fragment
        // fails here rather than later.
        activity = getActivity();
        if (activity == null) {
            throw new AssertionError("MiniAudioPlayerFragment Error: activity is null.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflate mini audio player fragment layout
        ViewGroup view = (ViewGroup) inflater.inflate(
                ResourceUtil.getLayoutId("fragment_mini_audio_player"),
                container,
                false
        );
        // Taps on the bar that no child button consumes open the full player through the UI event
        // listener.
        view.setOnClickListener(v ->
                PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(getContext()));
        rootView = view;

        // Data
        title = view.findViewById(ResourceUtil.getId("title"));
        image = view.findViewById(ResourceUtil.getId("image"));

        // Progress
        progressBar = view.findViewById(ResourceUtil.getId("progress"));

        // Controls
        skipBehindButton = view.findViewById(ResourceUtil.getId("skip_behind_button"));
        playButton = view.findViewById(ResourceUtil.getId("play_button"));
        pauseButton = view.findViewById(ResourceUtil.getId("pause_button"));
        buffering = view.findViewById(ResourceUtil.getId("buffering"));

        // Notify listener
        PugpigAudioPlayer.getUIEventListener().onMiniAudioPlayerCreated(this);

        // Start with default interface
        defaultInterface();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed; each bind here is matched by the unbind
        // in onStop.
        Intent intent = new Intent(activity, AudioPlayerService.class);
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this activity is in front, the hardware volume keys adjust the music stream.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Does nothing until the service connection has arrived.
        onUpdatePlayingItem();
    }

    @Override
    public void onStop() {
        super.onStop();
        detachFromAudioService();
    }

    private void setUpControls() {
        // Setting the controller on the activity lets detachFromAudioService find it later to
        // unregister the callback.
        MediaControllerCompat controller = new MediaControllerCompat(activity,
                service.getMediaSession().getSessionToken());
        MediaControllerCompat.setMediaController(activity, controller);
        // The current state is applied immediately because the callback only reports later
        // changes.
        updateInterfaceForState(controller.getPlaybackState());
        MediaControllerCompat.TransportControls transportControls = controller.getTransportControls();

        // Seeking suppresses the buffering spinner for the rewind, the bar is updated at once, and
        // setIsSeeking(false) re-allows the spinner 500 ms later.
        skipBehindButton.setOnClickListener(view -> {
            setIsSeeking(true);
            transportControls.rewind();
            updateProgress();
            setIsSeeking(false);
        });
        // Tapping the spinner pauses, just as the pause button does.
        buffering.setOnClickListener(v -> transportControls.pause());
        pauseButton.setOnClickListener(v -> transportControls.pause());
        playButton.setOnClickListener(v -> {
            transportControls.play();
            // Starting the service, not only binding to it, lets it keep running after this
            // fragment unbinds in onStop.
            Util.startForegroundService(activity, new Intent(activity, AudioPlayerService.class));
        });

        // Register callback
        controller.registerCallback(controllerCallback);
    }

    /**
     * The image comes from the item's bitmap if present, otherwise from its image URI loaded
     * asynchronously, otherwise it is hidden.
     */
    private void onUpdatePlayingItem() {
        if (!connectedToAudioService) {
            return;
        }
        AudioItem item = service.getCurrentAudioItem();
        if (item != null) {
            // Title, description and image
            title.setText(item.getTitle());
            // Cleared so a load for an earlier item's URL no longer matches.
            image.setTag(null);
            Bitmap bitmap = item.getImage();
            if (bitmap == null) {
                String imageUrl = (item.getImageUri() != null) ?
                        item.getImageUri().toString() : null;
                if (!TextUtils.isEmpty(imageUrl)) {
                    // For example, if item A requests URL a and item B then sets the tag to b, A's
                    // late result sees tag b, fails the check below and is dropped.
                    image.setTag(imageUrl);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        PugpigAudioPlayer.getUIEventListener().retrieveBitmapFromUri(imageUrl, null, bmp -> {
                            if (imageUrl != null && imageUrl.equals(image.getTag())) {
                                image.setImageBitmap(bmp);
                                // A failed load that returns null hides the image.
                                image.setVisibility(bmp != null ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                } else {
                    // No bitmap and no URI: any earlier image is cleared and the view collapsed.
                    image.setImageDrawable(null);
                    image.setVisibility(View.GONE);
                }
            } else {
                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);
            }
            // show starts progress polling; a missing item hides the bar and stops polling.
            show();
        } else {
            hide();
        }
    }

    /**
     * true cancels any pending end-of-seek task and blocks the spinner; false schedules the
     * deferred update and re-allows the spinner after 500 ms. For example, two rewinds 300 ms
     * apart cancel the first task, so the spinner stays blocked until 500 ms after the second.
     */
    private void setIsSeeking(final boolean seeking) {
        if (!seeking) {
            setSeekHandler.postDelayed(() -> {
                if (pendingInterfaceUpdate != null) {
                    pendingInterfaceUpdate.run();
                    pendingInterfaceUpdate = null;
                }
                canShowBuffer = true;
            }, 500);
        } else {
            setSeekHandler.removeCallbacksAndMessages(null);
            canShowBuffer = false;
        }
    }

    private void detachFromAudioService() {
        // The controller is null if the service never connected, so there is no callback to
        // unregister.
        if (MediaControllerCompat.getMediaController(activity) != null) {
            MediaControllerCompat.getMediaController(activity).unregisterCallback(controllerCallback);
        }
        if (progressCheckerRunning) {
            progressHandler.removeCallbacks(progressChecker);
            progressCheckerRunning = false;
        }
        // onStart always binds, so the binding is released even before its connection arrives,
        // which then never does.
        activity.unbindService(connection);
        // Only a connection that arrived set these, so only then are they reset.
        if (connectedToAudioService) {
            service = null;
            connectedToAudioService = false;
        }
    }

    /**
     * Updates the progress bar according to player status.
     */
    private void updateProgress() {
        // A duration of zero or less leaves the bar unchanged. With position 30000 ms and duration
        // 120000 ms, 3000000 / 120000 gives progress 25.
        long duration = service.getCurrentDuration();
        if (duration > 0) {
            int progress = (int) ((service.getCurrentPosition() * 100) / duration);
            // The animated overload of setProgress exists only from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
        }
    }

    private void updateInterfaceForState(@NonNull PlaybackStateCompat newPlaybackState) {
        // Each allowed action is tested by its bit in the actions mask, and each button is enabled
        // only when its bit is set.
        if (playbackState == null || newPlaybackState != playbackState) {
            long playbackStateCompatActions = newPlaybackState.getActions();
            boolean isRewindAllowed =
                    (playbackStateCompatActions & PlaybackStateCompat.ACTION_REWIND) != 0;
            boolean isPlayAllowed =
                    (playbackStateCompatActions & PlaybackStateCompat.ACTION_PLAY) != 0;
            boolean isPauseAllowed =
                    (playbackStateCompatActions & PlaybackStateCompat.ACTION_PAUSE) != 0;
            skipBehindButton.setEnabled(isRewindAllowed);
            playButton.setEnabled(isPlayAllowed);
            pauseButton.setEnabled(isPauseAllowed);
            // Views swap only when the state value changes, so updates that change only actions or
            // position keep the current buttons, and states other than these four leave the views
            // as they were.
            if (playbackState == null || newPlaybackState.getState() != playbackState.getState()) {
                pendingInterfaceUpdate = null;
                switch (newPlaybackState.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING:
                        showPauseButton();
                        break;
                    case PlaybackStateCompat.STATE_STOPPED:
                    case PlaybackStateCompat.STATE_PAUSED:
                        showPlayButton();
                        break;
                    case PlaybackStateCompat.STATE_BUFFERING:
                        if (canShowBuffer) {
                            showBuffering();
                        } else {
                            // During a seek the spinner waits; a later state change clears it at
                            // the top of this block, so a stale spinner never appears.
                            pendingInterfaceUpdate = this::showBuffering;
                        }
                        break;
                }
            }
            playbackState = newPlaybackState;
        }
    }

    /**
     * Applied before any service connection, with play visible but disabled.
     */
    private void defaultInterface() {
        title.setSelected(true);
        skipBehindButton.setEnabled(false);
        pauseButton.setEnabled(false);
        playButton.setEnabled(false);
        showPlayButton();
    }

    /**
     * Makes player visible and updates progress.
     */
    private void show() {
        // Fragment.isVisible is true only when the fragment is added, not hidden and its view is
        // shown.
        if (!isVisible()) {
            rootView.setVisibility(View.VISIBLE);
        }
        if (!progressCheckerRunning) {
            // Run directly so progress updates at once; the run then posts the next tick.
            progressChecker.run();
            progressCheckerRunning = true;
        }
    }

    /**
     * Hides player and stops progress updates.
     */
    private void hide() {
        if (isVisible()) {
            rootView.setVisibility(View.GONE);
        }
        if (progressCheckerRunning) {
            progressHandler.removeCallbacks(progressChecker);
            progressCheckerRunning = false;
        }
    }

    /**
     * Shows the pause button and hides the play button and buffering spinner.
     */
    private void showPauseButton() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        buffering.setVisibility(View.GONE);
    }

    /**
     * Shows the play button and hides the pause button and buffering spinner.
     */
    private void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        buffering.setVisibility(View.GONE);
    }

    /**
     * Shows the buffering spinner and hides play and pause buttons.
     */
    private void showBuffering() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        buffering.setVisibility(View.VISIBLE);
    }

    // User interface

    /**
     * Gets the root view of this fragment.
     * @return the root view
     */
    public View getRootView() {
        // Like the other getters, returns null before onCreateView has run.
        return rootView;
    }

    /**
     * Gets the title text view.
     * @return the title text view
     */
    public TextView getTitle() {
        return title;
    }

    /**
     * Gets the image view to contain a cover or logo associated to the audio file.
     * @return the image view
     */
    public ImageView getImage() {
        return image;
    }

    /**
     * Gets the progress bar for the audio file.
     * @return the progress bar
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Gets the {@link ImageButton} to skip back.
     * @return the skip behind button
     */
    public ImageButton getSkipBehindButton() {
        return skipBehindButton;
    }

    /**
     * Gets the {@link ImageButton} to make the player play.
     * @return the play button
     */
    public ImageButton getPlayButton() {
        return playButton;
    }

    /**
     * Gets the {@link ImageButton} to pause the player.
     * @return the pause button
     */
    public ImageButton getPauseButton() {
        return pauseButton;
    }

    /**
     * Gets the {@link ProgressBar} to represent a buffering audio.
     * @return the buffering spinner
     */
    public ProgressBar getBufferingSpinner() {
        return buffering;
    }
}
