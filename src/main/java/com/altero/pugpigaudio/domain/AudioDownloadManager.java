package com.altero.pugpigaudio.domain;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.ServiceNotificationDelegate;

import java.io.IOException;
import java.util.List;

/**
 * Downloads tracks into {@link AudioPlayerCache} for offline playback, one download per source
 * uri, and shows their progress in a notification on the downloader channel.
 */
public class AudioDownloadManager {

    private static final String CHANNEL_ID = "pugpig_audio_downloads";
    private static final int NOTIFICATION_ID = 0x41444C;

    private static DownloadManager downloadManager;

    /**
     * Creates the download manager over the cache, which must be initialised first. Like the
     * cache, it reads nothing but the context, and later calls keep the first manager.
     */
    public static void initialise() {
        if (downloadManager != null) {
            return;
        }
        final Context context = PugpigAudioPlayer.getContext();
        downloadManager = new DownloadManager(context,
                AudioPlayerCache.getDatabaseProvider(),
                AudioPlayerCache.getCache(),
                AudioPlayerCache.getUpstreamDataSourceFactory(context),
                Runnable::run);
        // A new manager holds its downloads paused; with no download service to resume them,
        // they run whenever the process does (and the network is there).
        downloadManager.resumeDownloads();
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(@NonNull DownloadManager manager, @NonNull Download download, @Nullable Exception finalException) {
                updateNotification(context);
            }

            @Override
            public void onDownloadRemoved(@NonNull DownloadManager manager, @NonNull Download download) {
                updateNotification(context);
            }
        });
    }

    public static void download(final AudioItem item) {
        downloadManager.addDownload(new DownloadRequest.Builder(key(item), item.getSourceUri()).build());
    }

    public static void remove(final AudioItem item) {
        downloadManager.removeDownload(key(item));
    }

    public static boolean isDownloaded(final AudioItem item) {
        try {
            Download download = downloadManager.getDownloadIndex().getDownload(key(item));
            return download != null && download.state == Download.STATE_COMPLETED;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True from the time a download is asked for until it completes, fails or is removed.
     */
    public static boolean isDownloading(final AudioItem item) {
        for (Download download : downloadManager.getCurrentDownloads()) {
            if (download.request.id.equals(key(item)) && download.state != Download.STATE_REMOVING) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listener hears every change of every download, on the main thread.
     */
    public static void addListener(final DownloadManager.Listener listener) {
        downloadManager.addListener(listener);
    }

    public static void removeListener(final DownloadManager.Listener listener) {
        downloadManager.removeListener(listener);
    }

    private static String key(final AudioItem item) {
        return item.getSourceUri().toString();
    }

    /**
     * Shows the progress of the downloads under way, and takes the notification away when none
     * is left.
     */
    private static void updateNotification(final Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        List<Download> downloads = downloadManager.getCurrentDownloads();
        if (downloads.isEmpty()) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        ServiceNotificationDelegate delegate = PugpigAudioPlayer.getServiceNotificationDelegate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, delegate.getDownloaderChannelName(), NotificationManager.IMPORTANCE_LOW));
        }
        notificationManager.notify(NOTIFICATION_ID, new DownloadNotificationHelper(context, CHANNEL_ID)
                .buildProgressNotification(context, delegate.getSmallIcon(), null, null, downloads));
    }
}
