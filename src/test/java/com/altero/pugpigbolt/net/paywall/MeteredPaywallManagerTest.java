package com.altero.pugpigbolt.net.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppRunner;
import com.altero.pugpigbolt.StoreTesting;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class MeteredPaywallManagerTest {
    private static final String PAYWALL = "This story is for subscribers.";

    /**
     * Installs the shipped bundle with the keys of stubs/server/variants/<name>.json as a downloaded
     * configuration (version 9) that the app starts with.
     */
    private static void startWithVariant(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path shipped = Paths.get("src/main/assets/bundle");
        Path bundle = app.getFilesDir().toPath().resolve("bundles/9/bundle");
        try (Stream<Path> files = Files.walk(shipped)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = bundle.resolve(shipped.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy);
                else Files.copy(file, copy);
            }
        }
        JSONObject config = new JSONObject(new String(Files.readAllBytes(shipped.resolve("config.json")), StandardCharsets.UTF_8));
        JSONObject variant = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/variants/" + name + ".json")), StandardCharsets.UTF_8));
        for (Iterator<String> keys = variant.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, variant.get(key));
        }
        Files.write(bundle.resolve("config.json"), config.toString().getBytes(StandardCharsets.UTF_8));
        app.getSharedPreferences("BoltUserDefaults", 0).edit().putInt("com.altero.pugpigbolt.activeConfigurationVersion", 9).commit();
    }

    /** Back to the timeline, then open the story as the page does when it is tapped. */
    private static void read(AppRunner runner, LegacyTimelineBridge bridge, String feed, String story) throws Exception {
        if (runner.top() instanceof ContentActivity) runner.top().finish();
        bridge.viewArticle(StoreTesting.story(feed, story));
        runner.settle().top(ContentActivity.class);
    }

    private static View shown(AppRunner runner, String text) {
        return AppRunner.find(runner.top().getWindow().getDecorView(), text);
    }

    @Test
    public void locksTheStoryAfterTheMeterWithTheCountInTheBanner() throws Exception {
        startWithVariant("metered");
        AppRunner runner = StoreTesting.open(null);
        assertTrue(App.getPaywallManager() instanceof MeteredPaywallManager);
        LegacyTimelineBridge bridge = StoreTesting.timelineBridge(runner);
        Object service = shadowOf(StoreTesting.timelinePage(runner)).getJavascriptInterface("pugpigBridgeService");
        Method shouldViewWidget = service.getClass().getMethod("shouldViewWidget", String.class);
        shouldViewWidget.setAccessible(true);

        read(runner, bridge, "latest", "inside-the-newsroom");
        assertNotNull(runner.describe(), shown(runner, "1 of 2 free stories left"));
        assertNull(shown(runner, PAYWALL));

        // a widget the page asks about takes a slot too
        runner.top().finish();
        runner.settle();
        assertEquals("true", shouldViewWidget.invoke(service, StoreTesting.story("latest", "members-note")));
        assertEquals(0, ((MeteredPaywallManager) App.getPaywallManager()).getRemainingViews());

        read(runner, bridge, "culture", "film-review");
        assertNotNull(runner.describe(), shown(runner, PAYWALL));
        assertNotNull(runner.describe(), shown(runner, "0 of 2 free stories left"));

        // a story that took a slot stays open
        read(runner, bridge, "latest", "inside-the-newsroom");
        assertNull(runner.describe(), shown(runner, PAYWALL));
    }
}
