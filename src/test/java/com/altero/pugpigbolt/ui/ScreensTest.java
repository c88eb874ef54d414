/*
 * Opens every screen from a running app and checks what it shows and that its backgrounds and text
 * colours come from the theme loaded at start. start passes the onboarding and consent screens and
 * keeps the runner and theme in fields that every helper uses, so each test calls it first.
 * Screens are reached by deep links on the live domain, by taps, or by calling the JavaScript
 * interface a page would use. Helpers find views by text or by a web view's last loaded URL and
 * read ColorDrawable backgrounds. Store state is set by reflection because Play billing is not
 * available in the test.
 */
package com.altero.pugpigbolt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.altero.pugpig.net.auth.GooglePlayAuthorisation;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.ui.fragment.WebViewFragment;
import com.altero.pugpigbolt.ui.views.ZoomableImageView;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.util.StringUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Each screen opens from the running app (a deep link, a tap, or the bridge call that its page
 * would make) and shows its views in the shipped theme's colours.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Set by start and used by every helper; JUnit makes a new instance for each test method, so
     * nothing carries over between tests.
     */
    private AppRunner runner;
    /**
     * The theme the app loaded at start, from which every expected colour is read.
     */
    private BoltTheme theme;

    @Test
    public void tabsShowTheirScreens() {
        start();
        String noxy = App.getNoxyBaseUrl();
        BottomNavigationView bar = runner.top().findViewById(R.id.navigationbar);
        // Five tabs, each reached below by its /t/ link: timeline, editions, saved, web and
        // settings.
        assertEquals(5, bar.getMenu().size());
        assertEquals(theme.getTimeline_tabbar_backgroundColour(), colour(bar));
        Fragment group = tab(TimelineGroupFragment.class);
        assertEquals(theme.getTimeline_backgroundColour(), colour(group.getView()));
        // shows searches runner.describe, where a web view appears as its last loaded URL after
        // the prefix web view:.
        shows("Latest", "Culture", "web view: " + noxy + "/bolt_timeline.html");
        // the Culture feed's own toolbar logo gives way to the theme's again on Latest, which has none
        Drawable logo = logo();
        runner.tap("Culture");
        Drawable culture = logo();
        // assertNotSame compares drawable identity, so the check is that the toolbar's logo was
        // set anew on each feed change, not which image it shows.
        assertNotSame(logo, culture);
        runner.tap("Latest");
        assertNotSame(culture, logo());

        open("/t/editions", TabContainerActivity.class);
        group = tab(StorefrontGroupFragment.class);
        // The storefront tab's container takes the magazine storefront's background colour from
        // the theme.
        assertEquals(theme.storefront.get("magazine").background_colour, colour(group.getView().findViewById(R.id.container)));
        shows("Monthly", "Specials", "web view: " + noxy + "/bolt_storefront.html");

        open("/t/saved", TabContainerActivity.class);
        tab(SavedTimelineFragment.class);
        assertEquals(theme.getSaved_toolbar_backgroundColour(), colour(runner.top().findViewById(R.id.toolbar)));
        shows(StringUtils.getLocalisableString(R.string.screen_title_saved), "web view: " + noxy + "/bolt_timeline.html");

        open("/t/web", TabContainerActivity.class);
        assertEquals(theme.getTimeline_backgroundColour(), colour(tab(WebViewFragment.class).getView()));
        // The web tab's page is found by the empty token parameter at the end of its URL, and its
        // load callback is fired by hand.
        pageFinished(webView(runner.top().getWindow().getDecorView(), "token="));
        shows("web view: https://localhost:8443/pages/web-tab.html?app=bolt-sample&token=");

        open("/t/settings", TabContainerActivity.class);
        assertEquals(theme.getSettings_backgroundColour(), colour(tab(SettingsFragment.class).getView()));
        shows("Sign in", "Membership", "Join", "Text size", "Privacy");
        assertEquals(theme.getSettings_list_sectionHeader_font_colour(), ((TextView) find("Account")).getCurrentTextColor());
        // The banner colour sits on the parent of the banner image.
        assertEquals(theme.getSettings_custom_banner_backgroundColour(), colour((View) runner.top().findViewById(R.id.settings_bannercell_image).getParent()));
        SeekBar textSize = runner.top().findViewById(R.id.settings_textresize_selector);
        // The text size slider has one step per configured size, so its max is the count minus
        // one; five sizes, for example, give 0 to 4.
        assertEquals(App.getConfig().fontSizes.size() - 1, textSize.getMax());
    }

    @Test
    public void tabsMadeAgainFromTheirSavedStateShowTheirScreens() {
        start();
        madeAgain();
        shows("Latest", "Culture", "web view: " + App.getNoxyBaseUrl() + "/bolt_timeline.html");

        open("/t/web", TabContainerActivity.class);
        // The fragment made again must load the same URL as before, including the empty token.
        WebView page = madeAgain().getView().findViewById(R.id.webview);
        assertEquals("https://localhost:8443/pages/web-tab.html?app=bolt-sample&token=", shadowOf(page).getLastLoadedUrl());

        open("/t/settings", TabContainerActivity.class);
        madeAgain();
        shows("Sign in", "Membership", "Join", "Text size", "Privacy");
    }

    /** Makes the tab's fragment again from its arguments and saved state, as Android does after a rotation or process restore. */
    private Fragment madeAgain() {
        FragmentManager fragments = ((FragmentActivity) runner.top()).getSupportFragmentManager();
        Fragment tab = fragments.findFragmentById(R.id.contentview);
        // Instantiated from the class name through the manager's factory, the way the system
        // restores a fragment.
        Fragment again = fragments.getFragmentFactory().instantiate(tab.getClass().getClassLoader(), tab.getClass().getName());
        again.setArguments(tab.getArguments());
        // The live fragment's saved state is set before the replace, so the new one starts from it
        // as after a process restore.
        again.setInitialSavedState(fragments.saveFragmentInstanceState(tab));
        // commitNow applies the replace at once; settling then lets the new fragment build its
        // views and load.
        fragments.beginTransaction().replace(R.id.contentview, again).commitNow();
        runner.settle();
        return again;
    }

    @Test
    public void settingsItemsOpenTheirScreens() {
        start();
        open("/t/settings/about", SettingsContentActivity.class);
        assertEquals(theme.getSettings_toolbar_backgroundColour(), colour(runner.top().findViewById(R.id.toolbar)));
        // The about page comes from the app's bundled assets rather than from the server.
        shows("web view: file:///android_asset/bundle/settings/about.html");
        back(1);

        open("/t/settings/timelines", EditTimelinesActivity.class);
        assertEquals(theme.getSettings_toolbar_backgroundColour(), colour(runner.top().findViewById(R.id.toolbar)));
        shows("Sections", "Latest", "Culture");
        back(1);

        open("/t/settings/saved", SavedTimelineActivity.class);
        assertEquals(theme.getSaved_toolbar_backgroundColour(), colour(runner.top().findViewById(R.id.toolbar)));
        shows("web view: " + App.getNoxyBaseUrl() + "/bolt_timeline.html");
        // turned, the screen keeps the one timeline that the system restored
        runner.top().recreate();
        FragmentActivity saved = runner.settle().top(SavedTimelineActivity.class);
        // Only one SavedTimelineFragment may exist after recreation: the restored one, with none
        // added on top of it.
        assertEquals(1, saved.getSupportFragmentManager().getFragments().stream().filter(SavedTimelineFragment.class::isInstance).count());
        back(1);

        open("/t/settings/appicon", CustomIconsActivity.class);
        shows("Standard", "Night");
        back(1);

        // five taps on the version cell open the diagnostics
        open("/t/settings", TabContainerActivity.class);
        ViewGroup cells = runner.top().findViewById(R.id.settings_container);
        // The version cell is the last child of the settings container.
        View version = cells.getChildAt(cells.getChildCount() - 1);
        // All five taps are made before settling; CustomSettingsActivityTest settles after four to
        // show that four are not enough.
        for (int i = 0; i < 5; i++) version.performClick();
        runner.settle().top(CustomSettingsActivity.class);
        assertEquals(theme.getSettings_toolbar_backgroundColour(), colour(runner.top().findViewById(R.id.toolbar)));
        shows("Configuration mode", "Clear download cache");
    }

    @Test
    public void readingScreensOpenFromTheTimeline() throws Exception {
        start();
        // The timeline page is found by the end of its URL, and its legacy bridge is taken from
        // the web view's JavaScript interfaces, so viewArticle runs as if the page had called it.
        LegacyTimelineBridge timeline = (LegacyTimelineBridge) bridge(webView(runner.top().getWindow().getDecorView(), "/bolt_timeline.html"), "bridge");
        timeline.viewArticle(story("harbour-in-pictures"));
        runner.settle().top(ContentActivity.class);
        String page = App.getNoxyBaseUrl() + "/articles/latest/harbour-in-pictures.html";
        shows("web view: " + page);
        assertEquals(theme.getContent_backgroundColour(), colour(root()));

        // the page's script hands its figures to the bridge when one is tapped
        PugpigBridgeService article = (PugpigBridgeService) bridge(webView(runner.top().getWindow().getDecorView(), page), "pugpigBridgeService");
        String image = App.getNoxyBaseUrl() + "/images/gallery/latest-harbour-in-pictures-";
        // Two images; the first one's caption is then checked for the theme's caption colour.
        article.openImageGallery("{\"images\": [{\"imageId\": \"\", \"src\": \"" + image + "1.png\", \"caption\": \"Picture 1 of 3\", \"copyright\": \"Sample Gazette\"}, "
                + "{\"imageId\": \"\", \"src\": \"" + image + "2.png\", \"caption\": \"Picture 2 of 3\", \"copyright\": \"Sample Gazette\"}], \"initialImage\": 0}");
        runner.settle().top(ImageGalleryActivity.class);
        ZoomableImageView zoomable = runner.top().findViewById(R.id.gallery_image);
        assertNotNull(zoomable.getDrawable());
        assertEquals(theme.getContent_image_backgroundColour(), colour((View) zoomable.getParent()));
        assertEquals(theme.getContent_image_caption_font_colour(), ((TextView) find("Picture 1 of 3")).getCurrentTextColor());
        // Closes the gallery and then the article, back to the tabs.
        back(2);

        // a locked story without a page opens the paywall; one with a page shows it over the page
        timeline.viewArticle(story("members-note"));
        // members-note has no page, so the paywall screen opens instead of the reader.
        runner.settle().top(PaywallActivity.class);
        assertEquals(theme.getPaywall_background_colour(), colour((View) runner.top().findViewById(R.id.paywall_image).getParent()));
        shows(StringUtils.getLocalisableString(R.string.paywall_sign_in));
        back(1);
        timeline.viewArticle(story("inside-the-newsroom"));
        runner.settle().top(ContentActivity.class);
        // inside-the-newsroom has a page, so the reader opens with its paywall container shown
        // over it.
        assertEquals(View.VISIBLE, runner.top().findViewById(R.id.paywall_container).getVisibility());
        assertEquals(theme.getPaywall_background_colour(), colour((View) runner.top().findViewById(R.id.paywall_image).getParent()));
        back(1);

        open("/c/audioplayer", AudioPlayerActivity.class);
        assertEquals(theme.getAudioplayer_toolbar_backgroundColour(), colour(root()));
        shows("Now playing", "Nothing playing");
    }

    @Test
    public void accountLinksOpenSignInAndTheStore() throws Exception {
        start();
        open("/c/signin", LoginActivity.class);
        assertEquals(theme.getSign_in_background_colour(), colour(root()));
        assertEquals(2, ((ViewGroup) runner.top().findViewById(R.id.auth_fields)).getChildCount());
        back(1);

        // Play's billing service can't be had here: the test sets the Google store as it stands once connected
        googleStore(false);
        open("/c/subscribe", SubscribeActivity.class);
        ViewGroup options = runner.top().findViewById(R.id.subscribe_options);
        assertEquals(App.getConfig().activeGoogleSubscriptionSkus.size(), options.getChildCount());
        for (int i = 0; i < options.getChildCount(); i++) {
            // Each option's background is looked up by the store subscription id at the same
            // index.
            assertEquals(theme.getSubscribe_subscribe_background_colour(App.getAuth().storeSubscriptionId(i)), colour(options.getChildAt(i)));
        }
        back(1);

        // With a subscription active, the register link opens the screen for linking it.
        googleStore(true);
        open("/c/register", LinkSubscriptionActivity.class);
        assertEquals(theme.getSettings_toolbar_backgroundColour(), colour(runner.top().findViewById(R.id.toolbar)));
        shows(StringUtils.getLocalisableString(R.string.link_subscription_title));
    }

    @Test
    public void meteredPaywallShowsItsBannerOverALockedStory() throws Exception {
        // Called for its effect only: its returned runner is not kept, and start below makes the
        // one this test uses.
        AppRunner.withVariant("metered");
        start();
        LegacyTimelineBridge timeline = (LegacyTimelineBridge) bridge(webView(runner.top().getWindow().getDecorView(), "/bolt_timeline.html"), "bridge");
        timeline.viewArticle(story("inside-the-newsroom"));
        runner.settle().top(ContentActivity.class);
        // Under the meter the full paywall container stays hidden, and only the banner shows.
        assertEquals(View.GONE, runner.top().findViewById(R.id.paywall_container).getVisibility());
        View banner = runner.top().findViewById(R.id.paywall_banner_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(theme.getPaywall_banner_background_colour(), colour(((ViewGroup) banner).getChildAt(0)));
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        // getLocationInWindow gives the banner's top in window pixels; its top plus its height
        // must not pass the root's height, so the banner is not pushed below the screen.
        assertTrue("banner on screen", at[1] + banner.getHeight() <= root().getHeight());
    }

    /** Starts the app and passes the onboarding and analytics consent screens, as a user would. */
    private void start() {
        runner = new AppRunner().start(null);
        theme = App.getTheme();
        runner.top(OnboardingActivity.class);
        // The onboarding container's colour comes from the welcome screen's own help screen theme.
        assertEquals(theme.help_screen_theme.get("welcome").help_screen_backgroundColour, colour(runner.top().findViewById(R.id.onboarding_container)));
        runner.tap(StringUtils.getLocalisableString(R.string.help_screens_skip)).top(AnalyticsConsentActivity.class);
        assertEquals(theme.getAnalytics_consent_background_colour(), colour(root()));
        runner.tap(StringUtils.getLocalisableString(R.string.analytics_consent_confirm)).top(TabContainerActivity.class);
    }

    /** Follows a link on the app's live domain as the app does, and checks the screen it opens. */
    private <T extends Activity> T open(String path, Class<T> type) {
        // The path is appended to the app's live domain and handed to handleDeepLink from whatever
        // activity is on top.
        App.handleDeepLink(runner.top(), Uri.parse("https://localhost:8443" + path), false);
        return runner.settle().top(type);
    }

    /**
     * Each step finishes the top activity and settles, so the screen below is on top before the
     * next finish.
     */
    private void back(int screens) {
        for (int i = 0; i < screens; i++) {
            runner.top().finish();
            runner.settle();
        }
    }

    /** The root view of the screen's layout. */
    private View root() {
        // The first child of android.R.id.content is the layout the activity set as its content.
        return ((ViewGroup) runner.top().findViewById(android.R.id.content)).getChildAt(0);
    }

    private <T extends Fragment> T tab(Class<T> type) {
        // The fragment in the contentview container is the current tab; the failure message names
        // the fragment actually found.
        Fragment fragment = ((FragmentActivity) runner.top()).getSupportFragmentManager().findFragmentById(R.id.contentview);
        assertTrue(String.valueOf(fragment), type.isInstance(fragment));
        return type.cast(fragment);
    }

    private void shows(String... texts) {
        String screen = runner.describe();
        for (String text : texts) assertTrue(text + " in " + screen, screen.contains(text));
    }

    private View find(String text) {
        View view = AppRunner.find(runner.top().getWindow().getDecorView(), text);
        assertNotNull(text + " in " + runner.describe(), view);
        return view;
    }

    /** The logo that the toolbar of the tabs shows. */
    private Drawable logo() {
        // The logo is the first child of the toolbar's custom view.
        return ((ImageView) ((ViewGroup) runner.top().findViewById(R.id.toolbar_custom_view)).getChildAt(0)).getDrawable();
    }

    private static int colour(View view) {
        // Fails with a cast error when the background is not a plain ColorDrawable, and with a
        // null error when there is no background.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static WebView webView(View view, String url) {
        // String.valueOf turns a never-loaded web view's null URL into the text null so that
        // endsWith can run; the walk is depth-first and returns the first match.
        if (view instanceof WebView && String.valueOf(shadowOf((WebView) view).getLastLoadedUrl()).endsWith(url)) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i), url);
            if (found != null) return found;
        }
        return null;
    }

    private static Object bridge(WebView page, String name) {
        // Returns the object registered under that JavaScript interface name, the one the page's
        // script would reach.
        return shadowOf(page).getJavascriptInterface(name);
    }

    /** Robolectric's web views load nothing: tell the page's client what the engine would. */
    private void pageFinished(WebView page) {
        // Passes the last loaded URL, the one the engine would report once loading finished.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        runner.settle();
    }

    /** A story of the latest feed as the timeline page hands it to the bridge. */
    private static String story(String id) throws JSONException {
        // Reads the feed's JSON array and returns the entry whose Story id matches, serialised as
        // the page passes it to viewArticle; an unknown id fails the test.
        JSONArray stories = new JSONArray(App.getTimelineByFeedId("latest").getJSON());
        for (int i = 0; i < stories.length(); i++) {
            if (id.equals(new Story(stories.getJSONObject(i)).getId())) return stories.getJSONObject(i).toString();
        }
        throw new AssertionError(id);
    }

    private static void googleStore(boolean paid) throws ReflectiveOperationException {
        // The Google Play authorisation is private to the app's Auth, so it is reached by
        // reflection.
        Field field = Auth.class.getDeclaredField("googlePlayAuthorisation");
        field.setAccessible(true);
        GooglePlayAuthorisation store = (GooglePlayAuthorisation) field.get(App.getAuth());
        for (String name : new String[]{"storeAvailable", "subscriptionActive"}) {
            Field state = GooglePlayAuthorisation.class.getDeclaredField(name);
            state.setAccessible(true);
            // storeAvailable is always set to true, and subscriptionActive takes paid, so false
            // means a reachable store with no subscription.
            state.set(store, name.equals("storeAvailable") || paid);
        }
    }
}
