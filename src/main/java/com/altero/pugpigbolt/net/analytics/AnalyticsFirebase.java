/*
 * Sends analytics events and screen views to Firebase Analytics, and turns incoming Firebase Cloud
 * Messaging messages into local notifications. sendEvent and setScreen each fill a string map in a
 * fixed order: their own fields, then custom-analytics entries from the signed-in user's info,
 * then the caller's dimensions. Each stage stops adding once the map holds 25 entries, and
 * buildEventBundle copies the map into the Bundle given to logEvent. Keys pass through escapedKey
 * and values through escapedValue. For push, onMessageReceived merges the notification and data
 * payloads, and sendNotification shows a notification that opens LauncherActivity with any deep
 * link as its data.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.ui.LauncherActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsFirebase implements Analytics, Push
{
    /**
     * One instance per object, taken from the application context when the object is built.
     */
    private final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.getContext());

    public AnalyticsFirebase()
    {

    }

    /**
     * The config is not read, so this builds the same object as the no-arg constructor.
     */
    public AnalyticsFirebase(final JSONObject config)
    {
        this();
    }

    @Override
    public void setEnabled(boolean mustEnable)
    {

    }

    @Override
    public void sendEvent(final String type, final String category, final AnalyticsParam event, final Map<String, String> params)
    {
        Map<String, String> allPrams = new HashMap<>();

        // Audio play and pause labels keep their last 40 characters; all other labels keep their
        // first 100. For example, a 60-character label on a BoltAudioPlay event keeps characters
        // 20 to 59.
        if (event != null && !TextUtils.isEmpty(event.value))
            allPrams.put("KGLabel", escapedValue(event.value, type.equals("BoltAudioPlay") || type.equals("BoltAudioPause")));

        if (!TextUtils.isEmpty(category))
            allPrams.put("category", escapedValue(category, false));

        // User info goes in before the caller's dimensions, so once 25 entries are reached, later
        // dimensions are dropped. A dimension whose escaped key matches a user-info key overwrites
        // that value.
        addUserInfo(allPrams);
        addDimensions(allPrams, params);

        Bundle bundle = buildEventBundle(allPrams);

        // The event name follows the same key rules as parameters, so "pugpigOpen" is logged as
        // "KGOpen".
        firebaseAnalytics.logEvent(escapedKey(type), bundle);
    }

    @Override
    public void setScreen(final Activity activity, final String screen, final Map<String, String> params)
    {
        Map<String, String> allPrams = new HashMap<>();

        String screenName = escapedValue(screen, false);

        // Screen name and screen class both get the same screen string, cut to 100 characters.
        allPrams.put(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        allPrams.put(FirebaseAnalytics.Param.SCREEN_CLASS, screenName);

        addUserInfo(allPrams);
        addDimensions(allPrams, params);

        Bundle bundle = buildEventBundle(allPrams);

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void onNewToken(String token)
    {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        App.getLog().i("KGFirebaseMessagingService: From: %s", remoteMessage.getFrom());

        // Check if message contains a notification payload.
        String title = null;
        String body = null;
        Uri deepLink = null;

        // Set a notification (for in-app display) only if there's a notification frame

        if (remoteMessage.getNotification() != null)
        {
            // Notification-payload values are read first, so a title or body in the data payload
            // replaces them.
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        // Check if message contains a data payload.

        if (remoteMessage.getData().size() > 0)
        {
            Map<String, String> data = remoteMessage.getData();
            App.getLog().i("KGFirebaseMessagingService: Message data payload: %s", data);

            if (data.get("title") != null)
                title = data.get("title");

            if (data.get("body") != null)
                body = data.get("body");

            // A deep link can only come from the data payload; the notification payload has none.
            String deepLinkStr = data.get("deepLink");

            if (deepLinkStr != null)
                deepLink = Uri.parse(deepLinkStr);
        }

        // Compulsory fields are title and body

        if (title != null && body != null)
            sendNotification(title, body, deepLink);
    }

    @Override
    public Uri getDeeplinkfromBundle(Bundle extras)
    {
        // Returns null when extras is null or has no "deepLink" string.
        String dlStr;
        Uri deepLink = null;

        if (extras != null)
        {
            if ((dlStr = extras.getString("deepLink")) != null)
                deepLink = Uri.parse(dlStr);
        }
        return deepLink;
    }

    private void sendNotification(String title, String body, Uri deepLink)
    {
        App.getLog().i("Firebase custom notification: %s %s ; %s", title, body, deepLink);

        // The deep link travels as the intent's data, and FLAG_ACTIVITY_CLEAR_TOP reuses an
        // existing LauncherActivity by clearing the activities above it.
        Intent intent = new Intent(App.getContext(), LauncherActivity.class);

        if (deepLink != null)
            intent.setData(deepLink);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE prevents whoever fires the PendingIntent from changing it, and newer
        // Android versions require a mutability flag. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Every push uses the same notification id, 101.
        AppUtils.showNotification(App.getContext(), 101, title, body, null, pendingIntent);
    }

    /**
     * Null values are skipped and are not counted. Copying stops after 25 strings are written.
     * Because the source is a HashMap, which entries make it in is not in a defined order.
     */
    private Bundle buildEventBundle(final Map<String, String> params)
    {
        Bundle bundle = new Bundle();

        int count = 0;

        for (String key : params.keySet())
        {
            String value = params.get(key);
            if (value == null)
                continue;

            bundle.putString(key, value);

            if (++count == MAX_PARAM_SIZE)
                break;
        }

        return bundle;
    }

    /**
     * A key that escapes to an empty string is skipped. For example, "--" becomes two underscores,
     * and both are dropped because they lead.
     */
    private void addDimensions(final Map<String, String> allParams, final Map<String, String> params)
    {
        for (String key : params.keySet())
        {
            if (allParams.size() >= MAX_PARAM_SIZE)
                break;

            String googleKey = escapedKey(key);
            String value = params.get(key);

            if (googleKey.isEmpty() || value == null)
                continue;

            allParams.put(googleKey, escapedValue(value, false));
        }
    }

    /**
     * Only keys under the custom_analytics URL prefix are copied, and escapedKey renames them to
     * "KGU_…". A null userInfo adds nothing.
     */
    private void addUserInfo(final Map<String, String> allParams)
    {
        Map<String, String> userInfo = App.getAuth().userInfo();

        if (userInfo == null)
            return;

        for (String key : userInfo.keySet())
        {
            if (allParams.size() >= MAX_PARAM_SIZE)
                return;

            if (key.startsWith("http://schema.pugpig.com/custom_analytics/"))
            {
                String googleKey = escapedKey(key);
                String value = userInfo.get(key);

                if (googleKey.isEmpty() || value == null)
                    continue;

                allParams.put(googleKey, escapedValue(value, false));
            }
        }
    }

    // Max lenth of a param/dimension key name
    private static final int MAX_KEY_LENGTH = 40;

    // Max lenth of a param/dimension value
    private static final int MAX_VALUE_LENGTH = 100;

    // Max number of params
    private static final int MAX_PARAM_SIZE = 25;

    private static String escapedKey(final String key)
    {
        String escaped = key;

        if (!escaped.startsWith("google_") && !escaped.startsWith("ga_") && !escaped.startsWith("firebase"))
        {
            if (escaped.startsWith("http://schema.pugpig.com/custom_analytics/"))
            {
                escaped = "KGU_" + escaped.substring("http://schema.pugpig.com/custom_analytics/".length());
            }
            else if (escaped.startsWith("http://schema.pugpig.com/custom_tags/"))
            {
                escaped = "KGT_" + escaped.substring("http://schema.pugpig.com/custom_tags/".length());
            }
            else if (escaped.startsWith("pugpig"))
            {
                escaped = "KG" + escaped.substring("pugpig".length());
            }

            StringBuilder modified = new StringBuilder(escaped.length());

            for (int i = 0; i < escaped.length(); i++)
            {
                char c = escaped.charAt(i);
                if (!Character.isLetterOrDigit(c))
                    c = '_';

                // Disallow '_' at the start of the name
                if (c != '_' || modified.length() > 0)
                    modified.append(c);
            }

            escaped = modified.toString();

            // Truncation happens after the character replacement, so the limit applies to the
            // final name.
            if (escaped.length() > MAX_KEY_LENGTH)
                escaped = escaped.substring(0, MAX_KEY_LENGTH);
        }

        return escaped;
    }

    /**
     * Without the flag, a 150-character value is cut to its first 100 characters. With the flag, a
     * 50-character value keeps its last 40 characters, 10 to 49, because that branch uses the
     * 40-character key limit.
     */
    private static String escapedValue(final String value, boolean forceEndSubstring)
    {
        // Keep the last part of the value when requested

        if (forceEndSubstring)
        {
            if (value.length() > MAX_KEY_LENGTH)
                return value.substring(value.length() - MAX_KEY_LENGTH);
            else
                return value;
        }
        else
        {
            return value.length() > MAX_VALUE_LENGTH ? value.substring(0, MAX_VALUE_LENGTH) : value;
        }
    }
}
