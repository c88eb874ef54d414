/*
 * Holds the audio player's process-wide settings in static fields: the context source, application
 * id, analytics sink, UI callbacks and notification delegate. Analytics, UI and notification hooks
 * start as do-nothing implementations, so their getters return a usable object before the host app
 * sets anything. setUp must run first, since getContext and getApplicationName call the context
 * delegate, which stays null until setUp stores it. setUp also starts the audio cache and download
 * manager, and populateViewWithMiniPlayer places the mini player fragment into a host layout.
 */
package com.altero.pugpigaudio.domain;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.analytics.AudioPlayerAnalytics;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.ServiceNotificationDelegate;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.adapter.AudioViewHolder;
import com.altero.pugpigaudio.ui.adapter.HistoryHeaderViewHolder;
import com.altero.pugpigaudio.ui.adapter.QueueHeaderViewHolder;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigaudio.util.RunnableWith;

public class PugpigAudioPlayer {
    /**
     * Replaced by setUp; it is public and static, so any code can read it without a getter.
     */
    public static String applicationId = "";
    /**
     * Null until setUp runs; the context is fetched through it on every call, never stored here.
     */
    private static ContextDelegate applicationContextDelegate;
    /**
     * Every tracking call is ignored until setAnalyticsManager installs a real one.
     */
    private static AudioPlayerAnalytics analyticsManager = new AudioPlayerAnalytics() {
        @Override
        public void trackAudioAddToQueue(AudioItem audioItem) {}

        @Override
        public void trackAudioClear() {}

        @Override
        public void trackAudioOfflineToggle(boolean enabled) {}

        @Override
        public void trackAudioPause(AudioItem audioItem, long timeElapsed, long timeEnd) {}

        @Override
        public void trackAudioPlay(AudioItem audioItem, long timeElapsed, long timeEnd) {}

        @Override
        public void trackAudioPlayerAppear(Activity activity) {}

        @Override
        public void trackAudioSkipNext(AudioItem audioItem, long timeElapsed, long timeEnd) {}

        @Override
        public void trackAudioSkipPrevious(AudioItem audioItem, long timeElapsed, long timeEnd) {}

        @Override
        public void trackAudioStartedPlaying(AudioItem audioItem, long timeElapsed, long timeEnd) {}

        @Override
        public void trackAudioTrackComplete(AudioItem audioItem, long timeEnd) {}
    };
    /**
     * Default used until setUIEventListener is called: getters return null and event hooks do
     * nothing.
     */
    private static UIEventListener uiEventListener = new UIEventListener() {
        @Override
        public void retrieveBitmapFromUri(String uriCacheKey, Size downloaderSize, RunnableWith<Bitmap> completion) {
            // The completion runs right away on the calling thread with null, so a caller waiting
            // for a bitmap is never left without an answer.
            completion.run(null);
        }

        @Override
        public PendingIntent getAudioNotificationPendingIntent() {
            return null;
        }

        @Override
        public AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText() {
            return null;
        }

        @Override
        public Drawable getFallbackAudioViewHolderImage() {
            return null;
        }

        @Override
        public Drawable getFallbackNowPlayingImage() {
            return null;
        }

        @Override
        public Drawable getFallbackNowPlayingMiniImage() {
            return null;
        }

        @Override
        public String getQueuedHeaderSubtitle(int queueSize, String totalDuration) {
            return null;
        }

        @Override
        public AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText() {
            return null;
        }

        @Override
        public void handleUrl(Context context, String url) {

        }

        @Override
        public void onActionsBottomSheetCreated(AudioActionsBottomSheet audioActionsBottomSheet) {

        }

        @Override
        public void onActionsPopupCreated(AudioActionsPopupWindow audioActionsPopupWindow) {

        }

        @Override
        public void onAudioPlayerCreated(AudioPlayerFragment audioPlayerFragment) {

        }

        @Override
        public void onEmptyQueueCreated(AudioItemAdapter.EmptyQueueHolder emptyQueueHolder) {

        }

        @Override
        public void onHistoryAudioCreated(AudioViewHolder audioViewHolder) {

        }

        @Override
        public void onHistoryHeaderCreated(HistoryHeaderViewHolder historyHeaderViewHolder) {

        }

        @Override
        public void onMiniAudioPlayerCreated(MiniAudioPlayerFragment miniAudioPlayerFragment) {

        }

        @Override
        public void onOpenAudioPlayer(Context context) {

        }

        @Override
        public void onPlaybackRateUpdated(MaterialButton playbackRateButton, float playbackRate) {

        }

        @Override
        public void onQueueHeaderCreated(QueueHeaderViewHolder queueHeaderViewHolder) {

        }

        @Override
        public void onQueuedAudioCreated(AudioViewHolder audioViewHolder) {

        }
    };
    /**
     * Only setUp replaces this default; there is no separate setter.
     */
    private static ServiceNotificationDelegate serviceNotificationDelegate = new ServiceNotificationDelegate() {
        @NonNull
        @Override
        public String getAudioPlayerChannelName() {
            return "";
        }

        @NonNull
        @Override
        public String getDownloaderChannelName() {
            return "";
        }

        @Override
        public Bitmap getFallbackImage() {
            return null;
        }

        @Override
        public int getSmallIcon() {
            // 0 here is an icon resource id of zero, not a real drawable.
            return 0;
        }
    };

