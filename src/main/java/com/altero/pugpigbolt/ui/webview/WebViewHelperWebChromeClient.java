package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;

/**
 * A WebChromeClient that forwards console messages to the app log and shows
 * fullscreen custom (video) views.
 */

class WebViewHelperWebChromeClient extends WebChromeClient {

    private final String     name;
    private final Activity activity;
    private final WebView    webView;

    private View                    videoView;
    private CustomViewCallback      videoCallback;
    private int                     originalSystemUiVisibility, originalOrientation;
    private ViewGroup               dedicatedRootView;
    private boolean initialised = false;

    WebViewHelperWebChromeClient(Activity activity, WebView webView, String name) {
        super();
        this.activity = activity;
        this.webView = webView;
        this.name = name;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        if (!initialised) {
            initialised = true;
            //Install the fix handler
            webView.evaluateJavascript(fixNativeConsoleLogJavascript(), null);

        }

        // A little hook to send console messages into the AppLog service for debugging.

        if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.ERROR)) {
            App.getLog().w("%s: Console(%s) %s (Line %s of %s)",
                    name,
                    consoleMessage.messageLevel(),
                    consoleMessage.message(),
                    consoleMessage.lineNumber(),
                    consoleMessage.sourceId());

        } else if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.WARNING)) {
            App.getLog().w("%s: Console(%s) %s", name, consoleMessage.messageLevel(), consoleMessage.message());

        } else {
            App.getLog().d("%s: Console(%s) %s", name, consoleMessage.messageLevel(), consoleMessage.message());
        }


        return true;
    }

    // Makes console.log output its arguments as JSON.
    private String fixNativeConsoleLogJavascript() {
        return "(function(){" +
                "var o=console.log;" +
                "console.log=function(){o.call(console,JSON.stringify(arguments));}" +
                "})();";
    }

    /**
     * Shows a custom (video) view in fullscreen.
     *
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        // if a view already exists then immediately terminate the new one
        if (videoView != null) {
            callback.onCustomViewHidden();
            return;
        }

        videoView = view;

        originalSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        originalOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        videoCallback = callback;

        // Note that we try to find a dedicated video root view if one exists.
        // Otherwise we fall back to adding to the window's decor view.

        if (dedicatedRootView == null) {
            dedicatedRootView = activity.findViewById(R.id.video_background);
        }
        if (dedicatedRootView != null) {
            dedicatedRootView.addView(videoView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dedicatedRootView.setVisibility(View.VISIBLE);
            dedicatedRootView.invalidate();
        }
        else {

            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.addView(videoView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        videoView.setBackgroundColor(Color.BLACK);

        // Dim the system bars while the video is shown
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onHideCustomView() {
        if(dedicatedRootView != null) {
            dedicatedRootView.removeView(videoView);
            dedicatedRootView.setVisibility(View.GONE);
        }
        else {
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(videoView);
        }

        videoView = null;

        // Pause and resume the WebView once the custom view is gone.

        webView.onPause();
        webView.onResume();

        activity.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
        activity.setRequestedOrientation(originalOrientation);
        videoCallback.onCustomViewHidden();
        videoCallback = null;
    }
}
