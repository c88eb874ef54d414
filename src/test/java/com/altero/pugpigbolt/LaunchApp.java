package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.FeedReference;

import com.altero.pugpigbolt.ui.AnalyticsConsentActivity;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (README: tools/start.sh [link]): starts the app under Robolectric as Android does,
 * passes the launcher's gates as a user would (onboarding: Skip; analytics consent: its confirm
 * button), follows each activity that the app starts, and prints the screen reached with a PNG of it
 * under target/screens/, with what the local web server serves for each web view, the stories that a
 * timeline page's bridge answers with and the feeds of each timeline tab. The system property app.link
 * gives a VIEW deep link to start with; app.timelines names a timelines list of the stand-in's site to
 * serve next, after which the app goes to the background and comes back; app.variant names a
 * configuration of stubs/server/variants/ to start with (AppRunner.withVariant). Then come the lines of the
 * app's log and of the stand-ins' logs that tell what analytics and adverts were sent.
 * Its name keeps it out of surefire's default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String link = System.getProperty("app.link");
        String variant = System.getProperty("app.variant");
        AppRunner runner = (TextUtils.isEmpty(variant) ? new AppRunner() : AppRunner.withVariant(variant)).start(TextUtils.isEmpty(link) ? null : Uri.parse(link));
        int shot = 0;
        // each gate once: a deep link to the same screen (/c/onboarding) is shown, not passed
        boolean onboarded = false, consented = false;
        for (int i = 0; i < 2; i++) {
            if (!onboarded && runner.top() instanceof OnboardingActivity) {
                report(runner, ++shot);
                runner.tap(StringUtils.getLocalisableString(R.string.help_screens_skip));
                onboarded = true;
            } else if (!consented && runner.top() instanceof AnalyticsConsentActivity) {
                report(runner, ++shot);
                runner.tap(StringUtils.getLocalisableString(R.string.analytics_consent_confirm));
                consented = true;
            }
        }
        report(runner, ++shot);
        String timelines = System.getProperty("app.timelines");
        if (!TextUtils.isEmpty(timelines)) {
            AppRunner.fetch("https://" + App.getLiveDomain() + "/_stub/state?timelines=" + timelines);
            System.out.println("(the stand-in now serves " + timelines + " as the timelines list; the app goes to the background and comes back)");
            report(runner.leaveAndReturn(), ++shot);
        }
        // what the analytics providers and the ad stand-in were handed: the app log's own lines, then the stand-ins'
        for (String line : App.getLog().getAsString().split("\n")) {
            if (line.contains("Analytics screen:") || line.contains("Analytics event:")) System.out.println("LOG " + line);
        }
        Object push = App.getAnalytics().pushDispatcher;
        System.out.println("push dispatcher: " + (push == null ? "none" : push.getClass().getSimpleName()));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.endsWith("Stub")) System.out.println("LOG " + item.tag + ": " + item.msg);
        }
    }

    private static void report(AppRunner runner, int shot) throws Exception {
        System.out.println("SCREEN " + runner.describe());
        for (WebView view : runner.webViews()) {
            String url = shadowOf(view).getLastLoadedUrl();
            if (url == null || !url.startsWith(App.getNoxyBaseUrl())) continue;
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(AppRunner.fetch(url));
            System.out.println("  served by the local web server: " + url + (title.find() ? " (title: " + title.group(1) + ")" : ""));
            try {
                JSONArray stories = new JSONObject(AppRunner.callBridge(view, "pugpigBridgeService", "stories")).getJSONArray("stories");
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < stories.length(); i++) {
                    ids.append(i == 0 ? "" : ", ").append(stories.getJSONObject(i).optString("feedid")).append('/')
                            .append(stories.getJSONObject(i).getJSONObject("entry").optString("id"));
                }
                System.out.println("    its bridge's stories(): " + ids);
            } catch (NoSuchMethodException e) {
                // not a timeline page
            }
        }
        for (BoltConfig.CustomTab tab : App.getConfig().tabs) {
            if (tab.type != BoltConfig.TabType.timeline) continue;
            StringBuilder ids = new StringBuilder();
            for (FeedReference feed : App.getActiveFeeds(tab.name)) ids.append(ids.length() == 0 ? "" : ", ").append(feed.identifier);
            System.out.println("  feeds of the " + tab.name + " tab: " + ids);
        }
        File png = runner.snapshot(new File("target/screens/" + shot + "-" + runner.top().getClass().getSimpleName() + ".png"));
        System.out.println("  picture: " + png.getPath());
    }
}
