package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.AnalyticsConsentActivity;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.webview.LegacyTimelineBridge;
import com.altero.pugpigbolt.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * What the store and paywall tests share: the app started past the launcher's gates, the stand-in's
 * stories as the timeline page hands them to the app, the page's bridge, and waiting for the app's
 * background work.
 */
public final class StoreTesting {
    private StoreTesting() {
    }

    /** Starts the app (with a VIEW link, or none) and passes onboarding and analytics consent. */
    public static AppRunner open(String link) {
        AppRunner runner = new AppRunner().start(link == null ? null : Uri.parse(link));
        for (int i = 0; i < 2; i++) {
            if (runner.top() instanceof OnboardingActivity) runner.tap(StringUtils.getLocalisableString(R.string.help_screens_skip));
            if (runner.top() instanceof AnalyticsConsentActivity) runner.tap(StringUtils.getLocalisableString(R.string.analytics_consent_confirm));
        }
        return runner;
    }

    /** The story of a stand-in feed, as the timeline page passes it to the bridge. */
    public static String story(String feed, String id) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/site/feeds/" + feed + ".json")), StandardCharsets.UTF_8);
        JSONArray stories = new JSONObject(text).getJSONArray("stories");
        for (int i = 0; i < stories.length(); i++) {
            if (id.equals(stories.getJSONObject(i).optString("id"))) {
                return new Story(Story.annotate(stories.getJSONObject(i), feed, "https://" + App.getLiveDomain() + "/feeds/" + feed + ".json")).toString();
            }
        }
        throw new AssertionError("no story " + id + " in " + feed);
    }

    /** The timeline page on top. */
    public static WebView timelinePage(AppRunner runner) {
        WebView page = timeline(runner.top().getWindow().getDecorView());
        if (page == null) throw new AssertionError("no timeline in " + runner.describe());
        return page;
    }

    /** The "bridge" object that the timeline page on top calls. */
    public static LegacyTimelineBridge timelineBridge(AppRunner runner) {
        return (LegacyTimelineBridge) shadowOf(timelinePage(runner)).getJavascriptInterface("bridge");
    }

    private static WebView timeline(View view) {
        if (view instanceof WebView && view.isShown() && shadowOf((WebView) view).getJavascriptInterface("bridge") != null) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = timeline(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The Play billing stand-in holds this purchase, as if it had been paid ("subs" or "inapp"). */
    public static void own(String type, String purchaseJson, String signature) {
        synchronized (PlayBillingStandIn.owned) {
            PlayBillingStandIn.owned.add(new String[] {type, purchaseJson, signature});
        }
    }

    /** Runs the app until the condition holds, for at most 20 seconds (server answers included). */
    public static boolean until(AppRunner runner, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            runner.settle();
        }
        return true;
    }
}
