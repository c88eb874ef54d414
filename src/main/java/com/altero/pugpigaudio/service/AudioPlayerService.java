package com.altero.pugpigaudio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.altero.pugpigaudio.analytics.AudioPlayerAnalytics;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.util.MediaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the queue of {@link AudioItem}s. The first item of the queue is the current one, the
 * rest play after it in order; an item that is left, by skipping or by playing to its end, goes
 * to the front of the history. Queue and history belong to the process, so they outlive a
 * service that is unbound and destroyed; a running service plays the current item with ExoPlayer
 * and publishes it through its {@link MediaSessionCompat}: the current item as metadata, the
 * items after it as the session's queue. Players bind to it; it is started, and in the
 * foreground with its notification, while it plays.
 */
public class AudioPlayerService extends Service {

    private static final String TAG = "AudioPlayerService";

    private static final String ACTION_PLAY = "com.altero.pugpigaudio.action.PLAY";
    private static final String ACTION_PAUSE = "com.altero.pugpigaudio.action.PAUSE";
    private static final String ACTION_NEXT = "com.altero.pugpigaudio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.altero.pugpigaudio.action.PREVIOUS";

    private static final String CHANNEL_ID = "pugpig_audio_player";
    private static final int NOTIFICATION_ID = 0x415544;

    /**
     * How far rewind and fast forward move, in milliseconds.
     */
    private static final long SKIP_INTERVAL_MS = 15000;

    private static final List<AudioItem> queue = new ArrayList<>();
    private static final List<AudioItem> history = new ArrayList<>();
    private static float playbackRate = 1f;
    /**
     * The running service, told of the queue changes that addTracks makes.
     */
    private static AudioPlayerService instance;

    private final Binder binder = new Binder();
    private SimpleExoPlayer player;
    private MediaSessionCompat mediaSession;
    private PendingIntent contentIntent;
    // The item that the player holds, and whether it has played yet
    private AudioItem loadedItem;
    private boolean startedPlaying = false;
    private boolean notificationShown = false;
    // Id and duration of the metadata last published, so it is published again only on a change
    private String metadataKey;

    /**
     * Adds tracks to the queue.
     * @param context  the context that starts the service when the tracks are to play now
     * @param items    the tracks, in the order they are to play
     * @param playNext true to put them right after the current track, false to put them at the end
     * @param playNow  true to put them first and play them at once; the current track goes to the
     *                 history
     */
    public static void addTracks(final Context context,
                                 final List<AudioItem> items,
                                 final boolean playNext,
                                 final boolean playNow) {
        if (items.isEmpty()) {
            return;
        }
        insert(items, playNext, playNow);
        if (instance != null) {
            instance.onQueueChanged();
        }
        if (playNow) {
            Util.startForegroundService(context,
                    new Intent(context, AudioPlayerService.class).setAction(ACTION_PLAY));
        }
    }

    private static void insert(final List<AudioItem> items, final boolean playNext, final boolean playNow) {
        if (playNow) {
            moveCurrentToHistory();
            queue.addAll(0, items);
        } else if (playNext && !queue.isEmpty()) {
            queue.addAll(1, items);
        } else {
            // Into an empty queue, the first track becomes the current one without playing.
            queue.addAll(items);
        }
    }

    private static void moveCurrentToHistory() {
        if (!queue.isEmpty()) {
            history.add(0, queue.remove(0));
        }
    }

