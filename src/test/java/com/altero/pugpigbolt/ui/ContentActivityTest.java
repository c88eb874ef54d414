/*
 * Exercises the article reader: the pager, its text size, read marking, the menu and navigator,
 * recreation, and content deep links. A story is opened by asking the timeline page's bridge for
 * its story list and passing one entry back to viewArticle, as a tap on the page would. The static
 * open and page helpers are also used by other tests. open(int) stores the runner and timeline web
 * view in fields that later steps read, so it runs first in a test. Robolectric web views load
 * nothing, so page-finished callbacks are fired by hand and looper time is advanced for timed
 * work.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.StoreTesting;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.adapter.NavigatorAdapter;
import com.altero.pugpigbolt.ui.fragment.NavigatorFragment;
import com.altero.pugpigbolt.ui.views.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Reading an article (J07): opened from the Latest timeline of the sample, or by a content deep link. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
    /**
     * Set by open(int), or directly by tests that start the app their own way; the static helpers
     * take their runner as a parameter instead.
     */
    private AppRunner runner;
    private WebView timeline;

    /** Starts the app to its tabs, and opens the story at the index of the Latest feed as its timeline page does. */
    private ContentActivity open(int index) throws Exception {
        runner = new AppRunner().start(null).passGates();
        // After the gates, the first web view is the Latest timeline page; the read-marking check
        // later queries that page's readStories through it.
        timeline = runner.webViews().get(0);
        return open(runner, index);
    }

    /** Opens the story at the index of the timeline on top, as the timeline page does. */
    public static ContentActivity open(AppRunner runner, int index) throws Exception {
        WebView timeline = runner.webViews().get(0);
        // The page's service returns an object whose stories array is in feed order, so index is
        // the story's place in the pager; for example, index 1 is harbour-in-pictures and the
        // pager starts on item 1.
        JSONArray stories = new JSONObject(AppRunner.callBridge(timeline, "pugpigBridgeService", "stories")).getJSONArray("stories");
        // Hands over the story's JSON as the page would; settling then lets ContentActivity start
        // and become the top activity.
        AppRunner.callBridge(timeline, "bridge", "viewArticle", stories.getJSONObject(index).toString());
        return runner.settle().top(ContentActivity.class);
    }

    /** The web view of the pager's current page. */
    public static WebView page(ContentActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager also keeps its neighbouring pages as children, so the current one is the child
        // whose left edge equals the pager's scroll offset; after a swipe to item 2 the scroll is
        // two page widths and only that child matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView web = pager.getChildAt(i).findViewById(R.id.webview);
            if (web != null && pager.getChildAt(i).getLeft() == pager.getScrollX()) return web;
        }
        // Fails with the scroll offset when no child lines up, as can happen mid-scroll.
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    @Test
    public void swipesThroughTheFeedWithTheTextSizeAndMarksTheStoryRead() throws Exception {
        ContentActivity activity = open(1);
        // Set before the page finishes loading, so the callback below injects the 1.3 scale into
        // the page's root font size as 130 percent.
        App.setActiveFontSize(1.3);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The Latest feed holds four stories.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        WebView page = page(activity);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(App.getNoxyBaseUrl() + "/articles/latest/harbour-in-pictures.html", url);
        // Fired by hand because no page is really loaded; the font size script is what the client
        // evaluates in response.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("document.documentElement.style.fontSize = (1.300000*100) + '%';", shadowOf(page).getLastEvaluatedJavascript());

        // Three seconds of main-looper time lets the delayed mark-as-read run before the timeline
        // page is asked for its read stories.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(AppRunner.callBridge(timeline, "pugpigBridgeService", "readStories").contains("[\"latest\",\"harbour-in-pictures\"]"));

        // A swipe moves one page, to the story at item 2; the toolbar then takes that story's own
        // header style.
        runner.swipe(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(App.getNoxyBaseUrl() + "/articles/latest/book-fair.html", shadowOf(page(activity)).getLastLoadedUrl());
        assertEquals("Events", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // the story's header style, "display: text(Events); tintcolor: #FFFFFF; backgroundcolor: #2E7D32"
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void menuSavesUnsavesSharesAndNavigates() throws Exception {
        ContentActivity activity = open(0);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_save));
        assertEquals("morning-briefing", App.getSavedTimeline().getStories().get(0).getId());
        // menu_save and menu_saved are the one toggle in its two states: the first click puts the
        // story at the head of the saved timeline, and the second removes it.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_saved));
        assertTrue(App.getSavedTimeline().getStories().isEmpty());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
        runner.settle();
        // outside collects the intents sent out of the app; the share is the last of them, a
        // chooser wrapping an ACTION_SEND with the story's title and public URL.
        Intent chooser = runner.outside.get(runner.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Morning briefing", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://localhost:8443/articles/latest/morning-briefing.html", send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_navigator));
        runner.settle();
        NavigatorFragment navigator = (NavigatorFragment) activity.getSupportFragmentManager().findFragmentByTag("navigator");
        RecyclerView list = navigator.getView().findViewById(R.id.navigator_recyclerview);
        // The navigator lists the same four stories as the pager.
        assertEquals(4, list.getAdapter().getItemCount());

        // a row bound to another story while its thumbnail loads, then back to a cached one, keeps the cached one
        Set<Drawable> thumbnails = new HashSet<>();
        // Records the drawables shown before rebinding, so each row can later be checked against
        // these same objects by identity.
        for (int i = 0; i < list.getChildCount(); i++) thumbnails.add(((ImageView) list.getChildAt(i).findViewById(R.id.image)).getDrawable());
        NavigatorAdapter adapter = (NavigatorAdapter) list.getAdapter();
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        // The raw Adapter cast allows bindViewHolder to be called on a plain ViewHolder. The
        // second setItems restores the feed's own list, so after both binds row 0 shows its
        // original story again. Settling lets whatever the first bind started finish before the
        // check.
        adapter.setItems(Collections.singletonList(new Story(StoreTesting.story("culture", "film-review"))), 0);
        ((RecyclerView.Adapter) adapter).bindViewHolder(row, 0);
        adapter.setItems(App.getTimelineByFeedId("latest").getArticles(), 0);
        ((RecyclerView.Adapter) adapter).bindViewHolder(row, 0);
        runner.settle();
        for (int i = 0; i < list.getChildCount(); i++) assertTrue(thumbnails.contains(((ImageView) list.getChildAt(i).findViewById(R.id.image)).getDrawable()));

        // Tapping the third row moves the pager to item 2 and removes the navigator.
        list.getChildAt(2).performClick();
        runner.settle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertFalse(navigator.isAdded());

        // the screen is made again (a rotation) while the navigator shows: it opens again with its stories
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_navigator));
        runner.settle();
        // Recreated while the navigator is showing; the new instance is fetched from the top
        // because the old reference no longer shows.
        activity.recreate();
        activity = runner.settle().top(ContentActivity.class);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_navigator));
        runner.settle();
        navigator = (NavigatorFragment) activity.getSupportFragmentManager().findFragmentByTag("navigator");
        assertEquals(4, ((RecyclerView) navigator.getView().findViewById(R.id.navigator_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void recreatedBeforeTheAppIsReadyItStillOpensItsStory() throws Exception {
        // a first start binds the device's services; then the app starts again, and is not ready yet
        new AppRunner().start(null);
        runner = new AppRunner();
        // Carries the story JSON and source screen extras that ContentActivity reads, since no
        // timeline page opens it here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra(ContentActivity.JSON, StoreTesting.story("latest", "book-fair"))
                .putExtra(ContentActivity.SOURCE_SCREEN, "/Timeline");
        // recreated (turned) at once, before the main looper runs and the app can get ready
        ActivityController<ContentActivity> article = Robolectric.buildActivity(ContentActivity.class, intent).create();
        // Only create has run, and the recreate comes before runner.start, so the activity must
        // rebuild from its intent while the app is still getting ready.
        article.recreate();
        runner.start(null);
        // Once the app is ready, the activity must neither be finishing nor be left without a
        // pager adapter.
        assertFalse(article.get().isFinishing());
        assertNotNull(((ViewPager) article.get().findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void contentDeepLinkOpensTheStoryInItsFeed() throws Exception {
        runner = new AppRunner().start(null).passGates();
        // A second start with a content link on the live domain whose path names the latest feed
        // and book-fair, item 2 of the four stories.
        runner.start(Uri.parse("https://localhost:8443/articles/latest/book-fair.html"));
        ContentActivity activity = runner.top(ContentActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(App.getNoxyBaseUrl() + "/articles/latest/book-fair.html", shadowOf(page(activity)).getLastLoadedUrl());
    }
}
