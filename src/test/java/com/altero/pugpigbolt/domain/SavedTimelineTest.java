/*
 * Checks saved stories: one is saved from the timeline page through the bridge and another from an
 * article's menu. The test then reads the saved list back through the bridge, opens an article
 * from the saved page, and sees the same list on the settings page and after a fresh start. ids
 * turns the bridge's stories JSON into story ids for comparison.
 */
package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.ContentActivityTest;
import com.altero.pugpigbolt.ui.SavedTimelineActivity;
import com.altero.pugpigbolt.ui.views.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Saved stories (J12): saved from the timeline page and from an article, listed, opened, and kept. */
@RunWith(RobolectricTestRunner.class)
public class SavedTimelineTest {
    @Test
    public void savedNewestFirstOpenedFromTheSavedListsAndKeptAcrossARestart() throws Exception {
        AppRunner runner = new AppRunner().start(null).passGates();
        WebView timeline = runner.webViews().get(0);
        JSONArray stories = new JSONObject(AppRunner.callBridge(timeline, "pugpigBridgeService", "stories")).getJSONArray("stories");
        // Story at index 2 is saved first, by handing its whole JSON to the bridge's setSaved.
        AppRunner.callBridge(timeline, "bridge", "setSaved", "{\"story\":" + stories.getJSONObject(2) + "}");
        // Opening the timeline's first story and tapping save makes it the most recent save.
        shadowOf(ContentActivityTest.open(runner, 0)).clickMenuItem(R.id.menu_save);
        // Each saved entry is a [timeline, story id] pair; the later save, morning-briefing, comes
        // first, so the list is newest first.
        assertEquals("{\"savedStories\": [[\"latest\",\"morning-briefing\"],[\"latest\",\"book-fair\"]]}",
                AppRunner.callBridge(timeline, "pugpigBridgeService", "savedStories"));

        runner.start(Uri.parse("https://localhost/t/saved"));
        WebView saved = runner.webViews().get(0);
        assertEquals(List.of("morning-briefing", "book-fair"), ids(saved));
        // Index 1 of the saved page is book-fair, the older save.
        ContentActivity article = ContentActivityTest.open(runner, 1);
        ViewPager pager = article.findViewById(R.id.viewpager);
        // The pager holds only the two saved stories, not the whole timeline.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(App.getNoxyBaseUrl() + "/articles/latest/book-fair.html", shadowOf(ContentActivityTest.page(article)).getLastLoadedUrl());

        runner.start(Uri.parse("https://localhost/t/settings/saved"));
        // top asserts that this URL brings SavedTimelineActivity to the front.
        runner.top(SavedTimelineActivity.class);
        assertEquals(List.of("morning-briefing", "book-fair"), ids(runner.webViews().get(0)));

        // A new AppRunner stands for a restart; the saved order must survive it unchanged.
        AppRunner restarted = new AppRunner().start(Uri.parse("https://localhost/t/saved"));
        assertEquals(List.of("morning-briefing", "book-fair"), ids(restarted.webViews().get(0)));
    }

    private static List<String> ids(WebView timeline) throws Exception {
        JSONArray stories = new JSONObject(AppRunner.callBridge(timeline, "pugpigBridgeService", "stories")).getJSONArray("stories");
        List<String> ids = new ArrayList<>();
        // Builds a Story from each JSON entry and keeps only its id, so the order of the bridge's
        // list is kept.
        for (int i = 0; i < stories.length(); i++) ids.add(new Story(stories.getJSONObject(i)).getId());
        return ids;
    }
}