    private static AudioPlayerAnalytics analytics() {
        return PugpigAudioPlayer.getAnalyticsManager();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new SimpleExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(AudioPlayerCache.getDataSourceFactory(this)))
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.CONTENT_TYPE_SPEECH)
                        .build(), true)
                .setHandleAudioBecomingNoisy(true)
                .build();
        player.setPlaybackParameters(new PlaybackParameters(playbackRate));
        player.addListener(playerListener);

        contentIntent = PugpigAudioPlayer.getUIEventListener().getAudioNotificationPendingIntent();
        mediaSession = new MediaSessionCompat(this, TAG);
        mediaSession.setCallback(sessionCallback);
        mediaSession.setSessionActivity(contentIntent);
        mediaSession.setActive(true);

        instance = this;
        loadCurrentItem();
        publishQueue();
        updateSession();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Every start comes through startForegroundService, so the service goes to the foreground at
     * once; once the action is done it stays there only while it plays, and stops when there is
     * nothing left to play.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification());
        notificationShown = true;
        String action = (intent != null) ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_NEXT.equals(action)) {
            skipToNext();
        } else if (ACTION_PREVIOUS.equals(action)) {
            skipToPrevious();
        }
        updateNotification();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        player.release();
        mediaSession.release();
        super.onDestroy();
    }

    // Current state

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public AudioItem getCurrentAudioItem() {
        return queue.isEmpty() ? null : queue.get(0);
    }

    /**
     * @return the position in the current track, in milliseconds
     */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * @return the duration of the current track in milliseconds: the player's once it knows it,
     * else the item's own, else 0
     */
    public long getCurrentDuration() {
        long duration = player.getDuration();
        if (duration != C.TIME_UNSET) {
            return duration;
        }
        AudioItem current = getCurrentAudioItem();
        if (current != null && current.getDuration() != AudioItem.NO_DURATION) {
            return TimeUnit.SECONDS.toMillis(current.getDuration());
        }
        return 0;
    }

    /**
     * @return the tracks after the current one, in the order they will play
     */
    public List<AudioItem> getQueuedItems() {
        return queue.isEmpty() ? new ArrayList<>() : new ArrayList<>(queue.subList(1, queue.size()));
    }

    /**
     * @return the tracks played before the current one, the most recent first
     */
    public List<AudioItem> getHistory() {
        return new ArrayList<>(history);
    }

    public float getPlaybackRate() {
        return playbackRate;
    }

    // Changes from the player's interface

    /**
     * Sets the speed of playback, kept for every later track too.
     */
    public void setPlaybackRate(final float rate) {
        playbackRate = rate;
        player.setPlaybackParameters(new PlaybackParameters(rate));
        updateSession();
    }

    /**
     * Removes a queued track or a track of the history. The current track is not removed.
     */
    public void remove(final AudioItem item) {
        if (queue.indexOf(item) > 0) {
            queue.remove(item);
        } else {
            history.remove(item);
        }
        onQueueChanged();
    }

    /**
     * Moves a queued track; positions count the tracks after the current one from 0.
     */
    public void moveQueuedItem(final int from, final int to) {
        queue.add(to + 1, queue.remove(from + 1));
        onQueueChanged();
    }

    /**
     * Removes every track after the current one.
     */
    public void clearQueue() {
        if (queue.size() > 1) {
            queue.subList(1, queue.size()).clear();
        }
        analytics().trackAudioClear();
        onQueueChanged();
    }

    /**
     * Plays a track selected in the queue or the history now, as addTracks does; with keepQueue
     * false the queue is cleared first.
     */
    public void playItem(final AudioItem item, final boolean keepQueue) {
        if (queue.indexOf(item) > 0) {
            queue.remove(item);
        } else {
            history.remove(item);
        }
        if (!keepQueue) {
            clearQueue();
        }
        insert(Collections.singletonList(item), true, true);
        onQueueChanged();
        play();
    }

    // Playback, for the media session's controllers and the bound players

    public void play() {
        AudioItem current = getCurrentAudioItem();
        if (current == null) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0);
        }
        player.play();
        analytics().trackAudioPlay(current, player.getCurrentPosition(), getCurrentDuration());
    }

    public void pause() {
        AudioItem current = getCurrentAudioItem();
        if (current == null) {
            return;
        }
        player.pause();
        analytics().trackAudioPause(current, player.getCurrentPosition(), getCurrentDuration());
    }

    public void rewind() {
        seekBy(-SKIP_INTERVAL_MS);
    }

    public void fastForward() {
        seekBy(SKIP_INTERVAL_MS);
    }

    public void seekTo(final long position) {
        player.seekTo(position);
        updateSession();
    }

    private void seekBy(final long offset) {
        long position = Math.max(0, player.getCurrentPosition() + offset);
        long duration = player.getDuration();
        player.seekTo(duration != C.TIME_UNSET ? Math.min(position, duration) : position);
        updateSession();
    }

    public void skipToNext() {
        AudioItem current = getCurrentAudioItem();
        if (queue.size() < 2) {
            return;
        }
        analytics().trackAudioSkipNext(current, player.getCurrentPosition(), getCurrentDuration());
        moveCurrentToHistory();
        onQueueChanged();
    }

    /**
     * Goes back to the last track of the history, or to the start of the current track when the
     * history is empty.
     */
    public void skipToPrevious() {
        AudioItem current = getCurrentAudioItem();
        if (current == null) {
            return;
        }
        if (history.isEmpty()) {
            player.seekTo(0);
            updateSession();
            return;
        }
        analytics().trackAudioSkipPrevious(current, player.getCurrentPosition(), getCurrentDuration());
        queue.add(0, history.remove(0));
        onQueueChanged();
    }

    private void onTrackComplete() {
        AudioItem finished = getCurrentAudioItem();
        if (finished == null) {
            return;
        }
        analytics().trackAudioTrackComplete(finished, getCurrentDuration());
        // The player still wants to play, so the next track, if any, starts at once.
        moveCurrentToHistory();
        onQueueChanged();
    }

    /**
     * Loads a new current track into the player, then publishes queue, state and notification.
     */
    private void onQueueChanged() {
        if (loadedItem != getCurrentAudioItem()) {
            loadCurrentItem();
        }
        publishQueue();
        updateSession();
        updateNotification();
    }

    private void loadCurrentItem() {
        loadedItem = getCurrentAudioItem();
        startedPlaying = false;
        if (loadedItem == null) {
            player.stop();
            player.clearMediaItems();
            player.setPlayWhenReady(false);
        } else {
            player.setMediaItem(MediaItem.fromUri(loadedItem.getSourceUri()));
            player.prepare();
        }
    }

    // Media session

    private void publishQueue() {
        List<MediaSessionCompat.QueueItem> items = new ArrayList<>();
        for (int i = 1; i < queue.size(); i++) {
            items.add(new MediaSessionCompat.QueueItem(MediaUtil.buildItemDescription(queue.get(i), player), i));
        }
        mediaSession.setQueue(items);
    }

    private void updateSession() {
        AudioItem current = getCurrentAudioItem();
        long actions = 0;
        int state = PlaybackStateCompat.STATE_NONE;
        if (current != null) {
            actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_REWIND
                    | PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            if (queue.size() > 1) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            }
            state = getPlaybackState();
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, player.getCurrentPosition(), playbackRate)
                .build());

        String key = (current != null) ? current.getId() + ":" + getCurrentDuration() : null;
        if (!TextUtils.equals(key, metadataKey)) {
            metadataKey = key;
            mediaSession.setMetadata((current != null) ? buildMetadata(current) : null);
        }
    }

    private int getPlaybackState() {
        if (!player.getPlayWhenReady()) {
            return PlaybackStateCompat.STATE_PAUSED;
        }
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case Player.STATE_READY:
                return PlaybackStateCompat.STATE_PLAYING;
            default:
                return PlaybackStateCompat.STATE_PAUSED;
        }
    }

    private MediaMetadataCompat buildMetadata(final AudioItem item) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, item.getSourceUri().toString())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getSubtitle())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getCurrentDuration())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, item.getImage())
                .build();
    }

    // Notification

    /**
     * In the foreground while playing; once playback has been started, a paused track keeps its
     * notification outside the foreground. With nothing left to play the service stops.
     */
    private void updateNotification() {
        if (getCurrentAudioItem() == null) {
            stopForeground(true);
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            notificationShown = false;
            stopSelf();
        } else if (player.getPlayWhenReady()) {
            startForeground(NOTIFICATION_ID, buildNotification());
            notificationShown = true;
        } else if (notificationShown) {
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification());
        }
    }

    private Notification buildNotification() {
        ServiceNotificationDelegate delegate = PugpigAudioPlayer.getServiceNotificationDelegate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, delegate.getAudioPlayerChannelName(), NotificationManager.IMPORTANCE_LOW));
        }
        boolean playing = player.getPlayWhenReady();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(delegate.getSmallIcon())
                .setContentIntent(contentIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .addAction(android.R.drawable.ic_media_previous, getNamedString("audio_notification_previous"),
                        getServiceIntent(ACTION_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getNamedString(playing ? "audio_notification_pause" : "audio_notification_play"),
                        getServiceIntent(playing ? ACTION_PAUSE : ACTION_PLAY))
                .addAction(android.R.drawable.ic_media_next, getNamedString("audio_notification_next"),
                        getServiceIntent(ACTION_NEXT))
                .setStyle(new MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
        AudioItem current = getCurrentAudioItem();
        if (current != null) {
            builder.setContentTitle(current.getTitle())
                    .setContentText(current.getSubtitle())
                    .setLargeIcon((current.getImage() != null) ? current.getImage() : delegate.getFallbackImage());
        }
        return builder.build();
    }

    private PendingIntent getServiceIntent(final String action) {
        Intent intent = new Intent(this, AudioPlayerService.class).setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? PendingIntent.getForegroundService(this, 0, intent, flags)
                : PendingIntent.getService(this, 0, intent, flags);
    }

    /**
     * Strings are looked up by name in the host app's resources, as the library's layouts are.
     */
    private String getNamedString(final String name) {
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return (id != 0) ? getString(id) : null;
    }

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_ENDED) {
                onTrackComplete();
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            AudioItem current = getCurrentAudioItem();
            if (isPlaying && !startedPlaying && current != null) {
                startedPlaying = true;
                analytics().trackAudioStartedPlaying(current, player.getCurrentPosition(), getCurrentDuration());
            }
        }

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException error) {
            // The track stays current and paused; play prepares it again.
            Log.e(TAG, "Playback error", error);
            player.pause();
        }

        @Override
        public void onEvents(@NonNull Player eventPlayer, Player.Events events) {
            if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED,
                    Player.EVENT_IS_PLAYING_CHANGED, Player.EVENT_TIMELINE_CHANGED)) {
                updateSession();
                updateNotification();
            }
        }
    };

    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            play();
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onRewind() {
            rewind();
        }

        @Override
        public void onFastForward() {
            fastForward();
        }

        @Override
        public void onSkipToNext() {
            skipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            skipToPrevious();
        }

        @Override
        public void onSeekTo(long position) {
            seekTo(position);
        }
    };

    /**
     * Hands the running service to the players that bind to it.
     */
    public class Binder extends android.os.Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }
}
