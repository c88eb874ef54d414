/*
 * Static helpers for launcher icons, notifications and the build type. Icon switching treats each
 * icon name as an activity component. getAllIconNames lists the default "appicon" plus the names
 * in the semicolon-separated custom_icons resource, getAppComponentName maps a name to its
 * component, and setApplicationIcon enables one component and disables the others.
 * showNotification builds and posts a notification using the cached application icon and the theme
 * colour.
 */
package com.altero.pugpigbolt.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppUtils {
    public static final String DEFAULT_ICON_NAME = "appicon";

    /**
     * Caches the application's icon resource id; it is filled on the first lookup that has a
     * context.
     */
    private static Integer applicationIcon = null;

    private static int applicationIcon(Context context) {
        if (applicationIcon == null) {
            // Without a context the fallback id is returned but not cached, so a later call with a
            // context still looks up the real icon.
            if (context == null) { return R.mipmap.appicon; }

            try {
                applicationIcon = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).icon;
            } catch (PackageManager.NameNotFoundException e) {
                // Falls back to the bundled icon and caches it, so the failing lookup is not
                // retried.
                applicationIcon = R.mipmap.appicon;
            }
        }
        return applicationIcon;
    }

    public static Drawable getIconFromAppActivity(final String name) {
        Context context = App.getContext();
        Drawable drawable = null;
        try {
            PackageManager manager = context.getPackageManager();
            ComponentName component = getAppComponentName(name);
            drawable = AppCompatResources.getDrawable(context,
                    manager.getActivityInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS).icon);
        } catch (PackageManager.NameNotFoundException e) {
            // drawable stays null, so the caller gets null for a component that is not found.
            App.getLog().w("Failed to get icon, %s not found.", e.getLocalizedMessage());
        }
        return drawable;
    }

    public static void setApplicationIcon(String name, String readableName, Context context) {
        List<String> icons = getAllIconNames();

        // An unknown name returns before the loop, so every component keeps its current state.
        if (!icons.contains(name)) {
            return;
        }

        // Only the component matching name ends up enabled. DONT_KILL_APP asks the system not to
        // stop the app while the components change.
        for (String icon : icons) {
            App.getContext().getPackageManager().setComponentEnabledSetting(getAppComponentName(icon),
                                                                            icon.equals(name) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                                                            PackageManager.DONT_KILL_APP);
        }

        // With no readable name, analytics and the toast are skipped, but the icon switch above
        // has already happened.
        if (!TextUtils.isEmpty(readableName)) {
            App.getAnalytics().trackIconChanged(readableName);
            if (context != null) {
                Toast.makeText(context, StringUtils.getLocalisableString(R.string.custom_icon_changed_message, readableName), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    public static List<String> getTagsForIcon(String iconName) {
        List<String> tags = new ArrayList<>();
        // Looks up a string resource named custom_icon_<iconName>_tags. For example, "news;sport"
        // gives ["news", "sport"], and a missing or empty string gives an empty list.
        String tagsString = StringUtils.getNamedString(String.format("custom_icon_%s_tags", iconName));
        if (!TextUtils.isEmpty(tagsString)) {
            tags = Arrays.asList(tagsString.split(";"));
        }
        return tags;
    }

    public static ArrayList<String> getAllIconNames() {
        // The default icon always comes first, followed by the custom names in resource order.
        ArrayList<String> icons = new ArrayList<>(Collections.singleton(DEFAULT_ICON_NAME));
        icons.addAll(getCustomIconNames());
        return icons;
    }

    private static List<String> getCustomIconNames() {
        List<String> icons = new ArrayList<>();
        String customIcons = App.getContext().getString(R.string.custom_icons);
        if (!TextUtils.isEmpty(customIcons)){
            // Arrays.asList gives a fixed-size list; its only caller, getAllIconNames, copies it
            // with addAll.
            icons = Arrays.asList(customIcons.split(";"));
        }
        return icons;
    }

    /**
     * Each icon name maps to the activity class com.altero.pugpigbolt.app.<name> in the
     * package given by app_id.
     */
    public static ComponentName getAppComponentName(String name) {
        return new ComponentName(App.getContext().getString(R.string.app_id),
                                 String.format("com.altero.pugpigbolt.app.%s", name));
    }

    public static void showNotification(Context context, int id, String title, String text, String bigText, PendingIntent pendingIntent) {
        if (null != context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Below Android O no channel is created, so the builder receives this empty id.
            String channelId = "";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
                channelId = context.getString(R.string.notification_channel_id);
                // Recreating a channel that already exists with the same id does not add a
                // duplicate, so this can run for every notification.
                manager.createNotificationChannel(new NotificationChannel(channelId, StringUtils.getLocalisableString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            // The large icon is decoded from the cached application icon id.
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), applicationIcon(context));

            builder
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(largeIcon)
                    .setColor(App.getTheme().getContent_backgroundColour())
                    .setCategory(Notification.CATEGORY_MESSAGE);

            // The expanded text style is added only when the long text is non-empty.
            if (bigText != null && !bigText.isEmpty()) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
            }

            if (pendingIntent != null) {
                // With a pending intent, a tap opens it and removes the notification; without one,
                // the notification stays until the user dismisses it.
                builder.setAutoCancel(true)
                       .setContentIntent(pendingIntent);
            }

            if (manager != null) {
                // Posting again with the same id replaces the earlier notification that has that
                // id.
                manager.notify(id, builder.build());
            } else {
                App.getLog().w("Could not raise notification: %s", title);
            }
        }
    }

    public static boolean isDebugMode() {
        // True only when the app_build_type resource is exactly "debug".
        return "debug".equals(App.getContext().getString(R.string.app_build_type));
    }
}
