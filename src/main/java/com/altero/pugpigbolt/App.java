/*
 * Holds the single running instance of the reader app and wires up its parts in a fixed startup
 * order. init stores the context and calls runImmediately on the caller's thread, which loads the
 * active configuration bundle, logging, analytics, auth and paywall, then waits for a
 * SecurityChecked broadcast. Only after that broadcast does runAsync continue on a background
 * thread: it starts the local web server, builds the downloader, edition library and URL rewriter,
 * fetches the timeline list, and finally posts to the main thread to hook auth changes and
 * broadcast AppIsReady. The static getters expose this shared state, and each stays null until the
 * startup step that sets it has run. Feed lists, cached feed timelines and authorised timeline
 * group names are kept here and refreshed from the downloaded timeline list, while handleDeepLink
 * maps incoming URIs onto activities.
 */
package com.altero.pugpigbolt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.android.ReviewManager;
import com.altero.pugpigbolt.android.SandboxReset;
import com.altero.pugpigbolt.android.Share;
import com.altero.pugpigbolt.audio.BoltAudioNotificationDelegate;
import com.altero.pugpigbolt.audio.BoltAudioUIEventListener;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.domain.SavedTimeline;
import com.altero.pugpigbolt.domain.Session;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.domain.URLRewriter;
import com.altero.pugpigbolt.domain.UpgradeCheck;
import com.altero.pugpigbolt.io.Log;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.Cache;
import com.altero.pugpigbolt.net.CachePolicy;
import com.altero.pugpigbolt.net.NewDownloader;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.net.analytics.AnalyticsLog;
import com.altero.pugpigbolt.net.analytics.Push;
import com.altero.pugpigbolt.net.firebase.AppFirebase;
import com.altero.pugpigbolt.net.noxy.WebServer;
import com.altero.pugpigbolt.net.paywall.MeteredPaywallManager;
import com.altero.pugpigbolt.net.paywall.PaywallManager;
import com.altero.pugpigbolt.net.paywall.StandardPaywallManager;
import com.altero.pugpigbolt.net.security.Security;
import com.altero.pugpigbolt.ui.AnalyticsConsentActivity;
import com.altero.pugpigbolt.ui.AudioPlayerActivity;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.CustomIconsActivity;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.OnboardingActivity;
import com.altero.pugpigbolt.ui.SubscribeActivity;
import com.altero.pugpigbolt.ui.TabContainerActivity;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.ClassUtils;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.UriUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Central object providing singleton access to the root
 * instances of the objects that run the app
 */

public enum App {
    /**
     * The one enum constant gives a single instance per process, and every static accessor below
     * reads its fields from it.
     */
    INSTANCE;
    /**
     * These page paths are appended to sourceBaseUrl in runAsync, and handleDeepLink treats them
     * as non-content links that open nothing.
     */
    private static final String BOLT_TIMELINE_PATH = "/bolt_timeline.html";
    private static final String BOLT_STOREFRONT_PATH = "/bolt_storefront.html";

    /**
     * Built in runAsync as https plus config.liveDomain; it prefixes the configuration bundle,
     * search and page URLs and is the remote side of every URLRewriter.
     */
    private String sourceBaseUrl;
    private Device device;
    private Session session;
    private Context applicationContext;
    /**
     * Held weakly so a destroyed activity can be collected; foregroundActivity() returns null once
     * the reference has been cleared.
     */
    private WeakReference<Activity> foregroundActivity;
    private AnalyticsDispatcher analytics;
    private Log log;
    private LocalBroadcastManager localBroadcastManager;
    private AppBroadcastReceiver localBroadcastReceiver;
    private BroadcastReceiver languageChangeReceiver;

    /**
     * Null until initialiseFeeds sets an empty list, then replaced wholesale by updateFeedList
     * each time a timeline list is parsed; getFeedByFeedId and getProductIdsForStore check for the
     * null case.
     */
    private ArrayList<FeedReference> feeds;
    /**
     * Timelines keyed by feed identifier, filled lazily by getOrCreateTimelineByFeedRef so each
     * feed gets one FeedTimeline; nothing here removes entries, and getTimelineByFeedId uses them
     * as a fallback for feeds no longer in the list.
     */
    private Map<String, FeedTimeline> cachedFeedTimelines = new HashMap<>();
    /**
     * Static so that the static updateAuthorisedTimelineGroups can rebuild it; it holds each
     * timeline tab name that has at least one feed visible for the current authorisation state,
     * without duplicates.
     */
    private static ArrayList<String> authorisedTimelineGroupNames = new ArrayList<>();

    private URLRewriter urlRewriter;
    private NewDownloader downloader;
    private SavedTimeline savedTimeline;
    private BoltConfig config;
    /**
     * localBaseURL and noxyBaseUrl are both set to the local web server's base URL in runAsync;
     * the first is the local side of URL rewriting, the second prefixes feed paths and blocks
     * external opening in handleDeepLink.
     */
    private String localBaseURL;
    private String noxyBaseUrl;
    private String boltTimelineHtmlUrl;
    private String boltStorefrontHtmlUrl;
    private String boltPropertiesUrl;
    private String boltWebVersion;
    private BoltTheme theme;
    private Auth auth;
    private PaywallManager paywallManager;
    private Security security;
    private Share share;
    private EditionLibrary editionLibrary;
    private String authority;
    /**
     * The authorisation state seen at the last check; the auth-change listener compares against it
     * so the session is reset only when the state flips.
     */
    private boolean lastKnownIsAuthorisedState = false;
    /**
     * Set on the main thread at the end of runAsync, just before the AppIsReady broadcast.
     */
    private boolean isReady = false;

