/*
 * Tests loading of the app's bundle (config, theme, strings) from the shipped assets, version 0,
 * and from a downloaded bundle written into version 9's local container. The write helpers put
 * single files under that container's bundle folder, so each test changes only what it needs.
 * Config errors surface in two ways: constructing BoltConfig throws, while validate returns false.
 * Further tests cover skipping config entries that are not objects, picking a toolbar text colour,
 * falling back from a missing region folder to its language, and fetching and parsing the
 * timelines list from the live domain.
 */
package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.LocaleList;

import com.altero.pugpigbolt.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BoltBundleTest {
    @Before
    public void setUp() {
        // Runs before each test so App is initialised on that test's Robolectric application.
        App.INSTANCE.initForTesting(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theShippedBundleBuildsItsConfigAndThemeAndValidates() {
        BoltBundle bundle = new BoltBundle(0);
        BoltConfig config = new BoltConfig(bundle);
        new BoltTheme(bundle, config);
        // The shipped bundle must pass validation as it is.
        assertTrue(bundle.validate());
        EnumSet<BoltConfig.TabType> types = EnumSet.noneOf(BoltConfig.TabType.class);
        for (BoltConfig.CustomTab tab : config.tabs) types.add(tab.type);
        // EnumSet equality requires these five tab types exactly, with none missing and none
        // extra.
        assertEquals(EnumSet.of(BoltConfig.TabType.timeline, BoltConfig.TabType.storefront, BoltConfig.TabType.saved_timeline,
                BoltConfig.TabType.webview, BoltConfig.TabType.settings), types);
    }

    @Test
    public void aConfigWithoutLiveDomainIsRefused() throws Exception {
        JSONObject config = new JSONObject(new BoltBundle(0).getFileAsString("config.json"));
        config.remove("live_domain");
        // The shipped config minus live_domain becomes version 9's config.json; mkdirs creates the
        // container's folders first.
        File file = new File(BoltBundle.getLocalBundleContainerPathForVersion(9), "bundle/config.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));

        BoltBundle bundle = new BoltBundle(9);
        // Construction throws with the exact message "Bad live_domain", while validate on the same
        // bundle only returns false.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> new BoltConfig(bundle));
        assertEquals("Bad live_domain", refused.getMessage());
        assertFalse(bundle.validate());
    }

    @Test
    public void toolbarButtonsAndInjectedParamsThatAreNotObjectsAreSkipped() throws Exception {
        JSONObject config = new JSONObject(new BoltBundle(0).getFileAsString("config.json"));
        // The first trailing toolbar button becomes a plain string; only object entries are kept,
        // leaving just help.
        config.getJSONArray("custom_tabs").getJSONObject(0).getJSONArray("trailing_toolbar_buttons").put(0, "search");
        // A string injected param must likewise be dropped, leaving only the token entry.
        config.getJSONObject("external_domains").getJSONObject("localhost").getJSONArray("injected_query_params").put(0, "app");
        write(9, "config.json", config.toString());

        BoltConfig loaded = new BoltConfig(new BoltBundle(9));
        List<String> icons = new ArrayList<>();
        for (BoltConfig.CustomTab.ToolbarIcon icon : loaded.tabs.get(0).toolbarIcons) icons.add(icon.name);
        assertEquals(List.of("help"), icons);
        // The access_token placeholder comes back as written, not substituted.
        assertEquals(Map.of("token", "{{access_token}}"), loaded.getInjectedQueryParamsForUrl("https://localhost/story.html"));
    }

    @Test
    public void aBrightGreenSettingsToolbarGetsDarkText() throws Exception {
        JSONObject theme = new JSONObject(new BoltBundle(0).getFileAsString("theme.json"));
        // Only the settings toolbar background is changed; the text colour is derived from it, and
        // for this bright green it must be black.
        theme.getJSONObject("theme").put("settings_toolbar_backgroundColour", "#00E676");
        write(9, "theme.json", theme.toString());
        // a downloaded bundle's theme names its own fonts and images
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // Every file in the shipped assets' bundle/fonts and bundle/images is copied into version
        // 9.
        for (String folder : List.of("fonts", "images")) {
            for (String name : assets.list("bundle/" + folder)) {
                try (InputStream in = assets.open("bundle/" + folder + "/" + name)) {
                    write(9, folder + "/" + name, in.readAllBytes());
                }
            }
        }
        BoltBundle bundle = new BoltBundle(9);
        assertEquals(Color.BLACK, new BoltTheme(bundle, new BoltConfig(bundle)).getSettings_toolbar_textColour());
    }

    @Test
    public void aRegionWithoutItsOwnFolderTakesTheFolderOfItsLanguage() throws Exception {
        String strings = new BoltBundle(0).getFileAsString("strings.xml");
        // Each region folder gets the shipped strings with only app_name changed, so the value
        // read shows which folder was used.
        write(9, "de-de/strings.xml", strings.replaceFirst("name=\"app_name\">[^<]*<", "name=\"app_name\">Deutsch<"));
        write(9, "en-gb/strings.xml", strings.replaceFirst("name=\"app_name\">[^<]*<", "name=\"app_name\">English<"));
        LocaleList before = LocaleList.getDefault();
        try {
            // en-US has no folder of its own, so it must fall back to en-gb; de-AT likewise falls
            // back to de-de.
            LocaleList.setDefault(LocaleList.forLanguageTags("en-US"));
            assertEquals("English", new BoltBundle(9).loadLocalizedStringBundle().get("app_name"));
            LocaleList.setDefault(LocaleList.forLanguageTags("de-AT"));
            assertEquals("Deutsch", new BoltBundle(9).loadLocalizedStringBundle().get("app_name"));
        } finally {
            // The default locales are restored so later tests are unaffected.
            LocaleList.setDefault(before);
        }
    }

    /** Writes a file of a downloaded bundle of the version; what it lacks is read from the shipped bundle. */
    private static void write(int version, String name, String contents) throws Exception {
        write(version, name, contents.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(int version, String name, byte[] contents) throws Exception {
        File file = new File(BoltBundle.getLocalBundleContainerPathForVersion(version), "bundle/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), contents);
    }

    @Test
    public void theStandInServesTheTimelinesListOfTheSampleFeeds() throws Exception {
        BoltConfig config = new BoltConfig(new BoltBundle(0));
        String list;
        // The timelines list is fetched over the network from the URL in the shipped config.
        try (InputStream in = config.timeLinesURL.openStream()) {
            list = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<FeedReference> feeds = FeedReference.feedsFromJSON(config.timeLinesURL, new JSONObject(list));
        List<String> ids = new ArrayList<>();
        for (FeedReference feed : feeds) ids.add(feed.identifier);
        // Order matters: the feeds must come in the list's order, starting with latest.
        assertEquals(List.of("latest", "culture", "members", "edition-2024-05", "edition-2024-06", "special-summer"), ids);
        // The first feed's URL must resolve to /feeds/latest.json on the config's live domain.
        assertEquals(new URL("https://" + config.liveDomain + "/feeds/latest.json"), feeds.get(0).url);
    }
}
