/*
 * Keeps the user's saved stories as a JSON array under "saved" in the inherited cache object. The
 * array is loaded from the text store at construction and written back by save after each add or
 * remove. Stories are matched by their "x-id" value and new saves go to the front. Each change
 * sends a SavedTimelineUpdated broadcast once the app is ready, and records an analytics event. On
 * load, each story's baseURL is rebuilt from its originalBaseURL through the URL rewriter.
 */
package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavedTimeline extends Timeline {

    public SavedTimeline(TextStore textStore, URLRewriter urlRewriter) {
        super(textStore, urlRewriter);

        // Loading in the constructor means the list is ready before any add, remove or isSaved
        // call.
        final String content = textStore.read();

        load(content);
    }

    /**
     * Replaces the cached "saved" array with the stored one after its base URLs are rewritten. It
     * always returns 0, because a local read has no status to report.
     */
    @Override
    public int load(String json) {
        final JSONObject jsonObject = JSONUtils.parse(json);

        JSONArray rawSavedStories = jsonObject.optJSONArray("saved");
        rawSavedStories = refreshBaseUrls(rawSavedStories);

        // optJSONArray gives null when there is no "saved" array; getSavedStories replaces a
        // missing array with an empty one the first time it is accessed.
        JSONUtils.put(cache, "saved", rawSavedStories);

        return 0;
    }

    /**
     * Extracts the saved stories from the cache  or creates an empty list
     */
    @Override
    protected JSONArray getStories(JSONObject cache) {
        return getSavedStories();
    }

    @Override
    public int length() {
        final JSONArray stories = getSavedStories();
        return stories.length();
    }

    /**
     * Need to override since the super method returns the cached list, not the saved list which we need
     */
    @Override
    public List<Story> getArticles() {
        List<Story>storyList = new ArrayList<Story>();
        final JSONArray stories = getSavedStories();
        for(int idx = 0; idx < stories.length(); ++idx) {
            final JSONObject storyObject = stories.optJSONObject(idx);
            Story story = new Story(storyObject);
            // Entries whose Story has no URL are skipped here, unlike getStories, which keeps
            // every entry.
            if (!TextUtils.isEmpty(story.getUrl())) {
                storyList.add(story);
            }
        }
        return storyList;
    }

    /****************************************************************************
     *                       Saved Stories
     ***************************************************************************/

    public void add(Story story) {
        // Does nothing when the story has no augmented JSON or its x-id is already saved. A story
        // without "x-id" reads as "", so it matches any saved entry that also lacks one.
        final JSONObject augmented = story.getAugmentedStoryJsonObject();
        if (augmented != null) {
            final String xid = augmented.optString("x-id", "");
            final JSONArray saved = getSavedStories();
            int index = getSavedStoryIndex(saved, xid);
            if (index < 0) {
                synchronized (this) {
                    // The JSON goes through a string and back so the saved entry is a separate
                    // object, and index 0 puts the newest save first.
                    JSONUtils.insert(saved, JSONUtils.parse(augmented.toString()), 0);
                    save();
                    String feedId = story.getFeedId();
                    // A story without its own feed id is recorded in analytics under this
                    // timeline's id.
                    if (TextUtils.isEmpty(feedId)) feedId = getFeedId();
                    onChange();
                    App.getAnalytics().trackSave(feedId, story, story.indexInTimeline);
                }

            }
        }
    }

    public void remove(Story story) {
        final JSONObject augmented = story.getAugmentedStoryJsonObject();
        if (augmented != null) {
            final String xid = augmented.optString("x-id", "");
            final JSONArray saved = getSavedStories();
            int index = getSavedStoryIndex(saved, xid);
            if (index >= 0) {
                synchronized (this) {
                    // Later entries shift down by one; the removed index is reported to analytics
                    // as the story's position in the saved list.
                    saved.remove(index);
                    save();

                    String feedId = story.getFeedId();
                    if (TextUtils.isEmpty(feedId)) feedId = getFeedId();
                    onChange();
                    App.getAnalytics().trackUnsave(feedId, story, index);
                }
            }
        }

    }

    public boolean isSaved(String xid) {
        final JSONArray saved = getSavedStories();
        return getSavedStoryIndex(saved, xid) >= 0;
    }

    private void onChange() {
        // No broadcast is sent until the app reports ready.
        if (App.isReady()) {
            AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.SavedTimelineUpdated, null);
        }
    }

    /**
     * Returns the live cached array, so add and remove change the cache directly. A missing array
     * is created and stored first, so the result is never null.
     */
    private JSONArray getSavedStories() {
        JSONArray jsonArray = cache.optJSONArray("saved");

        if (jsonArray == null) {
            jsonArray = new JSONArray();
            JSONUtils.put(cache, "saved", jsonArray);
        }
        return jsonArray;
    }

    public List<Story> getStories() {
        final List<Story> stories = new ArrayList<Story>();
        final JSONArray saved = getSavedStories();
        for(int idx = 0; idx < saved.length(); ++idx) {
            final JSONObject savedEntry = saved.optJSONObject(idx);
            final Story story = new Story(savedEntry);
            stories.add(story);
        }
        return stories;
    }

    /**
     * Returns index of a story with a matching xid, or -1 if not found
     */
    private int getSavedStoryIndex(final JSONArray saved, String xid) {
        // A null xid never matches; entries without "x-id" read as "" and so match only an empty
        // xid.
        if (xid != null) {
            for (int idx = 0; idx < saved.length(); ++idx) {
                final JSONObject savedEntry = saved.optJSONObject(idx);
                if (savedEntry != null) {
                    if (savedEntry.optString("x-id", "").equals(xid)) {
                        return idx;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Fix the base URLs in the json
     */
    private JSONArray refreshBaseUrls(JSONArray saved) {
        if (saved != null) {
            for(int idx = 0; idx < saved.length(); ++idx) {
                final JSONObject storyJSON = (JSONObject)saved.opt(idx);
                if (storyJSON != null) {
                    final String originalBaseURL = storyJSON.optString("originalBaseURL");
                    if (!TextUtils.isEmpty(originalBaseURL)) {
                        // baseURL is rebuilt from originalBaseURL on every load; entries without
                        // an originalBaseURL keep the baseURL they were stored with.
                        JSONUtils.put(storyJSON, "baseURL", urlRewriter.noxyURL(originalBaseURL));
                    }
                }
            }
        }
        return saved;
    }

    @Override
    public String getFeedId() {
        // A fixed id that is also used as the analytics feed id for saved stories that have none
        // of their own.
        return "x-pugpigbolt-saved";
    }

    @Override
    public String getTitle() {
        return "Saved";
    }

}