    /**
     * Minimal setup for tests: context, user defaults and log only
     * @param applicationContext the application context
     */
    public void initForTesting(Context applicationContext) {
        // No Firebase, bundle, auth or network setup happens here, so getters such as getConfig or
        // getAuth return null after this call.
        this.applicationContext = applicationContext;
        UserDefaults.settings = applicationContext.getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE);
        log = new Log(applicationContext, "PugpigBolt", false);
    }

    /**
     * Called from the app startup process to provide the application context
     * @param context the application context
     * @param authority the authority passed to the share helper
     */
    public void init(Context context, String authority) {
        // The null check turns any later call into a no-op, so startup runs once per process.
        if (applicationContext == null) {
            applicationContext = context;
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            // On a system locale change, the localized string overrides are reloaded from
            // whichever bundle is active at that moment.
            languageChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    StringUtils.localizedOverrides = BoltBundle.activeBundle.loadLocalizedStringBundle();
                }
            };
            context.registerReceiver(languageChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
            this.authority = authority;
            // The canary check runs before any service starts, so a build missing the meta-data
            // entry fails at once with IllegalStateException.
            checkManifestCanary();
            runImmediately();
        }
    }

    private void checkManifestCanary() {
        // The check passes only when the manifest meta-data holds a String under the canary key; a
        // missing package, a missing key or a non-String value leaves ok false and throws.
        PackageManager pm = applicationContext.getPackageManager();
        boolean ok = false;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(applicationContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            ok = appInfo.metaData.get("com.altero.manifestcanary") instanceof String;
        } catch (PackageManager.NameNotFoundException e) {
            // package not found - fall through and the exception below will fire
        }
        if (!ok) throw new IllegalStateException("Missing manifest canary - build incomplete");
    }

    private void runImmediately() {
        // the base components of Bolt don't require internal data - those get loaded from the runAsync method.
        FirebaseApp.initializeApp(applicationContext);
        // The audio player gets a supplier of the context rather than the context itself, together
        // with the app id string resource and a notification delegate.
        PugpigAudioPlayer.setUp(() -> applicationContext,
                applicationContext.getString(R.string.app_id),
                new BoltAudioNotificationDelegate(applicationContext));
        PugpigAudioPlayer.setUIEventListener(new BoltAudioUIEventListener());

        // Initialise the ThreeTenABP library
        AndroidThreeTen.init(applicationContext);

        if (AppFirebase.isFirebaseAvailable()) {
            // custom key initial value
            FirebaseCrashlytics.getInstance().setCustomKey("BoltVersion", "3.0.10");
        }

        // Preferences must be assigned before activeConfigurationVersion below, which reads the
        // stored bundle version from them.
        UserDefaults.settings = applicationContext.getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE);

        // initialise the log helper
        log = new Log(applicationContext, "PugpigBolt", AppUtils.isDebugMode());
        // In debug builds, WebView remote debugging is switched on for every WebView in the
        // process.
        if (AppUtils.isDebugMode()) {
            log.i("debug mode");
            WebView.setWebContentsDebuggingEnabled(true);
        }

        SandboxReset.sharedInstance().onApplicationCreate(applicationContext);
        device = new Device(applicationContext);

        session = new Session(applicationContext, localBroadcastManager);

        // If the stored bundle fails to load and it is a downloaded one (version not 0), the
        // stored version is reset to 0 and the stock bundle loaded. For example, stored version 12
        // throwing leads to setActiveConfigurationVersion(0) then setActiveBundle(0). A failure of
        // the stock bundle, whether directly or in the fallback, propagates and stops startup.
        try {
            setActiveBundle(activeConfigurationVersion());
        }
        catch (Exception e) {
            // partial or corrupted download? fall back to stock bundle.
            if (activeConfigurationVersion() != 0) {
                getLog().d("ERROR: failed to load dynamic bundle " + activeConfigurationVersion() + " at startup. Reverting to stock bundle.\n" + e);
                setActiveConfigurationVersion(0);
                setActiveBundle(activeConfigurationVersion());
            }
            else {
                // croak
                throw e;
            }
        }

        // This must be after creating the config object above
        if(config.isPreviewBuild) {
            getLog().d("Running in preview mode");
        }

        // Add a launch for ReviewManager to track
        ReviewManager.trackLaunch();

        // Init other firebase features
        new AppFirebase();

        // Add analytics providers (analytics)
        addAnalyticsProviders();

        // auth handler
        auth = new Auth(applicationContext);

        // paywall manager
        BoltConfig.Paywall paywallConfig = getConfig().paywall;
        // Paywall types other than standard or metered leave paywallManager null, so callers of
        // getPaywallManager must handle null.
        switch(paywallConfig.type) {
            case standard:
                paywallManager = new StandardPaywallManager(paywallConfig);
                break;
            case metered:
                paywallManager = new MeteredPaywallManager(paywallConfig);
                break;
            default: break;
        }

        // ready to go - perform a security check which cascades into the file and network work, prior to UI
        security = new Security(localBroadcastManager);
        // Maps broadcast actions to callbacks for AppBroadcastReceiver; only SecurityChecked is
        // handled.
        HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> broadcastBlocks = new HashMap<>();
        broadcastBlocks.put(AppBroadcastReceiver.Action.SecurityChecked, new IRunnableWith<Bundle>() {
            @Override
            public void run(Bundle info) {
                // Unregistering first stops a later SecurityChecked broadcast from rerunning auth
                // setup and runAsync.
                localBroadcastReceiver.unregister();
                // add auth handlers (login)
                for(BoltConfig.AuthConfig authConfig: App.this.config.authProviders) {
                    // One login provider is added per configured auth entry, in config order,
                    // before the store auths.
                    auth.addPugpigAuth(authConfig.key, authConfig.url, authConfig.allowRegistration,
                                            authConfig.getLoginProvider());
                }
                auth.addStoreAuths(App.this.config.googleStoreBaseUrl,
                        App.this.config.googleSubscriptionSkus, App.this.config.activeGoogleSubscriptionSkus,
                        App.this.config.amazonParentSubscriptionSku, App.this.config.amazonChildSubscriptionSkus,
                        App.this.config.activeAmazonChildSubscriptionSkus);

                // Seeds the baseline that the auth-change listener registered in runAsync compares
                // against.
                lastKnownIsAuthorisedState = auth.isAuthorised();

                // from here, continue launching on a background thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        App.this.runAsync();
                    }
                }).start();
            }
        });
        localBroadcastReceiver = AppBroadcastReceiver.register(applicationContext, broadcastBlocks);
    }

    private void runAsync() {
        // Share needs the authority string that was passed to init.
        share = new Share(this.applicationContext, this.authority);

        // local download service: create and start the internal server
        final String defaultSourceBaseUrl = "https://" + config.liveDomain;
        sourceBaseUrl = defaultSourceBaseUrl;
        int defaultInternalServerPort = config.internalServerPort;
        // A port saved by an earlier run wins over the configured default, so a remapped port is
        // reused on later launches.
        int internalServerPort = UserDefaults.settings.getInt("com.altero.pugpigbolt.webserver.port", defaultInternalServerPort);

        // startServer may bind a different port from the one requested; the actual port is read
        // back from webServer.port.
        WebServer webServer = new WebServer(internalServerPort, sourceBaseUrl).startServer();

        if (webServer.port != internalServerPort) {
            // Port was remapped - maybe conflict at startup. Store the port to keep using it next time.
            UserDefaults.settings
                    .edit()
                    .putInt("com.altero.pugpigbolt.webserver.port", webServer.port)
                    .apply();
        }

        localBaseURL = webServer.getLocalBaseURL();

        getLog().d("Starting downloader service...");
        // One cache directory backs both the downloader and the edition library.
        Cache cache = new Cache(getCacheFile("/bolt_cache/"));

        // These headers go with every downloader request; the preview header is added only for
        // preview builds.
        Headers.Builder headerBuilder = new Headers.Builder()
                .set("User-Agent", WebViewHelper.getUserAgent())
                .set("X-Pugpig-Bolt-Reader", "true");

        if (getConfig().isPreviewBuild) {
            headerBuilder.set("x-pugpig-preview", "true");
        }

        downloader = new NewDownloader(cache, headerBuilder.build());

        // OkHttp's Headers.Builder.build returns an immutable copy, so changing the user agent
        // here leaves the downloader's headers unchanged while the edition library gets the same
        // set with the alternate user agent.
        headerBuilder.set("User-Agent", WebViewHelper.getUserAgent(true));
        editionLibrary = new EditionLibrary(getInternalFilesDir("library.json"), cache, headerBuilder.build());

        noxyBaseUrl = webServer.getLocalBaseURL();
        // The page URLs point at the live domain, not at the local server.
        boltTimelineHtmlUrl = sourceBaseUrl + BOLT_TIMELINE_PATH;
        boltStorefrontHtmlUrl = sourceBaseUrl + BOLT_STOREFRONT_PATH;
        // The properties URL uses the config_domain string resource rather than the live domain
        // from the bundle.
        boltPropertiesUrl = "https://" + applicationContext.getString(R.string.config_domain) + "/bolt_properties.json";

        // now the content bases can be determined, create the rewriter
        urlRewriter = new URLRewriter(sourceBaseUrl, localBaseURL, "/");

        getLog().d("Loading saved timeline...");
        // Saved stories persist as JSON under the internal files directory and share the root-path
        // rewriter.
        savedTimeline = new SavedTimeline(getTextStore("timelines/SavedTimeline.json"), urlRewriter);

        // Read once and captured by the auth-change listener; a non-empty requiredAuth means that
        // users without access are sent back to the launcher.
        final boolean requireAuth = !TextUtils.isEmpty(getConfig().requiredAuth);

        // Only starts the timeline list download; the feed list is filled in the download
        // callback, not here.
        this.initialiseFeeds();
        
        getLog().d("App initialised");

        // Posting to the main looper puts the listener registration, isReady and the AppIsReady
        // broadcast on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() { // Called on main thread - affects UI

                log.i("%s", WebViewHelper.getWebVersion(App.this.applicationContext));

                // Inside the anonymous Runnable, hashCode() is the Runnable's own, and it serves
                // as the listener key.
                auth.addOnAuthChanged(hashCode(), new IRunnableWith<String>() {
                    @Override
                    public void run(String identifier) {
                        // Set when the app is sent back to the launcher, in which case no session
                        // reset is done.
                        boolean restarted = false;
                        if (requireAuth) {
                            // access is required: if it is missing and no login is in progress,
                            // restart the app from the launcher
                            if (!LauncherActivity.isLoggingIn && !auth.hasAccess()) {
                                log.i("Signed out but access required - restarting");
                                Intent intent = new Intent(applicationContext, LauncherActivity.class);
                                // These flags clear the whole task so the launcher starts fresh
                                // with no content activity left on the back stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                applicationContext.startActivity(intent);
                                restarted = true;
                            }
                        }

                        if (!restarted) {
                            // only reset the session when the authorisation state actually changed
                            if (lastKnownIsAuthorisedState != auth.isAuthorised()) {
                                log.d("Authorisation state changed - scheduling timeline reload");
                                updateAuthorisedTimelineGroups();
                                session.reset();
                            }
                        }
                        // Updated after every change, including a restart, so the next comparison
                        // is against the latest state.
                        lastKnownIsAuthorisedState = auth.isAuthorised();
                    }
                });

                UpgradeCheck.schedulePropertiesUpdate();

                isReady = true;
                getLog().d("App ready");
                // Receivers of AppIsReady run after isReady is already true.
                AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.AppIsReady, null);
            }
        });
    }

    /**
     * Order matters here. The bundle is set globally first, then the strings and config are loaded
     * from it, and the theme needs both the bundle and the new config. Any exception propagates to
     * the fallback in runImmediately.
     */
    private void setActiveBundle(final int version) {
        BoltBundle.activeBundle = new BoltBundle(version);
        // now the timeline bundle has been set up, we can load the strings bundle (available strings to UI)
        StringUtils.localizedOverrides = BoltBundle.activeBundle.loadLocalizedStringBundle();
        config = new BoltConfig(BoltBundle.activeBundle);
        theme = new BoltTheme(BoltBundle.activeBundle, config);
    }

    /**
     * Resolves relativePath under the app's internal files directory via FileUtils.appendPath;
     * nothing is created on disk.
     */
    private File getInternalFile(Context context, String relativePath) {
        String path = context.getFilesDir().getAbsolutePath();
        path = FileUtils.appendPath(path, relativePath);
        return new File(path);
    }

    /**
     * Each call makes a new TextStore, so two callers using the same path get separate objects
     * over one file.
     */
    public TextStore getTextStore(String path) {
        return new TextStore(getInternalFile(applicationContext, path));
    }

    /**
     * Collects the non-empty id of each entry in the timelines array, skipping entries whose id is
     * missing or empty. A null input or a missing array gives an empty set, and duplicate ids
     * collapse, so two entries with id a give a set of size 1.
     */
    private Set<String> feedIdsFromJSON(JSONObject timelineListJSON) {
        Set<String> ids = new HashSet<>();
        if (timelineListJSON != null) {
            JSONArray feedsJSON = timelineListJSON.optJSONArray("timelines");
            if (feedsJSON != null) {
                for (int i = 0; i < feedsJSON.length(); i++) {
                    JSONObject feedJSON = (JSONObject)feedsJSON.opt(i);
                    if (feedJSON != null) {
                        String id = JSONUtils.string(feedJSON, "id", null);
                        if (!TextUtils.isEmpty(id)) {
                            ids.add(id);
                        }
                    }
                }
            }

        }
        return ids;
    }

    /**
     * Synchronized so that download callbacks cannot interleave the list swap, store product
     * refresh, group rebuild and FeedsUpdated broadcast.
     */
    private synchronized void updateFeedList(ArrayList<FeedReference> updatedFeeds) {
        this.feeds = updatedFeeds;
        getAuth().storeRefreshProducts();
        updateAuthorisedTimelineGroups();
        AppBroadcastReceiver.sendBroadcast(getBroadcastManager(), AppBroadcastReceiver.Action.FeedsUpdated, null);
    }

    /**
     * Walks the timeline tabs in order and adds a tab name once if any feed in that group is
     * visible for the current authorisation state. For example, tabs News and Sport with only a
     * Sport feed visible give [Sport]. It reads INSTANCE.feeds, so it must run after the feed list
     * is set.
     */
    private static void updateAuthorisedTimelineGroups() {
        authorisedTimelineGroupNames.clear();

        for(BoltConfig.CustomTab tab: getConfig().tabs) {
            // The contains check means two tabs sharing a name are handled once.
            if (tab.type.equals(BoltConfig.TabType.timeline) && !authorisedTimelineGroupNames.contains(tab.name)) {
                for (FeedReference feedRef: INSTANCE.feeds) {
                    if (feedRef.isVisibleForAuthorisationState() && feedRef.timelineGroups.contains(tab.name)) {
                        authorisedTimelineGroupNames.add(tab.name);
                        // prepopulate the order list with the default feed order, in case this never gets changed.
                        ArrayList<FeedReference> authorisedFeedRefs = App.getAuthorisedFeeds(tab.name);
                        FeedReference.updateSettingsFeedOrder(authorisedFeedRefs, tab.name);
                        // One visible feed is enough for the group, so the scan of feeds stops
                        // here.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null, failed or bodiless response, or when reading the body throws;
     * otherwise it returns whatever JSONUtils.parse gives. Reading the body consumes it, so it
     * works once per response.
     */
    private JSONObject timelineListJSONFromResponse(Response response) {
        JSONObject timelineListJSON = null;
        try {
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    String json = body.string();
                    timelineListJSON = JSONUtils.parse(json);
                }
            }
        }
        catch (IOException ie) {
            // swallow exception
        }
        return timelineListJSON;
    }

    /**
     * Initialises the feed reference list and fetches the timeline list.
     * Called from runAsync
     */
    private void initialiseFeeds() {
        // Starting with an empty list lets hasFeeds and the feed getters run before the download
        // completes.
        feeds = new ArrayList<>();
        downloader.download(config.timeLinesURL, CachePolicy.STALE_WHILE_REVALIDATE, (response, error) -> {
            // A null response leaves the empty feed list in place and skips garbage collection.
            if (response != null) {
                JSONObject timelineListJSON = timelineListJSONFromResponse(response);
                ArrayList<FeedReference> updatedFeeds = FeedReference.feedsFromJSON(config.timeLinesURL, timelineListJSON);
                // must close the caller-owned response when done with it
                response.close();
                updateFeedList(updatedFeeds);
                // Garbage collection runs once per launch, once the feeds that hold the
                // downloaded editions' assets are known.
                editionLibrary.runGarbageCollection();
            }
        });
    }

    /**
     * Fetches the timeline list in the background and updates the feeds if it has changed.
     */
    public static void fetchFeedsAsync() {
        // Does nothing until runAsync has created the downloader.
        NewDownloader downloader = App.INSTANCE.downloader;
        if (downloader != null) {
            // Unlike initialiseFeeds, this path goes through updateFeedsFromResponse, which
            // replaces feeds only when the set of ids has changed.
            downloader.download(App.INSTANCE.config.timeLinesURL, CachePolicy.HTTP_STANDARD_STALE_FALLBACK, (response, error) -> {
                INSTANCE.updateFeedsFromResponse(response);
                if (response != null && response.body() != null) {
                    // close off the downloader held response object
                    response.close();
                }
            });
        }
    }

    /**
     * Updates the feed list if the timeline list in the response differs from the current feeds
     */
    private void updateFeedsFromResponse(Response response) {
        // A successful response with no network response, or one revalidated with a network 304,
        // is skipped without parsing.
        if (response != null) {
            boolean shouldUpdate = !response.isSuccessful() || (response.networkResponse() != null && response.networkResponse().code() != 304);
            if (shouldUpdate) {
                JSONObject timelineListJSON = timelineListJSONFromResponse(response);
                if (timelineListJSON != null) {
                    Set<String> responseIds = feedIdsFromJSON(timelineListJSON);

                    // Ids are compared as sets. Differing sizes mean a change; otherwise each
                    // current id must appear in the response, and matched ids are removed so that
                    // any left over are new. For example, current [a,b] and response {a,c} have
                    // equal sizes, a is removed, and b is missing, so the list changed.
                    boolean definitelyChanged = (feeds == null || responseIds.size() != feeds.size());
                    boolean mightHaveChanged = !definitelyChanged;
                    if (mightHaveChanged) {
                        for (FeedReference ref : feeds) {
                            if (!responseIds.contains(ref.identifier)) {
                                definitelyChanged = true;
                                break;
                            }
                            else {
                                responseIds.remove(ref.identifier);
                            }
                        }
                        // any IDs left over are not in the current feed list, so the list has changed.
                        if (responseIds.size() > 0) {
                            definitelyChanged = true;
                        }
                    }

                    // Because only ids are compared, a new order or changed feed details with the
                    // same ids do not trigger an update.
                    if (definitelyChanged) {
                        // Trigger the feed list update flow
                        log.d("Timeline set has changed");
                        updateFeedList(FeedReference.feedsFromJSON(config.timeLinesURL, timelineListJSON));
                    }
                }
            }
        }
    }

    /**
     * The log provider is always added first. Providers from analytics() may become the push
     * dispatcher, whereas aggregate providers get a null push name and so never do. The finished
     * dispatcher is then handed to the audio player.
     */
    protected void addAnalyticsProviders() {
        analytics = new AnalyticsDispatcher();
        analytics.addProvider(new AnalyticsLog());
        Iterator<String> keys = config.analytics().keys();
        while(keys.hasNext()) {
            String key = keys.next();
            addAnalyticsProvider(key, config.analytics().optJSONObject(key), config.pushProvider);
        }
        keys = config.aggregateAnalytics().keys();
        while(keys.hasNext()) {
            String key = keys.next();
            addAnalyticsProvider(key, config.aggregateAnalytics().optJSONObject(key), null);
        }
        PugpigAudioPlayer.setAnalyticsManager(analytics);
    }

    /**
     * The config parameter shadows the field, so this.config is the BoltConfig. ClassUtils builds
     * the provider class named by key from the analytics package with its JSON config, and a null
     * instance is skipped. The first instance whose key equals the push provider name and that
     * implements Push becomes pushDispatcher.
     */
    private void addAnalyticsProvider(String key, JSONObject config, String defaultPushProvider) {
        if (this.config.hasProvider(key)) {
            Analytics instance = ClassUtils.instanceFromName(key, "com.altero.pugpigbolt.net.analytics", Analytics.class, config);
            if(instance != null) {
                analytics.addProvider(instance);
                // Check whether this is the push dispatcher
                if(analytics.pushDispatcher == null && key.equals(defaultPushProvider) && instance instanceof Push) {
                    analytics.pushDispatcher = (Push)instance;
                }
            }
        }
        else {
            getLog().d("Couldn't initialise analytics provider %s: not available", key);
        }
    }

    public static int getVersionCode() {
        // Read from an integer resource rather than from the package manager.
        return INSTANCE.applicationContext.getResources().getInteger(R.integer.app_version_code);
    }

    /**
     * @return application context for use by getSharedPreferences etc
     */
    public static Context getContext() {
        return INSTANCE.applicationContext;
    }

    /**
     * Sets the currently visible activity
     */
    public static void setForegroundActivity(Activity activity) {
        // Passing null clears the stored reference entirely.
        if (activity == null) {
            INSTANCE.foregroundActivity = null;
        }
        else {
            INSTANCE.foregroundActivity = new WeakReference<>(activity);
        }
    }

    public static Activity foregroundActivity() {
        // Returns null both when nothing was set and when the activity has been collected.
        return INSTANCE.foregroundActivity != null ? INSTANCE.foregroundActivity.get() : null;
    }

    /**
     * Returns the default shared preferences for the application
     */
    public static SharedPreferences getSharedPreferences() {
        // The same preferences that init or initForTesting assigned; null before either runs.
        return UserDefaults.settings;
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return INSTANCE.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Log getLog() {
        return INSTANCE.log;
    }

    public static LocalBroadcastManager getBroadcastManager() {
        return INSTANCE.localBroadcastManager;
    }

    public static URLRewriter getURLRewriter() {
        return INSTANCE.urlRewriter;
    }

    public static BoltConfig getConfig() {
        return INSTANCE.config;
    }

    public static Share getShare() {
        return INSTANCE.share;
    }

    public static SavedTimeline getSavedTimeline() {
        return INSTANCE.savedTimeline;
    }

    public static NewDownloader getDownloader() {
        return INSTANCE.downloader;
    }

    public static EditionLibrary getEditionLibrary() {
        return INSTANCE.editionLibrary;
    }

    public static Session getSession() {
        return INSTANCE.session;
    }

    public static AnalyticsDispatcher getAnalytics() {
        return INSTANCE.analytics;
    }

    public static Device getDevice() {
        return INSTANCE.device;
    }

    public static BoltTheme getTheme() {
        return INSTANCE.theme;
    }

    public static Auth getAuth() {
        return INSTANCE.auth;
    }

    public static PaywallManager getPaywallManager() {
        return INSTANCE.paywallManager;
    }

    public static Security getSecurity() {
        return INSTANCE.security;
    }

    public static String getNoxyBaseUrl() {
        return INSTANCE.noxyBaseUrl;
    }

    public static String getBoltTimelineHtmlUrl() {
        return INSTANCE.boltTimelineHtmlUrl;
    }

    public static String getBoltStorefrontHtmlUrl() {
        return INSTANCE.boltStorefrontHtmlUrl;
    }

    public static String getBoltPropertiesUrl() {
        return INSTANCE.boltPropertiesUrl;
    }

    public static String getBoltWebVersion() {
        return INSTANCE.boltWebVersion;
    }

    public static void setBoltWebVersion(String version) {
        INSTANCE.boltWebVersion = version;
        // The web version is also recorded as a Crashlytics key when Firebase is available.
        if (AppFirebase.isFirebaseAvailable()) {
            FirebaseCrashlytics.getInstance().setCustomKey("BoltTimelineVersion", version);
        }
    }

    /**
     * Version 5 gives sourceBaseUrl/bolt/config/5/, then the platform string resource, then
     * /bundle.zip; sourceBaseUrl is null until runAsync sets it.
     */
    public static String getConfigurationUrlForVersion(int version) {
        return INSTANCE.sourceBaseUrl + "/bolt/config/" + version + "/" + App.getContext().getString(R.string.platform) + "/bundle.zip";
    }

    /**
     * Feed f and story s give sourceBaseUrl/search/item/f/s.json; the ids are inserted without
     * encoding.
     */
    public static String getSearchUrl(String feedId, String storyId) {
        return INSTANCE.sourceBaseUrl + "/search/item/" + feedId + "/" + storyId + ".json";
    }

    public static String getLiveDomain() {
        return INSTANCE.config.liveDomain;
    }

    public static boolean isReady() {
        return INSTANCE.isReady;
    }

    public static boolean isConfigurationModeActive() {
        return UserDefaults.settings.getBoolean("com.altero.pugpigbolt.configurationmode", false);
    }

    public static void setConfigurationModeActive(boolean active) {
        UserDefaults.settings
                .edit()
                .putBoolean("com.altero.pugpigbolt.configurationmode", active)
                .apply();
    }

    /**
     * 0 selects the stock bundle, and runImmediately falls back to it when a downloaded bundle
     * fails to load.
     */
    public static int activeConfigurationVersion() {
        return UserDefaults.settings.getInt("com.altero.pugpigbolt.activeConfigurationVersion", 0);
    }

    public static void setActiveConfigurationVersion(int version) {
        UserDefaults.settings
                .edit()
                .putInt("com.altero.pugpigbolt.activeConfigurationVersion", version)
                .apply();
    }

    /**
     * Stored as a float, so a double set here is read back at float precision; the default is 1.0.
     */
    public static double activeFontSize() {
        return UserDefaults.settings.getFloat("com.altero.pugpigbolt.fontsize", 1.0f);
    }

    public static void setActiveFontSize(double value) {
        UserDefaults.settings
                .edit()
                .putFloat("com.altero.pugpigbolt.fontsize", (float)value)
                .apply();
    }

    /**
     * Dropped silently when Firebase is unavailable.
     */
    public static void trackNonFatalException(Exception ex) {
        if (AppFirebase.isFirebaseAvailable()) FirebaseCrashlytics.getInstance().recordException(ex);
    }

    //region Cache Helpers
    public static File getCacheFile(String path) {
        // The external cache dir is tried first, then the internal one if there is no shared
        // storage or the directory could not be created. The returned directory may not exist
        // after the warning.
        File cacheDir = INSTANCE.applicationContext.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = INSTANCE.applicationContext.getCacheDir();
        }
        if (cacheDir != null) {
            cacheDir = new File(FileUtils.appendPath(cacheDir.getAbsolutePath(), path));
            cacheDir.mkdirs();
            if (!cacheDir.exists()) {
                // The retry always uses the internal cache directory, even when that was already
                // the first choice.
                cacheDir = new File(FileUtils.appendPath(INSTANCE.applicationContext.getCacheDir().getAbsolutePath(), path));
                cacheDir.mkdirs();
                if (!cacheDir.exists()) {
                    getLog().w("Cache directory unavailable");
                }
            }
        }

        return cacheDir;
    }

    public static File getInternalFilesDir(String path) {
        return INSTANCE.getInternalFile(INSTANCE.applicationContext, path);
    }
    //endregion

    public static Timeline getTimelineByStory(Story story) {
        // Returns the feed's timeline only if it contains the story; otherwise, or when no
        // timeline exists, it returns null.
        Timeline timeline = getTimelineByFeedId(story.getFeedId());
        if (timeline != null) {
            if (timeline.containsStory(story)) return timeline;
        }
        return null;
    }

    public static FeedTimeline getTimelineByFeedId(String identifier) {
        FeedReference ref = getFeedByFeedId(identifier);
        if (ref == null) {
            // not in the feed list: fall back to any already cached timeline
            return INSTANCE.cachedFeedTimelines.get(identifier);
        }
        return getTimelineByFeedRef(ref);
    }

    public static FeedTimeline getTimelineByFeedRef(FeedReference ref) {
        return INSTANCE.getOrCreateTimelineByFeedRef(ref);
    }

    private FeedTimeline getOrCreateTimelineByFeedRef(FeedReference ref) {
        FeedTimeline result = cachedFeedTimelines.get(ref.identifier);
        if (result != null) return result;

        result = new FeedTimeline(getTextStore("timelines/" + ref.identifier + ".json"), ref,
            new URLRewriter(sourceBaseUrl, localBaseURL, ref.url.getPath()), noxyBaseUrl + ref.url.getPath(),
                    ref.url.toExternalForm());

        cachedFeedTimelines.put(ref.identifier, result);
        return result;
    }

    public static ArrayList<String> getAuthorisedTimelineGroupNames() {
        // Returns the live static list rather than a copy, so callers see later rebuilds.
        return authorisedTimelineGroupNames;
    }

    public static boolean hasFeeds() {
        // Requires initialiseFeeds to have run, since feeds is null before that.
        return !INSTANCE.feeds.isEmpty();
    }

    /**
     * Includes feeds regardless of authorisation; getAuthorisedFeeds(group) adds the visibility
     * filter.
     */
    public static ArrayList<FeedReference> getFeeds(String timelineGroup) {
        ArrayList<FeedReference> groupFeeds = new ArrayList<>();
        for (FeedReference feed : INSTANCE.feeds) {
            if (feed.timelineGroups.contains(timelineGroup)) {
                groupFeeds.add(feed);
            }
        }
        return groupFeeds;
    }

    public static ArrayList<FeedReference> getAuthorisedFeeds() {
        ArrayList<FeedReference> authorisedFeeds = new ArrayList<>();
        for (FeedReference feed : INSTANCE.feeds) {
            if (feed.isVisibleForAuthorisationState()) {
                authorisedFeeds.add(feed);
            }
        }
        return authorisedFeeds;
    }

    public static ArrayList<FeedReference> getAuthorisedFeeds(String timelineGroup) {
        ArrayList<FeedReference> authorisedFeeds = new ArrayList<>();
        for (FeedReference feed : INSTANCE.feeds) {
            boolean authorised = feed.isVisibleForAuthorisationState();
            if (feed.timelineGroups.contains(timelineGroup) && authorised) {
                authorisedFeeds.add(feed);
            }
        }
        return authorisedFeeds;
    }

    public static ArrayList<FeedReference> getActiveFeeds(String timelineGroup) {
        // Uses the saved order for the group, dropping ids that are gone or not visible. If no
        // order is saved or nothing survives, it falls back to the authorised feeds in list order.
        // For example, saved [b,x,a] with x gone gives [b,a].
        ArrayList<String> feedOrder = FeedReference.orderedFeedIdsFromSettings(timelineGroup);
        if (feedOrder != null) {
            ArrayList<FeedReference> feeds = new ArrayList<>();
            for (String id: feedOrder) {
                FeedReference ref = App.getFeedByFeedId(id);
                if (ref != null && ref.isVisibleForAuthorisationState()) {
                    feeds.add(ref);
                }
            }
            // if there is a valid feed list, use it, else fall through to the default feed order
            if (!feeds.isEmpty()) return feeds;
        }

        return App.getAuthorisedFeeds(timelineGroup);
    }

    /**
     * A linear search by identifier; equals is called on feedId, so it must not be null.
     */
    public static FeedReference getFeedByFeedId(String feedId) {
        if (INSTANCE.feeds != null) {
            for (FeedReference feed : INSTANCE.feeds) {
                if (feedId.equals(feed.identifier)) {
                    return feed;
                }
            }
        }
        return null;
    }

    /**
     * Collects each feed's non-empty product id for the store key, and the set drops ids shared by
     * several feeds.
     */
    public static Set<String> getProductIdsForStore(String storeKey) {
        Set<String> set = new HashSet<>();
        if (INSTANCE.feeds != null) {
            for (FeedReference feed : INSTANCE.feeds) {
                String storeId = feed.storeIdentifiers.get(storeKey);
                if (!TextUtils.isEmpty(storeId)) {
                    set.add(storeId);
                }
            }
        }
        return set;
    }

    /**
     * Starts a store purchase for the feed's product. With required true and no foreground
     * activity, it retries once after 500 ms with required false, so at most two attempts are
     * made. A missing product id or feed ends it silently.
     */
    private void buyFeedId(final String feedId, final boolean required) {
        String productId = getAuth().storeProductId(feedId);
        if (!TextUtils.isEmpty(productId)) {
            FeedReference ref = getFeedByFeedId(feedId);
            if (ref != null) {
                Activity activity = foregroundActivity();
                if (activity == null) {
                    if (required) {
                        // no foreground activity yet: retry once a bit later
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() { buyFeedId(feedId, false); }
                        }, 500);
                    }
                    // else we've tried twice, give up
                }
                else {
                    getAnalytics().trackSinglePurchaseSelected(productId, null);
                    getAuth().storePurchase(activity, ref);
                }
            }
        }
    }

    /**
     * Returns true when it started something or handled the link itself. Https links on internal
     * hosts are routed by path prefix (/t/ tabs, /d/id- and /d/ dynamic timelines, /c/ commands)
     * and otherwise open as content. mailto goes to the system, and other links open externally
     * unless they are auth redirects or local server URLs.
     */
    public static boolean handleDeepLink(final Context context, final Uri uri, final boolean replaceCurrentActivity) {
        if (uri != null) {
            Intent launchIntent = null;

            getLog().i("handling deeplink %s", uri);
            // Forced-external links never reach ContentActivity, and for other hosts the flag is
            // passed on to getLaunchUriIntent.
            boolean opensExternally = getConfig().isForcedExternalUrl(uri.toString());
            String path = uri.getPath() != null ? uri.getPath() : "";
            String host = uri.getHost();

            boolean isHttps = "https".equals(uri.getScheme());
            if (isHttps && getConfig().shouldOpenInternally(host)) {
                if (path.equals("") || path.equals("/")
                    || path.equals("/index.html") || path.equals(BOLT_TIMELINE_PATH)
                    || path.equals(BOLT_STOREFRONT_PATH)) {

                    // empty deeplink -> don't take user to white screen, do nothing.
                    getLog().i("non-content app open deeplink %s", uri);

                }
                else if (path.startsWith("/t/")) {
                    // switches to correct tab for custom tab name
                    launchIntent = new Intent(context, TabContainerActivity.class);
                    // Splitting /t/news/feed1 gives an empty string, t, news and feed1, so index 2
                    // is the tab name and index 3 the optional feed or menu item.
                    String [] router = path.split("/");
                    String tabName = (router.length > 2) ? router[2] : null;
                    BoltConfig.CustomTab tab = getConfig().tab(tabName);
                    if (tab != null) {
                        Intent menuIntent = null;
                        if (tab.type == BoltConfig.TabType.timeline) {
                            // A missing feed segment puts a null extra.
                            launchIntent.putExtra("TCSA_SELECTED_FEED_ID", (router.length > 3) ? router[3] : null);
                        }
                        else if (tab.type == BoltConfig.TabType.settings && tab.parameters != null) {
                            String menuItem = (router.length > 3) ? router[3] : null;
                            JSONArray menuList = tab.parameters.optJSONArray("menu");
                            if (menuList != null) {
                                for (int i = 0; i < menuList.length(); i++) {
                                    JSONObject item = menuList.optJSONObject(i);
                                    // The first menu item whose name matches the segment builds
                                    // the settings intent; an empty or missing segment matches
                                    // none.
                                    String itemName = item.optString("name", "");

                                    if (itemName.equals(menuItem)) {
                                        menuIntent = SettingsFragment.intentForField(
                                                            itemName,
                                                            tabName,
                                                            item.optString("type", ""),
                                                            context);
                                        break;
                                    }
                                }
                            }
                        }

                        launchIntent.putExtra("TCSA_SELECTED_TAB_NAME", tabName);
                        // The tab container sits on the back stack under any settings screen, and
                        // this path ignores replaceCurrentActivity.
                        TaskStackBuilder builder = TaskStackBuilder.create(context);
                        builder.addNextIntent(launchIntent);
                        if (menuIntent != null) {
                            builder.addNextIntent(menuIntent);
                        }
                        builder.startActivities();
                        getLog().i("timeline group deeplink %s", uri);
                        return true;
                    }
                    else {
                        getLog().i("unrecognised timeline group deeplink %s", uri);
                        // An unknown tab leaves no intent, so the call returns false.
                        launchIntent = null;
                    }
                }
                else if (path.startsWith("/d/id-")) {
                    // substring(6) drops the /d/id- prefix; the id must name a known feed, or the
                    // call ends by returning false.
                    String id = path.substring(6);
                    if (!TextUtils.isEmpty(id) && App.getFeedByFeedId(id) != null) {
                        launchIntent = new Intent(context, TabContainerActivity.class);
                        launchIntent.putExtra("TIMELINE_DYNAMIC_ID", id);
                        if (replaceCurrentActivity) {
                            TaskStackBuilder.create(context).addNextIntent(launchIntent).startActivities();
                        }
                        else {
                            context.startActivity(launchIntent);
                        }
                        return true;
                    }
                }
                else if (path.startsWith("/d/")) {
                    launchIntent = new Intent(context, TabContainerActivity.class);
                    // Everything after /d/ is passed on as is, with no check that it names
                    // anything.
                    launchIntent.putExtra("TIMELINE_DYNAMIC", path.substring(3));
                    if (replaceCurrentActivity) {
                        TaskStackBuilder.create(context).addNextIntent(launchIntent).startActivities();
                    } else {
                        context.startActivity(launchIntent);
                    }
                    return true;
                }
                else if (path.startsWith("/c/")) {
                    // For /c/buy/feed1 the split gives the type buy at index 2 and the feed id at
                    // index 3.
                    String [] router = path.split("/");
                    String type = (router.length > 2) ? router[2] : null;
                    if (type != null) {
                        switch (type) {
                            case "signin":
                                // No sign-in screen opens when a third party already authorises
                                // the user.
                                if (!getAuth().isAuthorisedByThirdParty()) {
                                    getAnalytics().trackLoginSelected(null, "Deeplink");
                                    launchIntent = getAuth().getLoginIntent(context);
                                }
                                else {
                                    launchIntent = null;
                                }
                                break;
                            case "register":
                                launchIntent = getAuth().getLinkSubscriptionIntent(context);
                                break;
                            case "subscribe":
                                if (!getAuth().isAuthorisedByThirdParty()
                                    && getAuth().isStoreEnabled()) {
                                    launchIntent = new Intent(context, SubscribeActivity.class);
                                }
                                else {
                                    launchIntent = null;
                                }
                                break;
                            case "buy":
                                // The purchase runs without an intent, and the return is true only
                                // when the current activity is not being replaced.
                                INSTANCE.buyFeedId((router.length > 3) ? router[3] : "", true);
                                return !replaceCurrentActivity;

                            case "audioplayer":
                                launchIntent = new Intent(context, AudioPlayerActivity.class);
                                break;

                            case "custom_icon":
                                launchIntent = new Intent(context, CustomIconsActivity.class);
                                break;
                            case "onboarding":
                                launchIntent = new Intent(context, OnboardingActivity.class);
                                break;

                            case "analyticstracking":
                                // Without consent enabled the intent stays null, so nothing opens.
                                if (getAnalytics().isConsentEnabled()) {
                                    launchIntent = new Intent(context, AnalyticsConsentActivity.class);
                                }
                                break;

                            default:
                                launchIntent = null;
                                break;
                        }
                    }
                }
                else if (!opensExternally) {
                    // Any other internal path opens as content unless it is forced external, in
                    // which case nothing opens and false is returned.
                    getLog().i("opening deeplink content %s", uri);
                    launchIntent = new Intent(context, ContentActivity.class);
                    launchIntent.putExtra("DEEP_LINK", uri.toString());
                    launchIntent.putExtra("SOURCE_SCREEN", "/Deeplink");
                }
            }
            else if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                // mailto links go straight to the system and count as handled.
                UriUtils.launchUri(context, uri, true);
                return true;
            }
            else {
                // Auth redirect URLs and URLs on the local server are never opened externally, and
                // the prefix test ignores case.
                if (!getAuth().isRedirectUrl(uri) && !uri.toString().toLowerCase().startsWith(getNoxyBaseUrl().toLowerCase())) {
                    getLog().i("opening deeplink externally %s", uri);
                    launchIntent = UriUtils.getLaunchUriIntent(uri, opensExternally);
                }
            }

            if (launchIntent != null) {
                // When replacing, the tab container is placed beneath the target so that back
                // returns to the app's tabs.
                if (replaceCurrentActivity) {
                    TaskStackBuilder.create(context)
                            .addNextIntent(new Intent(context, TabContainerActivity.class))
                            .addNextIntent(launchIntent)
                            .startActivities();
                } else {
                    context.startActivity(launchIntent);
                }
                return true;
            }
        }
        return false;
    }
}
