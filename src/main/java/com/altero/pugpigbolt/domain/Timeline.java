/*
 * Keeps one feed's timeline as an in-memory JSON cache: a root of feed metadata plus a "stories"
 * array, persisted through a TextStore. Construction seeds the metadata and then loads the stored
 * text. load replaces the stories from downloaded JSON, saves them, and reports 200, 304 or 404 by
 * comparing hashes of the raw stories array. The getters pass each raw story through
 * Story.annotate with the feed id and original base URL before wrapping it. A static set of (feed
 * id, story id) pairs records read stories for all timelines; it is loaded lazily and rewritten on
 * every mark.
 */
package com.altero.pugpigbolt.domain;

import android.text.TextUtils;
import android.util.Pair;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Timeline
{
    /**
     * Marks "no stories loaded"; hasLoadedContent and load test for it.
     */
    protected static int HASH_FAILED = -1;

    /**
     * Every timeline is backed by a cache store.
     */
    private final TextStore store;

    /**
     * Root of the in-memory cache of timeline JSON.
     */
    final JSONObject cache = new JSONObject();

    /**
     * Hash of the stories in this timeline. Use to determine if the timeline has changed.
     */
    protected int hashOfStories = HASH_FAILED;

    protected URLRewriter urlRewriter;

    /**
     * The metadata is put into the cache before loadJSON runs, because loadJSON's failure log
     * reads the feed id from the cache.
     */
    public Timeline(final TextStore store, final FeedReference feed, final URLRewriter urlRewriter, final String baseURL, final String originalBaseURL)
    {
        this.store = store;
        this.urlRewriter = urlRewriter;

        // We construct the root of the cached JSON from the
        // injected FeedReference.

        JSONUtils.put(cache, "feedid", feed.identifier);
        JSONUtils.put(cache, "title", feed.title);
        JSONUtils.put(cache, "draft", feed.isDraft);
        JSONUtils.put(cache, "cost", feed.cost);
        // allow_navigator defaults to false when the feed entry lacks it.
        JSONUtils.put(cache, "allow_navigator", feed.rawEntry.optBoolean("allow_navigator", false));
        JSONUtils.put(cache, "baseURL", baseURL);
        JSONUtils.put(cache, "originalBaseURL", originalBaseURL);

        // Loading this will cause the hash of the stories to be calculated.

        String cachedText = store.read();
        // An empty or unusable stored text leaves the hash at HASH_FAILED and sets "stories" to an
        // empty array.
        hashOfStories = loadJSON(cache, cachedText);
    }

    /**
     * This constructor leaves the cache without metadata or stories, and the hash at HASH_FAILED,
     * until load is called.
     */
    Timeline(TextStore store, URLRewriter urlRewriter) {
        this.store = store;
        this.urlRewriter = urlRewriter;
    }

    /**** GETTERS ****/

    public String getSourceFeedURL()
    {
        return cache.optString("originalBaseURL");
    }

    public String getFeedId() {
        return cache.optString("feedid", "");
    }

    public String getTitle() {
        // For example, a draft feed titled "News" returns "[Draft] News".
        if (cache.optBoolean("draft"))
        {
            return "[Draft] " + cache.optString("title", "");
        }
        return cache.optString("title", "");
    }

    public URLRewriter getUrlRewriter() {
        return urlRewriter;
    }

    public boolean containsStory(Story story)
    {
        // Every story is annotated and wrapped again on each call, and matched by absolute URL, so
        // a story with the same id but a different URL does not match.
        final JSONArray stories = annotateStories(cache);
        for(int i = 0; i < stories.length(); i++)
        {
            final Story timelineStory = new Story(stories.optJSONObject(i));
            if (timelineStory.getAbsoluteUrl().equals(story.getAbsoluteUrl())) { return true; }
        }
        return false;
    }

    public List<Story> getArticles()
    {
        ArrayList<Story> result = new ArrayList<>();
        final JSONArray stories = annotateStories(cache);
        for(int i = 0; i < stories.length(); i++)
        {
            final JSONObject s = stories.optJSONObject(i);
            final Story story = new Story(s);
            // Stories without a url are left out.
            if (!TextUtils.isEmpty(story.getUrl())) {
                result.add(story);
            }
        }
        return result;
    }

    public String getJSON()
    {
        // Returns the annotated wrappers, not the raw cached stories.
        final JSONArray stories = annotateStories(cache);
        return stories.toString();
    }

    /**** PUBLIC PROGRESS STORE ****/

    private static TextStore readTextStore = App.INSTANCE.getTextStore("read.json");
    /**
     * Null until initRead fills it on first use.
     */
    private static Set<Pair<String, String>> read = null;

    public static void setStoryRead(Story story)
    {
        if(read == null) initRead();
        read.add(new Pair<>(story.getFeedId(), story.getId()));
        // The whole set is serialised and written back on every mark.
        readTextStore.write(Timeline.getReadArrayString());
    }

    public static boolean hasReadStory(Story story)
    {
        if(read == null) initRead();
        return read.contains(new Pair<>(story.getFeedId(), story.getId()));
    }

    public static String getReadArrayString()
    {
        if(read == null) initRead();

        // Each pair becomes a two-element array, for example [["feed1","s1"]].
        final JSONArray array = new JSONArray();
        for(final Pair<String, String> item : read)
        {
            final JSONArray entry = new JSONArray();
            entry.put(item.first);
            entry.put(item.second);
            array.put(entry);
        }

        return array.toString();
    }

    private static void initRead()
    {
        read = new HashSet<>();

        final String text = readTextStore.read();

        final JSONArray array = TextUtils.isEmpty(text) ? new JSONArray() : JSONUtils.parseArray(text);
        for(int i = 0; i < array.length(); i++)
        {
            final JSONArray entry = JSONUtils.getJSONArray(array, i);
            // Entries that do not have exactly two elements are skipped.
            if(entry.length() == 2)
            {
                read.add(new Pair<>(JSONUtils.string(entry, 0), JSONUtils.string(entry, 1)));
            }
        }
    }

    /**
     * When the previous hash is HASH_FAILED (-1) and the new one is h, the result is 200; loading
     * the same stories again gives h == h, so 304. The stories are saved even when unchanged. On
     * failure, the result is 404 and the earlier stories and hash are kept.
     */
    public int load(String jsonString)
    {
        int code;

        // loadJSON has already replaced the cached stories before this comparison.
        int justDownloadedHash = loadJSON(cache, jsonString); // Returns the hash strings, or HASH_FAILED if empty/error
        if (justDownloadedHash != HASH_FAILED)
        {
            save();
            code =  (hashOfStories != 0 && justDownloadedHash != hashOfStories ? 200 : 304);
            hashOfStories = justDownloadedHash;

            App.getLog().i("Timeline %s load: %s stories, hash %s, code %s", getFeedId(), length(), hashOfStories, code);
        }
        else
        {
            code = 404;
        }

        return code;
    }

    public int length()
    {
        return getStories(cache).length();
    }

    void save()
    {
        store.write(cache.toString());
    }

    private String getStoryId(JSONObject story)
    {
        return JSONUtils.string(story, "id");
    }

    /**** PRIVATE HELPERS ****/

    protected JSONArray annotateStories(JSONObject cache)
    {
        final JSONArray stories = getStories(cache);
        final JSONArray result = new JSONArray();
        for(int i = 0; i < stories.length(); i++)
        {
            final JSONObject story = (JSONObject)stories.opt(i);
            // Each story is annotated with the feed id and original base URL held in the cache
            // root.
            final JSONObject annotated = Story.annotate(story, cache.optString("feedid"), cache.optString("originalBaseURL"));
            result.put(annotated);
        }
        return result;
    }

    protected JSONArray getStories(JSONObject cache) {
        final JSONArray stories = cache.optJSONArray("stories");
        return stories == null ? new JSONArray() : stories;
    }

    /**
     * A parsed object with no "stories" key still counts as loaded: the cache gets an empty array,
     * and the hash is that of "[]".
     */
    private int loadJSON(JSONObject cache, final String jsonString) {
        final JSONObject parsed = TextUtils.isEmpty(jsonString) ? null : JSONUtils.parse(jsonString);

        if(!JSONUtils.isEmpty(parsed))
        {
            JSONUtils.put(cache, "stories", getStories(parsed));

            // Note, the hash is of the stories as loaded, so we hash up the
            // stories rather than the annotated versions.
            int hash = getStories(cache).toString().hashCode();
            return hash;
        }
        else {
            App.getLog().w("Failed to load stories for %s", getFeedId());
            // The cache must also contain the stories key.
            JSONUtils.put(cache, "stories", getStories(cache));
            return HASH_FAILED;
        }
    }

    public boolean hasLoadedContent() {
        // True once any load, from the store or from a download, has parsed a non-empty object.
        return hashOfStories != HASH_FAILED;
    }

    public boolean allowNavigator()
    {
        return cache.optBoolean("allow_navigator", false);
    }

}
