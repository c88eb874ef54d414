package com.altero.pugpigbolt.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.altero.pugpigaudio.service.ServiceNotificationDelegate;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * Supplies the audio player's notifications with the app's localised channel names, its
 * notification icon and, for tracks without an image, the app icon.
 */
public class BoltAudioNotificationDelegate implements ServiceNotificationDelegate {

    private final Context context;

    /**
     * Created at start-up before the log, the user defaults and the bundle exist, so it keeps
     * the context only; everything else is looked up when a notification asks for it.
     */
    public BoltAudioNotificationDelegate(final Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public String getAudioPlayerChannelName() {
        return StringUtils.getLocalisableString(R.string.audio_notification_channel_player);
    }

    @NonNull
    @Override
    public String getDownloaderChannelName() {
        return StringUtils.getLocalisableString(R.string.audio_notification_channel_downloads);
    }

    @Override
    public Bitmap getFallbackImage() {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // The icon may be any drawable, such as an adaptive icon, so it is drawn into a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
                Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.notification_icon;
    }
}
