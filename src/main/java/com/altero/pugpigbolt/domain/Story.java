/*
 * Wraps one story's JSON, which can arrive in several shapes, and exposes its fields through
 * getters. The constructor splits the input into an augmented wrapper (x-id, feed id, base URLs)
 * and an inner entry that holds the story fields, and it derives the header style once from the
 * entry's categories. The static annotate builds such a wrapper from a raw entry; Timeline uses
 * it, and so does the private annotate. retrieveStoryByUrl chains two downloads: the first turns a
 * URL into feed and page ids taken from response headers, and the second fetches, wraps and
 * annotates the story, then hands it or null to the callback.
 */
package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.IRunnableWith2;
import com.altero.pugpigbolt.util.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class Story
{
    /**
     * Parses a "key: value;" style string into a display text and two colours. A colour that was
     * not set falls back to the app theme when it is read, not when it is parsed.
     */
    static public class HeaderStyle
    {
        private final int backgroundColour;
        private final int tintColour;
        private final String display;

        /**
         * Options are split on ';' and then on ':', and only the first two pieces of each are
         * kept, so a value that itself contains ':' is cut at that point. Keys are trimmed but
         * values are stored as they stand.
         */
        private HeaderStyle(final String style)
        {
            final JSONObject params = new JSONObject();

            if(!TextUtils.isEmpty(style))
            {
                // backgroundcolor: black; tintcolor: white; display: text(Header);
                final String[] opts = style.split(";");
                for (final String option : opts)
                {
                    final String[] parts = option.split(":");
                    // An option with no ':' in it gives a single piece and is ignored.
                    if (parts.length > 1) JSONUtils.put(params, parts[0].trim(), parts[1]);
                }
            }

            final String display = params.optString("display").trim();
            // Only a value shaped as text(...) is accepted. For example, " text(Header)" trims to
            // "text(Header)", which is 12 characters long, and substring(5, 11) yields "Header";
            // any other value gives null.
            this.display = TextUtils.isEmpty(display) || !display.startsWith("text(") || !display.endsWith(")") ?
                    null :
                    display.substring(5, display.length() - 1);

            this.tintColour = ColourUtils.loadColour(params, "tintcolor");
            this.backgroundColour = ColourUtils.loadColour(params, "backgroundcolor");
        }

        public String getDisplay()
        {
            return display;
        }

        public int getTintColour()
        {
            // NO_COLOUR marks a colour that was not set, so the theme colour is used
            return tintColour == ColourUtils.NO_COLOUR ? App.getTheme().getContent_toolbar_tintColour() : tintColour;
        }

        public int getBackgroundColour()
        {
            // The theme is queried on every call, so a theme change after construction shows
            // through for unset colours.
            return backgroundColour == ColourUtils.NO_COLOUR ? App.getTheme().getContent_toolbar_backgroundColour() : backgroundColour;
        }
    }

    /**
     * Never null once init has run: it is either the "story" object, the input itself, the single
     * timeline element or a new empty object.
     */
    private JSONObject jsonAugmentedStory;
    /**
     * Also never null after init, because its last fallback is the whole input object.
     */
    private JSONObject jsonStory;
    private HeaderStyle headerStyle;
    /**
     * Stays null unless the input carries an "index" other than -1. An explicit -1 cannot be told
     * apart from a missing index.
     */
    public Integer indexInTimeline;

    public Story(String jsonString) {
        this(JSONUtils.parse(jsonString));
    }

    public Story(JSONObject jsonStory) {
        init(jsonStory);
    }

    /**
     * Accepted shapes are {story:{entry:...}}, {entry:...}, {stories:[one]} or a bare entry. If
     * "story" exists but has no "entry", the wrapper stays that "story" object while the entry
     * falls back to the whole input.
     */
    private void init(JSONObject json) {
        jsonAugmentedStory = json.optJSONObject("story");
        if (jsonAugmentedStory != null) {
            jsonStory = jsonAugmentedStory.optJSONObject("entry");
        } else {
            if ((jsonStory = json.optJSONObject("entry")) != null) {
                jsonAugmentedStory = json;
            } else {
                jsonAugmentedStory = new JSONObject();
            }
        }
        // Only an array of exactly one element is used, and that element serves as both the entry
        // and the wrapper. Arrays of any other length fall through to the plain-object case.
        if (jsonStory == null) {
            // Support timelines of 1
            JSONArray stories = json.optJSONArray("stories");
            if (stories != null && stories.length() == 1) {
                JSONObject story = (JSONObject) stories.opt(0);
                jsonStory = story;
                jsonAugmentedStory = (story == null ? new JSONObject() : story);
            }
        }
        // Fail over and handle as if it's a plain object.
        if (jsonStory == null) {
            jsonStory = json;
        }

        // -1 is the sentinel for a missing index.
        final int index = json.optInt("index", -1);
        if (index != -1) this.indexInTimeline = index;
        // This must run after jsonStory has been set, because the categories are read from it.
        // When several categories carry the header-style scheme, the first one wins; when none
        // does, HeaderStyle receives null and keeps its defaults.
        final String headerStyle = getCategories()
                .stream()
                .filter( c -> {
                    return c.scheme.equals("http://schema.pugpig.com/header_style");
                })
                .map( c -> {
                    return c.term;
                })
                .findFirst()
                .orElse(null);
        // jsonStory is never replaced after init, not even by annotate, so the cached style stays
        // in step with the entry.
        this.headerStyle = new HeaderStyle(headerStyle);
    }

    /**
     * The x-id, feed id and original base URL come from the wrapper. The getters from getId onward
     * read the entry instead.
     */
    public String getXId() {
        return JSONUtils.string(jsonAugmentedStory, "x-id");
    }

    public String getFeedId() {
        return JSONUtils.string(jsonAugmentedStory, "feedid");
    }

    private String getOriginalBaseUrl() {
        return JSONUtils.string(jsonAugmentedStory, "originalBaseURL");
    }

    public String getId() {
        return JSONUtils.string(jsonStory, "id");
    }

    public String getTitle() {
        return JSONUtils.string(jsonStory, "title");
    }

    public String getType() {
        return JSONUtils.string(jsonStory, "type");
    }

    public String getSection() {
        return JSONUtils.string(jsonStory, "section");
    }

    public String getAuthor() {
        return JSONUtils.string(jsonStory, "author");
    }

    public String getLayout() {
        return JSONUtils.string(jsonStory, "layout");
    }

    public String getOriginId() { return JSONUtils.string(jsonStory, "originid"); }

    public String getLocation() { return JSONUtils.string(jsonStory, "location"); }

    public String getDescription() { return JSONUtils.string(jsonStory, "description"); }

    public String getSource() { return JSONUtils.string(jsonStory, "source"); }

    public String getThumbnailUrl() {
        final String thumbnailUrl = JSONUtils.string(jsonStory, "thumbnailurl");
        // A relative thumbnail URL is combined by URLUtils with the original base URL from the
        // wrapper. When there is no thumbnail, the result is "" rather than null.
        return TextUtils.isEmpty(thumbnailUrl) ? "" : URLUtils.URLWithString(thumbnailUrl, URLUtils.URLWithString(getOriginalBaseUrl())).toString();
    }

    /**
     * The categories are parsed again on each call, and the first one with the ad-unit scheme
     * supplies the term. The result is null when no category matches.
     */
    public String getAdUnitId() {
        for (final Category category : getCategories()) {
            if (category.scheme.equals("http://schema.pugpig.com/dfpadunitid")) {
                return category.term;
            }
        }
        return null;
    }

    public HeaderStyle getHeaderStyle() {
        return headerStyle;
    }

    /**
     * Nothing is cached: every call builds a new list from the entry's "categories" array.
     */
    public List<Category> getCategories()
    {
        final JSONArray array = jsonStory.optJSONArray("categories");
        return Category.fromJSONArray(array);
    }

    public String getUrl() {
        return JSONUtils.string(jsonStory, "url");
    }
    /**
     * This uses the same combination with the original base URL as getThumbnailUrl. Timeline
     * compares stories by this value.
     */
    public String getAbsoluteUrl() {
        return TextUtils.isEmpty(getUrl()) ? "" : URLUtils.URLWithString(getUrl(), URLUtils.URLWithString(getOriginalBaseUrl())).toString();
    }

    public String getShareUrl() {
        return JSONUtils.string(jsonStory, "shareurl");
    }

    private ArrayList<Story> getCatchUp() {
        final ArrayList<Story> result = new ArrayList<>();
        JSONArray catchup = jsonStory.optJSONArray("catchup");
        if (catchup != null) {
            for (int i = 0; i < catchup.length(); i++) {
                result.add(new Story(catchup.optJSONObject(i)));
            }
        }
        return result;
    }

    /**
     * A missing "allday" key reads as false.
     */
    boolean isAllDay() {
        return jsonStory.optBoolean("allday");
    }

    /**
     * Returns 0 when the value is missing or cannot be parsed; see parseDate.
     */
    long getStartDate()
    {
        return parseDate(JSONUtils.string(jsonStory, "startdate"));
    }

    long getEndDate()
    {
        return parseDate(JSONUtils.string(jsonStory, "enddate"));
    }

    public JSONObject getAugmentedStoryJsonObject() {
        return jsonAugmentedStory;
    }

    public boolean isProtected()
    {
        return jsonStory.optBoolean("paywall_locked");
    }

    /**
     * A story is locked only when the entry has paywall_locked set, auth is enabled, and the feed
     * is not authorised. With auth disabled, nothing is locked. The auth checks run even for
     * stories that are not protected.
     */
    public boolean isLocked()
    {
        final boolean locked = App.getAuth().isEnabled() && !App.getAuth().isAuthorisedForFeed(getFeedId());
        return isProtected() && locked;
    }

    public boolean isShareable()
    {
        return !TextUtils.isEmpty(getShareUrl());
    }

    public boolean isCalendarEvent()
    {
        // Both dates must parse to positive epoch milliseconds, so a date at or before the epoch
        // counts as absent.
        return !TextUtils.isEmpty(getTitle()) && getStartDate() > 0 && getEndDate() > 0;
    }

    /**
     * The Set drops repeated URLs, and empty or missing entries are skipped. Iteration order is
     * not kept.
     */
    public Set<String> getPrefetchURLs() {
        final Set<String> result = new HashSet<>();
        final JSONArray urls = jsonStory.optJSONArray("prefetch");
        if (urls != null) {
            for(int i = 0; i < urls.length(); i++) {
                final String url = JSONUtils.string(urls, i);
                if(!TextUtils.isEmpty(url)) {
                    result.add(url);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return getAugmentedStoryJsonObject().toString();
    }

    private long parseDate(final String date)
    {
        // 0 is the "no date" value that isCalendarEvent relies on.
        if (date == null || date.isEmpty())
        {
            return 0;
        }

        try
        {
            // ZonedDateTime needs an offset or zone in the text. A value without one fails to
            // parse, is logged, and yields 0.
            final ZonedDateTime zonedDateTime = ZonedDateTime.parse(date, DateTimeFormatter.ISO_DATE_TIME);
            return zonedDateTime.toInstant().toEpochMilli();
        }
        catch (Exception e)
        {
            App.getLog().w("Invalid date format: %s %s", e.getLocalizedMessage(), date);
            return 0;
        }
    }

    /**
     * The x-id is chosen in this order: the story's own "x-id", then "url", then "id". For
     * example, {"id":"a","url":"p.html"} gets x-id "p.html", and {"id":"a"} gets "a". A non-empty
     * feedId or originalBaseURL argument replaces the value stored in the story. Null input
     * returns null.
     */
    public static JSONObject annotate(JSONObject story, String feedId, String originalBaseURL) {
        if (story != null) {

            String xId = story.optString("id");
            String url = story.optString("url");
            String xIdValue = story.optString("x-id");
            if (TextUtils.isEmpty(xIdValue)) {
                if (! TextUtils.isEmpty(url)) {
                    xId = url;
                }
            } else {
                xId = xIdValue;
            }

            JSONObject entry = story.optJSONObject("entry");
            JSONObject result = new JSONObject();
            JSONUtils.put(result, "x-id", xId);
            // An input that has no "entry" of its own is treated as the entry itself.
            JSONUtils.put(result, "entry", entry == null ? story : entry);
            JSONUtils.put(result, "feedid", TextUtils.isEmpty(feedId) ? story.optString("feedid") : feedId);
            JSONUtils.put(result, "originalBaseURL", TextUtils.isEmpty(originalBaseURL) ? story.optString("originalBaseURL") : originalBaseURL);
            // baseURL is derived from originalBaseURL through the app's URL rewriter. When no base
            // is passed, the story's own "baseURL" is kept instead.
            JSONUtils.put(result, "baseURL", TextUtils.isEmpty(originalBaseURL) ? story.optString("baseURL") : App.getURLRewriter().noxyURL(originalBaseURL));
            return result;
        }
        return null;
    }

    /**
     * The wrapper is rebuilt from the entry alone, so wrapper values that the entry does not also
     * carry, such as an earlier x-id, are replaced.
     */
    private void annotate(String feedId, String originalBaseURL) {
        if (jsonStory != null) {
            jsonAugmentedStory = Story.annotate(jsonStory, feedId, originalBaseURL);
        }
    }

    /**
     * The callback runs once for each path through these handlers: from the outer handler when the
     * first lookup fails, otherwise from the inner handler with the story or with null.
     */
    public static void retrieveStoryByUrl(final String url, final IRunnableWith<Story> runnable) {
        App.getDownloader().download(url, new IRunnableWith2<Response, Exception>() {
            @Override
            public void run(Response response, Exception error) {
                boolean success = false;
                if (response != null) {
                    if (response.isSuccessful()) {
                        String feedId = response.header("x-pugpig-edition");
                        String storyId = response.header("x-pugpig-page");
                        // Both the feed id header and the page header must be present; otherwise
                        // the outer handler reports null.
                        if (!TextUtils.isEmpty(feedId) && !TextUtils.isEmpty(storyId)) {
                            String storyUrl = App.getSearchUrl(feedId, storyId);
                            // This is set before the second download starts, so that the outer
                            // handler does not also report null; from here on, the inner handler
                            // owns the callback.
                            success = true;
                            App.getDownloader().download(storyUrl, new IRunnableWith2<Response, Exception>() {
                                @Override
                                public void run(Response responseStory, Exception errorStory) {
                                    boolean successStory = false;
                                    String failure = "";
                                    if (responseStory != null) {
                                        if (responseStory.isSuccessful()) {
                                            ResponseBody body = responseStory.body();
                                            if (body != null) {
                                                try {
                                                    String jsonText = body.string();
                                                    if (!TextUtils.isEmpty(jsonText)) {
                                                        Story story = new Story(jsonText);
                                                        // The search URL is passed as the original base, so
                                                        // the story's relative URLs resolve against it.
                                                        story.annotate(feedId, storyUrl);
                                                        // A story without a url is reported as null rather
                                                        // than delivered.
                                                        if (!TextUtils.isEmpty(story.getUrl())) {
                                                            runnable.run(story);
                                                            successStory = true;
                                                        } else {
                                                            failure = " url is empty,";
                                                        }
                                                    } else {
                                                        failure = " empty body,";
                                                    }
                                                }
                                                catch (IOException e) {
                                                    failure = " failed to lookup,";
                                                }
                                            } else {
                                                failure = " no body in response,";
                                            }
                                        } else {
                                            failure = " response not successful with status code (" + responseStory.code() + ")";
                                        }
                                        // Every non-null story response is closed, whether or not
                                        // it succeeded.
                                        responseStory.close();
                                    } else {
                                        failure = " null response for story,";
                                    }

                                    if (!successStory) {
                                        runnable.run(null);
                                        // The failure text built in the branches above is used
                                        // only for this log line.
                                        App.getLog().d("Story Lookup service:" + failure + " for story " + storyId + " in feed " + feedId);
                                    } else {
                                        App.getLog().d("Story Lookup service: successful for story " + storyId + " in feed " + feedId);
                                    }
                                }
                            });
                        }
                    }
                    // The first response is closed after its headers have been read, whatever its
                    // status.
                    response.close();
                }
                if (!success) {
                    runnable.run(null);
                    App.getLog().d("Story Lookup service: Story response is null");
                }
            }
        });
    }
}
