package com.altero.pugpigbolt;

import android.net.Uri;
import android.text.TextUtils;

import com.altero.pugpigbolt.ui.AnalyticsConsentActivity;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start command (README: tools/start.sh [link]): starts the app under Robolectric as Android does,
 * passes the launcher's gates as a user would (onboarding: Skip; analytics consent: its confirm
 * button), follows each activity that the app starts, and prints the screen reached with a PNG of it
 * under target/screens/, then the lines of the app's log and of the stand-ins' logs that tell what
 * analytics and adverts were sent. The system property app.link gives a VIEW deep link to start with.
 * Its name keeps it out of surefire's default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String link = System.getProperty("app.link");
        AppRunner runner = new AppRunner().start(TextUtils.isEmpty(link) ? null : Uri.parse(link));
        int shot = 0;
        for (int i = 0; i < 5; i++) {
            if (runner.top() instanceof OnboardingActivity) {
                report(runner, ++shot);
                runner.tap(StringUtils.getLocalisableString(R.string.help_screens_skip));
            } else if (runner.top() instanceof AnalyticsConsentActivity) {
                report(runner, ++shot);
                runner.tap(StringUtils.getLocalisableString(R.string.analytics_consent_confirm));
            }
        }
        report(runner, ++shot);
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
        File png = runner.snapshot(new File("target/screens/" + shot + "-" + runner.top().getClass().getSimpleName() + ".png"));
        System.out.println("  picture: " + png.getPath());
    }
}
