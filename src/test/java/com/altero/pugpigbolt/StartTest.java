package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebView;

import com.altero.pugpigbolt.ui.TabContainerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherPassesItsGatesToTheTabsAndTheFirstTimelineShowsTheSampleFeed() throws Exception {
        AppRunner runner = new AppRunner().start(null);
        runner.passGates();
        runner.top(TabContainerActivity.class);

        // the first timeline's page, through the local web server, is the stand-in's page
        String page = App.getNoxyBaseUrl() + "/bolt_timeline.html";
        assertTrue(runner.describe(), runner.describe().contains("web view: " + page));
        assertEquals(AppRunner.fetch("https://" + App.getLiveDomain() + "/bolt_timeline.html"), AppRunner.fetch(page));
        // also when the request's head reaches the local web server in two pieces
        try (Socket socket = new Socket("localhost", new URL(page).getPort())) {
            socket.getOutputStream().write("GET /bolt_timeline.html".getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            Thread.sleep(500);
            socket.getOutputStream().write(" HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            String reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK"));
        }

        // the page's calls are answered with the first feed's stories, fetched from the stand-in
        WebView first = runner.webViews().get(0);
        JSONArray stories = new JSONObject(AppRunner.callBridge(first, "pugpigBridgeService", "stories")).getJSONArray("stories");
        JSONArray sample = new JSONObject(AppRunner.fetch("https://" + App.getLiveDomain() + "/feeds/latest.json")).getJSONArray("stories");
        assertEquals(ids(sample, null), ids(stories, "latest"));
        assertTrue(AppRunner.callBridge(first, "pugpigBridgeService", "timelineInfo").contains(App.getNoxyBaseUrl() + "/css/timeline.css"));
        // the page's log line is logged as it is written, percent sign and all
        AppRunner.callBridge(first, "pugpigBridgeService", "logInfo", "Timeline 50% read");
    }

    @Test
    public void withoutSharedStorageTheCacheIsInTheAppsOwnCacheDir() {
        Context app = RuntimeEnvironment.getApplication();
        App.INSTANCE.initForTesting(new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        });
        assertEquals(new File(app.getCacheDir(), "bolt_cache"), App.getCacheFile("/bolt_cache/"));
    }

    /** The story ids of a feed, or of the bridge's stories of the given feed. */
    private static List<String> ids(JSONArray stories, String feedId) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < stories.length(); i++) {
            JSONObject story = stories.optJSONObject(i);
            if (feedId != null && !feedId.equals(story.optString("feedid"))) return null;
            ids.add(story.optJSONObject("entry") != null ? story.optJSONObject("entry").optString("id") : story.optString("id"));
        }
        return ids;
    }
}