    /**
     * The three fields are assigned before the cache and download manager start, so anything those
     * initialisers read through this class's getters is already set.
     */
    public static void setUp(final ContextDelegate applicationContextDelegate,
                             final String applicationId,
                             final ServiceNotificationDelegate serviceNotificationDelegate) {
        PugpigAudioPlayer.applicationContextDelegate = applicationContextDelegate;
        PugpigAudioPlayer.applicationId = applicationId;
        PugpigAudioPlayer.serviceNotificationDelegate = serviceNotificationDelegate;
        // Initialise Audio player cache
        AudioPlayerCache.initialise();
        // Initialise the Audio Download Manager
        AudioDownloadManager.initialise();
    }

    public static Context getContext() {
        return applicationContextDelegate.getContext();
    }

    public static String getApplicationName() {
        final Context context = applicationContextDelegate.getContext();
        // Null when the delegate currently has no context.
        if (context == null) return null;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label was given as plain text, so nonLocalizedLabel is used;
        // otherwise the resource gives the localised name.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static void populateViewWithMiniPlayer(final int containerId,
                                                  final FragmentManager fragmentManager) {
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        final MiniAudioPlayerFragment miniAudioPlayerFragment = new MiniAudioPlayerFragment();
        // replace removes whatever fragment the container holds, so repeated calls leave a single
        // mini player.
        fragmentTransaction.replace(containerId, miniAudioPlayerFragment);
        // Unlike commit, commitAllowingStateLoss does not throw after the activity has saved its
        // state, but the change can be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public static AudioPlayerAnalytics getAnalyticsManager() {
        return analyticsManager;
    }

    public static void setAnalyticsManager(AudioPlayerAnalytics analyticsManager) {
        PugpigAudioPlayer.analyticsManager = analyticsManager;
    }

    public static UIEventListener getUIEventListener() {
        return uiEventListener;
    }

    /**
     * The new listener is used by every later getUIEventListener call, including by parts already
     * running.
     */
    public static void setUIEventListener(UIEventListener uiEventListener) {
        PugpigAudioPlayer.uiEventListener = uiEventListener;
    }

    public static ServiceNotificationDelegate getServiceNotificationDelegate() {
        return serviceNotificationDelegate;
    }

    /**
     * Lets the host supply the current context on demand instead of this class keeping a Context
     * reference.
     */
    public interface ContextDelegate {
        Context getContext();
    }
}
