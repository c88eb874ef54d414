package com.altero.pugpigbolt.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class BoltBundleTest {
    @Before
    public void setUp() {
        App.INSTANCE.initForTesting(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theShippedBundleBuildsItsConfigAndThemeAndValidates() {
        BoltBundle bundle = new BoltBundle(0);
        BoltConfig config = new BoltConfig(bundle);
        new BoltTheme(bundle, config);
        assertTrue(bundle.validate());
        EnumSet<BoltConfig.TabType> types = EnumSet.noneOf(BoltConfig.TabType.class);
        for (BoltConfig.CustomTab tab : config.tabs) types.add(tab.type);
        assertEquals(EnumSet.of(BoltConfig.TabType.timeline, BoltConfig.TabType.storefront, BoltConfig.TabType.saved_timeline,
                BoltConfig.TabType.webview, BoltConfig.TabType.settings), types);
    }

    @Test
    public void aConfigWithoutLiveDomainIsRefused() throws Exception {
        JSONObject config = new JSONObject(new BoltBundle(0).getFileAsString("config.json"));
        config.remove("live_domain");
        File file = new File(BoltBundle.getLocalBundleContainerPathForVersion(9), "bundle/config.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));

        BoltBundle bundle = new BoltBundle(9);
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> new BoltConfig(bundle));
        assertEquals("Bad live_domain", refused.getMessage());
        assertFalse(bundle.validate());
    }

    @Test
    public void theStandInServesTheTimelinesListOfTheSampleFeeds() throws Exception {
        BoltConfig config = new BoltConfig(new BoltBundle(0));
        String list;
        try (InputStream in = config.timeLinesURL.openStream()) {
            list = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<FeedReference> feeds = FeedReference.feedsFromJSON(config.timeLinesURL, new JSONObject(list));
        List<String> ids = new ArrayList<>();
        for (FeedReference feed : feeds) ids.add(feed.identifier);
        assertEquals(List.of("latest", "culture", "members", "edition-2024-05", "edition-2024-06", "special-summer"), ids);
        assertEquals(new URL("https://" + config.liveDomain + "/feeds/latest.json"), feeds.get(0).url);
    }
}
