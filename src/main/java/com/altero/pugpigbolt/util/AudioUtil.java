/*
 * Turns a JSON audio request tied to a story into audio items and dispatches them.
 * handleAudioPayload reads the "action" field. It either shows an action bottom sheet, or passes
 * the items to the player service with a pair of flags chosen per action and then logs analytics.
 * Both paths build their items through initAudioItems, which yields at most one item.
 * openAudioPlayer is a separate entry point that hands the opening of the player to the audio
 * library's UI listener.
 */
package com.altero.pugpigbolt.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class AudioUtil {

    public static void handleAudioPayload(FragmentActivity activity, Story story, JSONObject payload) {
        String action = payload.optString("action");

        // A missing or empty action falls back to the action sheet, so a payload carrying only a
        // url still lets the user choose what to do with it.
        if (TextUtils.isEmpty(action) || action.equals("openActions")) {
            showAudioActionBottomSheet(activity, payload, story);
            return;
        }

        // The items are built before the switch, so an unrecognised action still parses the
        // payload but then returns without queueing or analytics. An absent url gives an empty
        // list, which is passed on as it is.
        ArrayList<AudioItem> items = initAudioItems(payload, story);

        switch (action) {
            case "playNow":
                AudioPlayerService.addTracks(activity, items, true, true);
                break;
            case "playNext":
                AudioPlayerService.addTracks(activity, items, true, false);
                break;
            case "addToQueue":
                AudioPlayerService.addTracks(activity, items, false, false);
                break;
            default:
                return;
        }

        // This runs after the switch for every recognised action. It sends one analytics event
        // per item and none when the item list is empty.
        for (AudioItem item : items) {
            App.getAnalytics().trackAudioAddToQueue(item);
        }
    }

    public static void openAudioPlayer(Context context) {
        PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(context);
    }

    private static void showAudioActionBottomSheet(FragmentActivity activity, JSONObject payload, Story story) {
        ArrayList<AudioItem> items = initAudioItems(payload, story);
        AudioActionsBottomSheet sheet = new AudioActionsBottomSheet(items);
        sheet.show(activity.getSupportFragmentManager(), "");
    }

    private static ArrayList<AudioItem> initAudioItems(JSONObject payload, Story story) {
        // Without a url there is nothing to play, so the result is an empty list rather than an
        // item with no source.
        String path = payload.optString("url");
        if (TextUtils.isEmpty(path)) {
            return new ArrayList<>();
        }

        JSONObject extras = new JSONObject();

        Iterator<String> it = payload.keys();
        while (it.hasNext()) {
            String param = it.next();
            // The keys url, action, index and story are dropped. Every other key is copied as its
            // string form, so a numeric field such as 3 is stored as "3".
            switch (param) {
                case "url":
                case "action":
                case "index":
                case "story":
                    break;
                case "image":
                    JSONObject image = payload.optJSONObject(param);
                    // When image is an object, its data field is stored under encoded_image;
                    // optString gives an empty string when data is absent.
                    String data = image != null ? image.optString("data") : null;
                    if (data != null) {
                        JSONUtils.put(extras, "encoded_image", data);
                    }
                    break;
                default:
                    JSONUtils.put(extras, param, payload.optString(param));
            }
        }

        // This is put after the loop, so the payload's name replaces any title key copied above.
        JSONUtils.put(extras, "title", payload.optString("name"));
        // The key is the analytics dimension's enum name; without a story the edition value is an
        // empty string.
        JSONUtils.put(extras, Analytics.Dimension.pugpigEditionName.name(), story != null ? story.getFeedId() : "");
        return new ArrayList<>(Collections.singleton(new AudioItem(Uri.parse(path), extras)));
    }
}
