/*
 * Turns timeline entries from layout JSON, or one Base64-encoded entry, into feed descriptions,
 * and keeps only entries that have an id, a title and a feed URL. Each entry also carries store
 * product ids, categories, timeline groups without duplicates, and a nested theme whose colours
 * fall back to the app theme when unset. Visibility checks read flags from the attributes category
 * and from the auth service. Static helpers keep each library's feed order as two parallel
 * preference lists, ids and enabled flags where "Y" means on, and the two must stay the same
 * length.
 */
package com.altero.pugpigbolt.domain;

import android.text.TextUtils;
import android.util.Base64;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.JSONUtils;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedReference {

    /**
     * Holds the per-feed colour overrides and logo URL read from the entry's "theme" object.
     */
    public static class FeedTheme {

        public final URL toolbarLogoImageUrl;
        private final int toolbarBackgroundColour;
        private final int timelinePickerBackgroundColour;
        private final int timelinePickerFontColour;
        private final int timelinePickerSelectedFontColour;
        private int toolbarTintColour;
        private final int timelinePickerTintColour;

        /**
         * toolbarLogoImageUrl is null when there is no "toolbar_logo_image" or the URL picked from
         * it is empty. Relative URLs resolve against baseURL.
         */
        public FeedTheme(final JSONObject jsonObject, URL baseURL) {
            // Colours the feed leaves unset are resolved in the getters, not here, so the app
            // theme's fallback value is read at each call.
            toolbarBackgroundColour = ColourUtils.loadColour(jsonObject,"timeline_toolbar_backgroundColour");
            toolbarTintColour = ColourUtils.loadColour(jsonObject,"timeline_toolbar_tintColour");

            timelinePickerBackgroundColour = ColourUtils.loadColour(jsonObject,"timelinepicker_backgroundColour");
            timelinePickerTintColour = ColourUtils.loadColour(jsonObject,"timelinepicker_tintColour");
            timelinePickerFontColour = ColourUtils.loadColour(jsonObject,"timelinepicker_font_colour");
            timelinePickerSelectedFontColour = ColourUtils.loadColour(jsonObject,"timelinepicker_selected_font_colour");
            String imageResolutions = JSONUtils.string(jsonObject,"toolbar_logo_image",null);
            if (imageResolutions != null) {
                // The value is a source set that lists several resolutions; BitmapUtils picks one
                // candidate and only its url is used.
                String imageUrl = BitmapUtils.sourceImageFromSourceSet(imageResolutions).url;
                if (!TextUtils.isEmpty(imageUrl)) {
                    // baseURL is the base URL the constructor received, so a relative logo path
                    // resolves the same way as the feed link.
                    toolbarLogoImageUrl = URLUtils.URLWithString(imageUrl, baseURL);
                } else {
                    toolbarLogoImageUrl = null;
                }
            } else {
                toolbarLogoImageUrl = null;
            }
        }

        // NO_COLOUR marks a colour missing from the feed theme; fall back to the app theme
        public int getToolbarBackgroundColour() {
            return toolbarBackgroundColour == ColourUtils.NO_COLOUR ? App.getTheme().getTimeline_toolbar_backgroundColour() : toolbarBackgroundColour;
        }

        public int getToolbarTintColour() {
            return toolbarTintColour == ColourUtils.NO_COLOUR ? App.getTheme().getTimeline_toolbar_tintColour() : toolbarTintColour;
        }

        public int getTimelinePickerBackgroundColour() {
            return timelinePickerBackgroundColour == ColourUtils.NO_COLOUR ? App.getTheme().getTimelinepicker_backgroundColour() : timelinePickerBackgroundColour;
        }

        public int getTimelinepicker_tintColour() {
            return timelinePickerTintColour == ColourUtils.NO_COLOUR ? App.getTheme().getTimelinepicker_tintColour() : timelinePickerTintColour;
        }

        public int getTimelinepicker_font_colour() {
            return timelinePickerFontColour == ColourUtils.NO_COLOUR ? App.getTheme().getTimelinepicker_font_colour() : timelinePickerFontColour;
        }

        public int getTimelinepicker_selected_font_colour() {
            return timelinePickerSelectedFontColour == ColourUtils.NO_COLOUR ? App.getTheme().getTimelinepicker_selected_font_colour() : timelinePickerSelectedFontColour;
        }
    }

    public final String identifier;
    public final String title;
    public final URL url;
    public final URL imageURL;
    public final String cost;
    /**
     * Store name to product id, filled only with pairs where both strings are non-empty.
     */
    public final Map<String,String>    storeIdentifiers = new HashMap<String,String>();
    public final List<Category> categories;
    public final boolean isDraft;
    /**
     * Group names in first-seen order, without duplicates.
     */
    public final List<String> timelineGroups = new ArrayList<String>();
    private final FeedTheme theme;
    /**
     * The untouched entry, kept so matchesFilter can test any key, including keys not parsed into
     * fields.
     */
    public final JSONObject rawEntry;

    /**
     * url is the base that relative "feed", "image" and theme logo links resolve against. The
     * result may be invalid, so both factory methods check isValid before keeping it.
     */
    private FeedReference(URL url, JSONObject jsonObject) {
        identifier = JSONUtils.string(jsonObject, "id", null);
        final JSONObject identifiers = jsonObject.optJSONObject("productidentifiers");

        if (identifiers != null) {
            final Iterator<String> keys = identifiers.keys();
            while (keys.hasNext()) {
                final String store = keys.next();
                final String productId = identifiers.optString(store);
                if (!TextUtils.isEmpty(store) && !TextUtils.isEmpty(productId)) {
                    storeIdentifiers.put(store, productId);
                }
            }
        }
        title = JSONUtils.string(jsonObject, "title", null);
        // isValid requires this to be non-null.
        this.url = URLUtils.URLWithString(JSONUtils.string(jsonObject,"feed",null), url);
        imageURL = URLUtils.URLWithString(JSONUtils.string(jsonObject, "image", null), url);
        // optBoolean gives false when "draft" is absent.
        isDraft = jsonObject.optBoolean("draft");
        // An entry without "cost" counts as "Sample", so isPaid is true only for an explicit
        // "paid", in any letter case.
        cost = jsonObject.optString("cost", "Sample");

        categories = Category.fromJSONArray(jsonObject.optJSONArray("categories"));

        // Passes the constructor's url parameter, not this.url, so logo images resolve against the
        // same base as the feed link.
        theme = new FeedTheme(jsonObject.optJSONObject("theme"),url);

        rawEntry = jsonObject;

        final JSONArray groups = jsonObject.optJSONArray("timeline_groups");
        if (groups != null) {
            // The set only filters out repeats; the list keeps the JSON order, so ["a","b","a"]
            // gives [a, b].
            final HashSet<String> groupSet = new HashSet<String>();
            for(int i = 0; i < groups.length(); i++) {
                final String group = groups.optString(i);
                if (group != null && !groupSet.contains(group)) {
                    groupSet.add(group);
                    timelineGroups.add(group);
                }
            }
        }
    }

    /**
     * Returns an empty list, never null, when the entry or its "timelines" array is missing. Null
     * slots and invalid entries are skipped.
     */
    public static ArrayList<FeedReference> feedsFromJSON(URL baseURL, JSONObject timelineJSONEntry)
    {
        final ArrayList<FeedReference> feeds = new ArrayList<FeedReference>();

        // If there are feeds in the layout, parse them out

        if (timelineJSONEntry != null) {

            final JSONArray timelines = timelineJSONEntry.optJSONArray("timelines");
            if (timelines != null) {
                for (int idx = 0; idx < timelines.length(); ++idx) {
                    // The cast throws ClassCastException if a slot holds a value that is not an
                    // object, such as a plain string.
                    final JSONObject timeline = (JSONObject)timelines.opt(idx);

                    if (timeline != null) {
                        final FeedReference feed = new FeedReference(baseURL, timeline);
                        if (feed.isValid()) {
                            feeds.add(feed);
                        }
                    }
                }
            }
        }
        return feeds;
    }

    /**
     * Returns a list of zero or one feed, the same shape as feedsFromJSON. The bytes are decoded
     * with the platform default charset.
     */
    public static ArrayList<FeedReference> feedFromString(URL baseURL, String base64EncodedFeedReference)
    {
        final ArrayList<FeedReference> feeds = new ArrayList<FeedReference>();
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        final byte[] feedBytes = Base64.decode(base64EncodedFeedReference, Base64.DEFAULT);
        final String feedRefString = new String(feedBytes, Charset.defaultCharset());
        final JSONObject timelineJSONEntry = JSONUtils.parse(feedRefString);

        if (timelineJSONEntry != null) {
            final FeedReference feed = new FeedReference(baseURL, timelineJSONEntry);
            if (feed.isValid()) {
                feeds.add(feed);
            }
            // The value returned by this call is not used here.
            App.getTimelineByFeedRef(feed);
        }
        return feeds;
    }

    /**
     * Linear search that returns the first category whose scheme is equal, or null. scheme must be
     * non-null because equals is called on it.
     */
    public Category categoryWithScheme(final String scheme) {
        for(int idx = 0; idx < categories.size(); ++idx) {
            final Category category = categories.get(idx);
            if (scheme.equals(category.scheme)) return category;
        }

        return null;
    }

    /**
     * imageURL, cost, categories and the theme are optional; only these three fields decide
     * whether an entry is kept.
     */
    private boolean isValid() {
        return (identifier != null && identifier.length() > 0 &&
                title != null && title.length() > 0 &&
                url != null);
    }

    public boolean isPaid() {
        return cost.equalsIgnoreCase("paid");
    }

    /**
     * A feed starts visible, and either of two rules can suppress it. The first is a private, paid
     * feed the user is not authorised for; the second is a marketing feed once the user is
     * authorised at all. For example, a feed flagged both private and marketing with cost "paid"
     * stays hidden before authorisation, and also after it, as long as that feed's entitlement is
     * missing.
     */
    public boolean isVisibleForAuthorisationState() {
        boolean suppressed = false;
        final Category attrs = categoryWithScheme("http://schema.pugpig.com/attributes");
        // Only whether the "private" and "marketing" keys exist matters, not their values.
        final boolean requiresAuth =  attrs != null && attrs.fields().containsKey("private");
        final boolean marketing = attrs != null && attrs.fields().containsKey("marketing");
        if (requiresAuth && isPaid() && !App.getAuth().isAuthorisedForFeed(identifier)) {
            App.getLog().i("Suppressing private feed "+identifier);
            suppressed = true;
        }
        if (marketing && App.getAuth().isAuthorised()) {
            App.getLog().i("Suppressing marketing feed "+identifier);
            suppressed = true;
        }

        return !suppressed;
    }

    public boolean isHidden() {
        final Category attrs = categoryWithScheme("http://schema.pugpig.com/attributes");
        // The same key-presence test, applied to "hidden"; it does not depend on authorisation.
        final boolean hidden = attrs != null && attrs.fields().containsKey("hidden");
        return hidden;
    }

    /**
     * Every filter key must match, and an empty filter matches anything. A null filter value fails
     * the whole check. If the entry holds an array under the key, any equal element matches;
     * otherwise the value is compared as a string, and a missing key reads as "". For example,
     * {"tags":"news"} matches both {"tags":["sport","news"]} and {"tags":"news"}.
     */
    public boolean matchesFilter(final Map<String,String>filter) {
        final Set<String> filterKeys = filter.keySet();
        final Iterator<String> filterIterator = filterKeys.iterator();
        while(filterIterator.hasNext()) {
            final String filterKey = filterIterator.next();
            final String filterValue = filter.get(filterKey);
            boolean matched = false;
            if (filterValue != null) {
                final JSONArray rawValue = rawEntry.optJSONArray(filterKey);
                if (rawValue != null) {
                    // Look for a match in the array
                    for(int i = 0; i < rawValue.length(); i++) {
                        if (filterValue.equals(rawValue.optString(i))) {
                            matched = true; // Found something
                            break;
                        }
                    }
                } else {
                    // Look for a match in the strings
                    final String rawStringValue = rawEntry.optString(filterKey);
                    matched = filterValue.equals(rawStringValue);
                }
            }
            if (!matched) return false;  // We tested this, and its not a match
        }
        // We didn't find any bogus entries
        return true;  // its valid for the filter
    }



    /**
     * Returns the ids of the enabled feeds in saved order for one library, or null. Both
     * preference keys are the resource string with libraryName appended. If no ids are stored, the
     * result is null and nothing is changed. If the flags are missing, differ in length or contain
     * no "Y", both preferences are removed and the result is null.
     */
    public static ArrayList<String> orderedFeedIdsFromSettings(String libraryName) {
        final UserDefaults defaults = new UserDefaults();
        final ArrayList<String> orderedFeedIds = defaults.stringsForKey(App.getContext().getString(R.string.preference_key_feeds_ids) + libraryName);

        if (orderedFeedIds != null) {
            final ArrayList<String> orderedFeedsEnabled = defaults.stringsForKey(App.getContext().getString(R.string.preference_key_feeds_enabled)  + libraryName);
            // If they don't match, something has gone catastrophically wrong
            if (orderedFeedsEnabled == null || orderedFeedsEnabled.size() != orderedFeedIds.size()) orderedFeedIds.clear();
            else {
                // Lets reverse it to a list of switched on feeds
                final ArrayList<String> ids = new ArrayList<String>();
                // Flags line up with ids by index: ids [a,b,c] with flags [Y,N,Y] give [a,c].
                for(int idx = 0; idx < orderedFeedsEnabled.size(); ++idx) {
                    if ("Y".equals(orderedFeedsEnabled.get(idx))) {
                        ids.add(orderedFeedIds.get(idx));
                    }
                }
                // If the list is empty, something has gone horribly wrong
                if (ids.isEmpty()) {
                    App.getLog().w("list of ordered, enabled feeds unexpectedly empty");
                    // Clearing turns this into the empty-list case below, which removes both
                    // preferences.
                    orderedFeedIds.clear();  // Lets pretend our list doesn't exist at all
                } else return ids;
            }

        }

        // orderedFeedIds is non-null and empty only after one of the two clear() calls above.
        if (orderedFeedIds != null && orderedFeedIds.isEmpty()) {
            // If the list of ordered feeds is invalid, reset it
            App.getLog().w("list of ordered feeds is invalid, resetting to default");
            defaults.remove(App.getContext().getString(R.string.preference_key_feeds_ids) + libraryName);
            defaults.remove(App.getContext().getString(R.string.preference_key_feeds_enabled) + libraryName);
            defaults.synchronize();
            return null;
        }
        return orderedFeedIds;
    }

    /**
     * Does nothing unless an id list is already stored for the library. A missing or mismatched
     * flag list is rebuilt with every feed enabled before merging. Afterwards, if no feed is
     * enabled, all of them are switched back on.
     */
    public static void updateSettingsFeedOrder(final ArrayList<FeedReference> feeds, String libraryName) {
        // Merges the current feed ids into the saved feed order, dropping feeds that no longer exist
        final ArrayList<String> updatedIds = new ArrayList<String>();
        for(FeedReference feed : feeds) {
            updatedIds.add(feed.identifier);
        }
        final UserDefaults defaults = new UserDefaults();

        final ArrayList<String> lastUsedFeeds = defaults.stringsForKey(App.getContext().getString(R.string.preference_key_feeds_ids) + libraryName);
        if (lastUsedFeeds != null) {
            ArrayList<String> lastUsedFeedsEnabled = defaults.stringsForKey(App.getContext().getString(R.string.preference_key_feeds_enabled) + libraryName);
            if (lastUsedFeedsEnabled == null || lastUsedFeeds.size() != lastUsedFeedsEnabled.size()) {
                // The lengths don't match. Lets add a Y for each saved feed
                lastUsedFeedsEnabled = new ArrayList<String>();
                // For example, three saved ids with no usable flags become [Y,Y,Y]; any earlier
                // flags are dropped.
                for(String feed : lastUsedFeeds) lastUsedFeedsEnabled.add("Y");
            }
            // Changes both lists in place and keeps them the same length.
            mergeOrderFeeds(lastUsedFeeds, lastUsedFeedsEnabled, updatedIds);

            // make sure at least one feed remains checked
            boolean anySet = false;
            for(String isEnabled : lastUsedFeedsEnabled) {
                if ("Y".equals(isEnabled)) {
                    anySet = true;
                    break;
                }
            }

            // All feeds are re-enabled, not just one. An empty merged list is still written, and
            // orderedFeedIdsFromSettings later treats it as invalid and removes it.
            if (!anySet) {
                for(int i = 0; i < lastUsedFeedsEnabled.size(); i++) {
                    lastUsedFeedsEnabled.set(i, "Y");
                }
            }


            defaults.setObject(lastUsedFeeds, App.getContext().getString(R.string.preference_key_feeds_ids) + libraryName);
            defaults.setObject(lastUsedFeedsEnabled, App.getContext().getString(R.string.preference_key_feeds_enabled)+ libraryName);
            defaults.synchronize();
        }

    }

    /**
     * Saved ids keep the user's order, and each new id is inserted, enabled, just after its
     * predecessor in updatedIds. Example: saved [b,c] with current [a,b,x,c]. a is at index 0, so
     * it goes first: [a,b,c]. x follows b, at position 1+1=2, giving [a,b,x,c].
     */
    private static void mergeOrderFeeds(ArrayList<String> lastUsedFeedIds, ArrayList<String> lastUsedFeedsEnabled, final ArrayList<String>updatedIds) {
        // Remove any ids from the old feeds that don't exist in the set of current ids. Make sure we also remove them from the enabled array
        for(int i = 0; i < lastUsedFeedIds.size(); ) {
            String entry = lastUsedFeedIds.get(i);
            // i advances only when nothing was removed, because remove shifts the next element
            // into slot i.
            if (updatedIds.contains(entry)) i++;
            else {
                lastUsedFeedIds.remove(i);
                // Removing the same index from the flags keeps the two lists aligned.
                lastUsedFeedsEnabled.remove(i);
            }
        }
        // Insert any new ids right after the id that precedes them in the current list, or at the end if that is the last entry
        for(int idx = 0; idx < updatedIds.size(); ++idx) {
            String updatedId = updatedIds.get(idx);
            if (!lastUsedFeedIds.contains(updatedId)) {
                if (idx == 0) {
                    // Its the first entry. Just add at the beginning
                    lastUsedFeedIds.add(0, updatedId);
                    lastUsedFeedsEnabled.add(0, "Y");
                } else {
                    String prevId = updatedIds.get(idx - 1);
                    // prevId is always present, either kept by the first pass or inserted on the
                    // previous iteration, so indexOf finds it and position is at least 1.
                    int position = 1 + lastUsedFeedIds.indexOf(prevId);
                    // Comparing with the flags size works because both lists are the same length;
                    // position equal to size means prevId is last, so the new id is appended.
                    if (position < lastUsedFeedsEnabled.size()) {
                        // It's not the last entry. add it to its place
                        lastUsedFeedIds.add(position, updatedId);
                        lastUsedFeedsEnabled.add(position, "Y");
                    } else {
                        // place it at the end
                        lastUsedFeedIds.add(updatedId);
                        lastUsedFeedsEnabled.add("Y");
                    }
                }
            }

        }
    }

    public FeedTheme getTheme() {
        return theme;
    }
}
