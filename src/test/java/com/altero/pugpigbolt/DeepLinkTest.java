/*
 * Checks where deep links lead once the app is past its onboarding and consent gates.
 * startThroughGates starts an AppRunner with an optional VIEW link, passes the gates and keeps the
 * runner in a field that route reads, so each test must call it before route. route hands a link
 * straight to App.handleDeepLink from the top activity and collects what it started. The first
 * path segment picks the target: t for a tab, d for a feed, c for a named screen, and any other
 * path on the live domain for the content screen.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.altero.pugpigbolt.ui.AnalyticsConsentActivity;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.EditTimelinesActivity;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Set by startThroughGates and read by route and the assertions; it is null until a test
     * starts the app.
     */
    private AppRunner runner;

    private AppRunner startThroughGates(Uri link) {
        runner = new AppRunner().start(link);
        return runner.passGates();
    }

    @Test
    public void storyLinkOpensTheStoryPageThroughTheLocalServer() throws Exception {
        String story = "https://" + App.getLiveDomain() + "/articles/latest/book-fair.html";
        startThroughGates(Uri.parse(story)).top(ContentActivity.class);
        // The app must load the same path from the local web server rather than the live domain,
        // and both fetches must give identical bodies.
        String page = App.getNoxyBaseUrl() + "/articles/latest/book-fair.html";
        assertTrue(runner.describe(), runner.describe().contains("web view: " + page));
        assertEquals(AppRunner.fetch(story), AppRunner.fetch(page));
    }

    @Test
    public void linksLandWhereTheirPathSends() {
        // With no link the launcher lands on the tabs, which gives route a top activity to start
        // from.
        startThroughGates(null).top(TabContainerActivity.class);

        // The /t/<tab>/<feed> form gives the tab container with both names as extras, here news
        // and culture.
        Intent tab = route("https://localhost/t/news/culture").get(0);
        assertEquals(TabContainerActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("news", tab.getStringExtra("TCSA_SELECTED_TAB_NAME"));
        assertEquals("culture", tab.getStringExtra("TCSA_SELECTED_FEED_ID"));
        // The settings tab with a sub-page starts two activities: the tab container on settings
        // first, then the timelines editor.
        List<Intent> settings = route("https://localhost/t/settings/timelines");
        assertEquals("settings", settings.get(0).getStringExtra("TCSA_SELECTED_TAB_NAME"));
        assertEquals(EditTimelinesActivity.class.getName(), settings.get(1).getComponent().getClassName());
        // An unknown tab starts nothing, so route also requires handleDeepLink to return false.
        assertEquals(0, route("https://localhost/t/nosuchtab").size());

        // The id- prefix names a known feed, so "id-culture" gives TIMELINE_DYNAMIC_ID "culture".
        assertEquals("culture", route("https://localhost/d/id-culture").get(0).getStringExtra("TIMELINE_DYNAMIC_ID"));
        // an unknown feed id opens nothing, and is not read as an encoded feed
        assertEquals(0, route("https://localhost/d/id-nosuchfeed").size());
        // NO_WRAP keeps line breaks out of the encoded feed description, which must travel whole
        // as one path segment and come back unchanged as TIMELINE_DYNAMIC.
        String feed = Base64.encodeToString("{\"id\":\"sport\",\"title\":\"Sport\",\"feed\":\"feeds/sport.json\"}".getBytes(), Base64.NO_WRAP);
        assertEquals(feed, route("https://localhost/d/" + feed).get(0).getStringExtra("TIMELINE_DYNAMIC"));

        assertEquals(OnboardingActivity.class.getName(), route("https://localhost/c/onboarding").get(0).getComponent().getClassName());
        assertEquals(AnalyticsConsentActivity.class.getName(), route("https://localhost/c/analyticstracking").get(0).getComponent().getClassName());

        // the live domain with its port, any other path: the content screen; pages of the app's own shell and
        // forced-external files: nothing; another host is not the app's
        Intent content = route("https://localhost:8443/articles/culture/film-review.html").get(0);
        assertEquals(ContentActivity.class.getName(), content.getComponent().getClassName());
        // The DEEP_LINK extra carries the full link, port included.
        assertEquals("https://localhost:8443/articles/culture/film-review.html", content.getStringExtra("DEEP_LINK"));
        assertEquals(0, route("https://localhost/").size());
        assertEquals(0, route("https://localhost/bolt_timeline.html").size());
        assertEquals(0, route("https://localhost/files/annual-report.pdf").size());
        assertEquals(0, route("https://example.org/t/news/culture").size());
    }

    /** Hands the link to the app as a screen would, and gives the activities started, in order. */
    private List<Intent> route(String link) {
        boolean handled = App.handleDeepLink(runner.top(), Uri.parse(link), false);
        List<Intent> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(runner.top()).getNextStartedActivityForResult()) != null) started.add(0, next.intent);
        // The link is the failure message; handled must be true exactly when at least one activity
        // was started.
        assertEquals(link, handled, !started.isEmpty());
        return started;
    }
}
