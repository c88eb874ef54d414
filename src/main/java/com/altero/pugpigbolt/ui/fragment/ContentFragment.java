/*
 * Shows one article, or one deep-linked page, in a WebView, along with an optional banner ad,
 * paywall fragments and a JavaScript bridge. onCreateView works out the content URL, either from
 * the URL argument or from the story JSON and feed id, then sets up the WebView and starts loading
 * it. ContentWebViewClient calls showContents on page start and on page finish; on the first call
 * it fades the page in and looks up the story for deep links, and on every call it installs the
 * scroll listener that drives the toolbar. onResume starts a three-second timer that marks the
 * story read, and onPause cancels it. The story field is shared by the bridge, the timer,
 * analytics and the client, and for deep links it is only filled in later.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.FragmentContentBinding;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.net.paywall.PaywallManager;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.ImageGalleryActivity;
import com.altero.pugpigbolt.ui.util.AnimatorListener;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.AudioUtil;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.Locale;

import org.json.JSONObject;

public class ContentFragment extends Fragment
{
    // FRAGMENT ARGS
    public static final String SOURCE_SCREEN = "SOURCE_SCREEN";
    public static final String STORY_JSON = "STORY_JSON";
    public static final String FEED_ID = "FEED_ID";

    /**
     * Argument key for a deep link; when it holds a non-empty value, it takes precedence over
     * STORY_JSON and FEED_ID.
     */
    public static final String URL = "URL";

    private FragmentContentBinding binding;

    /**
     * Keeps the one-time parts of showContents (fade-in, gallery setup, story lookup) from
     * repeating, even though both onPageStarted and onPageFinished call it; onCreateView resets it
     * for each new view.
     */
    private boolean hasShownContents = false;
    /**
     * Limits the paywall-displayed event to one per fragment instance; unlike hasShownContents,
     * onCreateView does not reset it.
     */
    private boolean hasTrackedPaywallDisplay;

    private Story story = null;
    private Timeline timeline;
    /**
     * For a deep link this holds the raw URL argument; for a story it holds the source URL from
     * the timeline's rewriter. showContents uses it to look up a story while story is still null.
     */
    private String externalUrl = null;
    /**
     * Prefix of the analytics screen name; it is overwritten with "/Deeplink" for deep links.
     */
    private String sourceScreen = null;
    /**
     * Created in onResume, then cancelled and cleared in onPause.
     */
    private CountDownTimer setReadTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The fields outlive the view, so the state is reset here before a new view is built.
        hasShownContents = false;
        story = null;
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_content, container, false);
        binding.setTheme(App.getTheme());

        externalUrl = getArguments() != null ? getArguments().getString(URL) : null;
        // With no arguments at all, sourceScreen becomes "" while externalUrl stays null.
        sourceScreen = (getArguments() != null) ? getArguments().getString(SOURCE_SCREEN) : "";
        String articleAdUnitId = null;
        String contentUrl = null;
        if (!TextUtils.isEmpty(externalUrl))
        {
            // A deep link has no story yet, so story stays null until showContents looks it up by
            // URL.
            contentUrl = App.getURLRewriter().noxyURL(externalUrl);
            sourceScreen = "/Deeplink";
        }
        else // not a deep link
        {
            String feedId = getArguments() != null ? getArguments().getString(FEED_ID) : null;
            String storyJSON = getArguments() != null ? getArguments().getString(STORY_JSON) : null;
            story = (storyJSON != null) ? new Story(storyJSON) : null;
            if (story != null)
            {
                timeline = App.getTimelineByFeedId(feedId);
                // Falls back to the saved timeline only when its feed id equals the requested one;
                // a null feedId never matches.
                if ((timeline == null) && App.getSavedTimeline().getFeedId().equals(feedId))
                {
                    timeline = App.getSavedTimeline();
                }
                articleAdUnitId = story.getAdUnitId();
                // Without a timeline, both URLs stay null, so nothing loads and the warning below
                // is logged.
                contentUrl = (timeline != null) ? timeline.getUrlRewriter().noxyURL(story.getUrl()) : null;
                externalUrl = (timeline != null) ? timeline.getUrlRewriter().sourceURL(story.getUrl()) : null;
            }
            else
            {
                App.getLog().w("No story for content JSON");
            }
        }

        if (!TextUtils.isEmpty(contentUrl))
        {
            WebViewHelper.configureWebView(getActivity(), binding.webview, "Content", false);
            // The bridge is added only for URLs that isBridgeSafeUrl accepts. injectFontSize and
            // attachCanScrollListener apply the same check, so scripts that call
            // pugpigBridgeService run only on pages that have it.
            if (WebViewHelper.isBridgeSafeUrl(contentUrl))
            {
                binding.webview.addJavascriptInterface(new PugpigBridgeService()
                {
                    // Page JavaScript calls these methods on a WebView background thread, not the
                    // main thread. The fragment may already be detached, hence the getActivity
                    // check.
                    @JavascriptInterface
                    @Override
                    public void openImageGallery(final String imageDetailsJson)
                    {
                        if (getActivity() != null)
                        {
                            ImageGalleryActivity.start(getActivity(), imageDetailsJson, story);
                        }
                    }

                    @JavascriptInterface
                    @Override
                    public void trackAnalyticsEvent(final String message)
                    {
                        // story is null for a deep link until its lookup completes.
                        App.getAnalytics().trackSendJSONAnalyticsEvent(message, story);
                    }

                    @JavascriptInterface
                    @Override
                    public void playAudio(final String audioJsonString)
                    {
                        // Returns early on an empty payload, a JSON payload with no "url", or a
                        // detached fragment; in all three cases nothing plays.
                        if (TextUtils.isEmpty(audioJsonString))
                        {
                            return;
                        }
                        JSONObject audioObject = JSONUtils.parse(audioJsonString);
                        if (TextUtils.isEmpty(audioObject.optString("url")))
                        {
                            return;
                        }
                        FragmentActivity activity = getActivity();
                        if (activity == null)
                        {
                            return;
                        }
                        // Passes a new Story object built from the augmented JSON, or null for a
                        // deep link with no story yet.
                        AudioUtil.handleAudioPayload(
                                activity, story != null ? new Story(story.getAugmentedStoryJsonObject()) : null, audioObject);
                    }

                    @JavascriptInterface
                    @Override
                    public void openAudioPlayer()
                    {
                        AudioUtil.openAudioPlayer(getContext());
                    }

                    // Not part of the overridden interface; the script in attachCanScrollListener
                    // calls it. When the page is taller than its viewport, the bottom padding is
                    // removed; otherwise the padding is left unchanged.
                    @JavascriptInterface
                    public void onCanScroll(final boolean canScroll)
                    {
                        // The call arrives on the bridge thread, so the padding change is posted
                        // to the view's thread.
                        if (canScroll)
                        {
                            // Remove bolt bottom padding
                            binding.contentView.post(() -> binding.contentView.setPadding(0, 0, 0, 0));
                        }

                    }

                }, "pugpigBridgeService");
            }

            // Deep links never get an ad, because articleAdUnitId stays null on that path.
            if (!TextUtils.isEmpty(articleAdUnitId))
            {
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(articleAdUnitId);
                // Key/value extras sent to the AdMob adapter with the request.
                Bundle bundle = new Bundle();
                bundle.putString("platform", "app");
                bundle.putString("site", "mobile");
                bundle.putString("position", "bottom_leaderboard");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                        .build();
                adView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        super.onAdFailedToLoad(loadAdError);
                        // Hides the container on failure so that no empty strip stays below the
                        // content.
                        binding.advertContainer.setVisibility(View.GONE);
                    }
                });
                binding.advertContainer.addView(adView);
                // The container is shown before the ad loads and is hidden again only if the load
                // fails.
                binding.advertContainer.setVisibility(View.VISIBLE);

                adView.loadAd(adRequest);

            }

            // The client is set before loadUrl so that the first page's callbacks reach it.
            binding.webview.setWebViewClient(new ContentWebViewClient());
            binding.webview.loadUrl(contentUrl);

            if (story != null)
            {
                final PaywallManager paywallManager = App.getPaywallManager();
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.paywall_container, paywallManager.getFragment(story))
                        .commit();

                // At creation, the paywall's visibility follows isLocked, and the banner's
                // visibility follows whether a banner fragment exists.
                boolean paywallIsShowing = paywallManager.isLocked(story);
                binding.paywallContainer.setVisibility(paywallIsShowing ? View.VISIBLE : View.GONE);

                Fragment paywallBannerFragment = App.getPaywallManager().getBannerFragment(story);
                if (paywallBannerFragment != null)
                {
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.paywall_banner_container, paywallBannerFragment)
                            .commit();
                    binding.paywallBannerContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    binding.paywallBannerContainer.setVisibility(View.GONE);
                }

                // Keyed by hashCode() and removed with the same key in onDestroyView. The callback
                // may arrive off the main thread, so the views are changed via runOnUiThread.
                App.getAuth().addOnAuthChanged(hashCode(), new IRunnableWith<String>()
                {
                    @Override
                    public void run(final String arg)
                    {
                        Activity activity = getActivity();
                        if (activity != null)
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    final boolean paywallIsShowing = paywallManager.isLocked(story);
                                    // Changes visibility only when it disagrees with the lock
                                    // state. For example, if the story is locked and the container
                                    // is GONE, !true == false holds, so the container is set
                                    // VISIBLE.
                                    if (!paywallIsShowing == (binding.paywallContainer.getVisibility() == View.VISIBLE))
                                    {
                                        binding.paywallContainer.setVisibility(paywallIsShowing ? View.VISIBLE : View.GONE);
                                    }

                                    // The banner uses story.isLocked(), not the paywall manager,
                                    // so the two containers can disagree.
                                    final boolean bannerShowing = story.isLocked();
                                    if (!bannerShowing == (binding.paywallBannerContainer.getVisibility() == View.VISIBLE))
                                    {
                                        binding.paywallBannerContainer.setVisibility(bannerShowing ? View.VISIBLE : View.GONE);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
        else
        {
            App.getLog().w("No URL for content link");
        }

        return binding.getRoot();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Cancelling here means a story is marked read only after three uninterrupted resumed
        // seconds; leaving earlier restarts the count on the next resume.
        if (setReadTimer != null)
        {
            setReadTimer.cancel();
            setReadTimer = null;
        }

        if (binding != null)
        {
            binding.webview.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // All four conditions are needed: a known story, not locked, with a resolved timeline, and
        // not yet read. Deep links have no timeline, so they are never marked read here.
        if (story != null && !App.getPaywallManager().isLocked(story) && timeline != null && !Timeline.hasReadStory(story))
        {
            // 3000 ms in total with a 1000 ms tick that does nothing; only onFinish matters.
            setReadTimer = new CountDownTimer(3000, 1000)
            {
                public void onTick(long millisUntilFinished)
                {
                }

                public void onFinish()
                {
                    Timeline.setStoryRead(story);
                    FragmentActivity activity = getActivity();
                    if (activity != null)
                    {
                        // Other screens listening for StoryMarkedRead can refresh their read
                        // state.
                        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(activity), AppBroadcastReceiver.Action.StoryMarkedRead, null);
                    }
                }
            }.start();
        }
        // Runs on every resume; for a deep link, story may still be null here, and the call
        // repeats once the lookup delivers the story.
        setScreenFromStory(story);
        if (binding != null)
        {
            binding.webview.onResume();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Must use the same hashCode key as addOnAuthChanged; otherwise the callback would keep
        // touching binding and story after the view is gone.
        App.getAuth().removeOnAuthChanged(hashCode());

        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    private void setScreenFromStory(Story story)
    {
        FragmentActivity activity = getActivity();
        if (story != null)
        {
            // For example, sourceScreen "/Deeplink", feed id "news" and story id "42" give
            // "/Deeplink/ArticleView/news/42".
            String screenName = String.format("%s/ArticleView/%s/%s", sourceScreen, story.getFeedId(), story.getId());
            App.getAnalytics().setScreen(activity, screenName, null, story);

            if (!hasTrackedPaywallDisplay && App.getPaywallManager().isLocked(story))
            {
                App.getAnalytics().trackPaywallDisplayed(story);
                hasTrackedPaywallDisplay = true;
            }
        }

        // ContentActivity is told the story even when it is null.
        if (activity instanceof ContentActivity)
            ((ContentActivity) activity).setStory(story);
    }

    private void showContents()
    {
        if (!hasShownContents)
        {
            hasShownContents = true;
            // Image viewing is enabled 1000 ms after the first page callback, not immediately.
            binding.webview.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ImageGalleryActivity.enableImageViewingForWebView(binding.webview);
                }
            }, 1000);
            if (externalUrl != null && story == null)
            {
                // The lookup callback may arrive off the main thread, so the story is assigned and
                // the screen is tracked on the UI thread.
                Story.retrieveStoryByUrl(externalUrl, new IRunnableWith<Story>()
                {
                    @Override
                    public void run(final Story newStory)
                    {
                        Activity act = getActivity();
                        if (act != null)
                        {
                            act.runOnUiThread(() -> {
                                story = newStory;
                                setScreenFromStory(story);
                            });
                        }
                    }
                });
            }

            // The WebView fades in first; when that finishes, the loading indicator fades out and
            // is then stopped and hidden.
            binding.webview.animate().alpha(1.0f).setListener(new AnimatorListener()
            {
                @Override
                public void onAnimationFinish()
                {
                    binding.loadingIndicator.animate().alpha(0.0f).setListener(new AnimatorListener()
                    {
                        @Override
                        public void onAnimationFinish()
                        {
                            binding.loadingIndicator.setIndeterminate(false);
                            binding.loadingIndicator.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }).start();
        }

        // Only for Marshmallow or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Installed on every showContents call, replacing the previous listener; each
            // replacement starts with eventTimestamp at zero.
            binding.webview.setOnScrollChangeListener(new View.OnScrollChangeListener()
            {
                // Scroll events are ignored before this time. It is pushed 500 ms ahead after each
                // toolbar change; otherwise it records when the last event was processed.
                private long eventTimestamp;
                private final long idleDelay = 500; // ms

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int previousScrollX, int previousScrollY)
                {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ContentActivity)
                    {
                        ContentActivity act = (ContentActivity) activity;

                        // Show toolbar when scrolled to the top of the content;
                        long now = System.currentTimeMillis();
                        // didScroll receives the page size in pixels: the view's width is in
                        // pixels already, the content height is scaled by device density.
                        float scale = App.getDevice().density();
                        // Analytics gets the scroll position and a page size of the view width by
                        // the content height times density.
                        App.getAnalytics().didScroll(
                                getActivity(),
                                new Point(scrollX, scrollY),
                                new Size(binding.webview.getWidth(), (int)(binding.webview.getContentHeight()*scale)));
                        if (scrollY == 0)
                        {
                            // Reaching the top shows the toolbar without animation and starts a
                            // 500 ms quiet period.
                            act.showToolbar(true, false);
                            eventTimestamp = now + idleDelay;
                        }
                        else if (now < eventTimestamp)
                        {
                            return;
                        }
                        else
                        {
                            long elapsed = now - eventTimestamp;
                            eventTimestamp = now;
                            // Two events in the same millisecond would give an elapsed time of
                            // zero.
                            if (elapsed == 0) // ensure we never divide by 0.
                            {
                                elapsed = 1;
                            }
                            // Velocity is the converted scroll delta per millisecond. For example,
                            // a delta of -30 over 20 ms gives -1.5, which is below -1.0, so the
                            // toolbar is shown. A delta of 60 over 20 ms gives 3.0, which is not
                            // above 3.0, so nothing changes.
                            double velocity = (float) Display.dpToPixelsRoundedUp(scrollY - previousScrollY) / elapsed;
                            if (velocity < -1.0)
                            {
                                act.showToolbar(true, true);
                                eventTimestamp = now + idleDelay;
                            }
                            else if (velocity > 3.0)
                            {
                                act.showToolbar(false, true);
                                eventTimestamp = now + idleDelay;
                            }
                        }
                    }
                }
            });
        }
    }

    private void injectFontSize(final WebView webView, final String url)
    {
        if(WebViewHelper.isBridgeSafeUrl(url))
        {
            // Locale.US keeps "." as the decimal separator, and %% writes a literal percent sign.
            // An active font size of 1.2 yields "(1.200000*100) + '%'", which the page evaluates
            // to 120%.
            final String injectFontSizeCommand = String.format(
                    Locale.US,
                    "document.documentElement.style.fontSize = (%f*100) + '%%';",
                    App.activeFontSize()
            );
            webView.evaluateJavascript(injectFontSizeCommand, null);
        }
    }

    private void attachCanScrollListener(final WebView webView, final String url)
    {
        if (WebViewHelper.isBridgeSafeUrl(url))
        {
            // Reports once right away, and again on the window load event, after the page has
            // finished loading.
            final String canScrollCallback = "pugpigBridgeService.onCanScroll(document.body.scrollHeight > document.body.clientHeight);" +
                    "window.addEventListener('load', function(event){\n" +
                    "    pugpigBridgeService.onCanScroll(document.body.scrollHeight > document.body.clientHeight);\n" +
                    "});";
            webView.evaluateJavascript(canScrollCallback, null);
        }
    }

    private class ContentWebViewClient extends WebViewHelperClient
    {
        /**
         * The main-frame URL that last failed to load. The next onWebViewUrlLoading call clears
         * it, so it suppresses launchUrl for that same URL once at most.
         */
        private String currentlyFailingUrl;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // showContents runs on both start and finish; the second call skips the one-time work
            // but reinstalls the scroll listener.
            showContents();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            injectFontSize(view, url);
            showContents();
        }

        @Override
        public void onPageCommitVisible(final WebView view, final String url)
        {
            // Font size is injected here when the page becomes visible, and again in
            // onPageFinished.
            injectFontSize(view, url);
            attachCanScrollListener(view, url);
        }

        @Override
        public boolean onWebViewUrlLoading(WebView view, String url)
        {
            // When the parent does not handle the URL and it is not the one that just failed, it
            // is handed to launchUrl, and external-link analytics are recorded only if that
            // succeeds.
            boolean result = super.onWebViewUrlLoading(view, url);

            if (!result && !url.equals(currentlyFailingUrl))
            {
                result = launchUrl(getActivity(), view, url);
                if (result)
                {
                    App.getAnalytics().trackExternalLinkOpened(url, "ArticleView", story, null);
                    App.getLog().i("Content external open %s", url);
                }
            }
            // Cleared after every call, whatever the result.
            currentlyFailingUrl = null;
            return result;
        }

        @Override
        public void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onWebViewReceivedError(view, errorCode, description, failingUrl);

            App.getLog().i("Content load error %d %s / %s", errorCode, description, failingUrl);

            // Recorded only when the error is for the page the view is showing, not for a resource
            // within it.
            if (view.getUrl().equals(failingUrl))
            {
                currentlyFailingUrl = failingUrl;
            }
        }
    }
}
