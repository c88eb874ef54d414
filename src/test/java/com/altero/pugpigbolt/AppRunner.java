package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigaudio.domain.AudioDownloadManager;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigbolt.android.ReviewManager;
import com.altero.pugpigbolt.android.SandboxReset;
import com.altero.pugpigbolt.domain.UpgradeCheck;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.StringUtils;
import com.google.android.exoplayer2.offline.DownloadManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Starts the app under Robolectric the way Android does: Robolectric has created the manifest's
 * Application (which calls App.init); the activity that the manifest gives for the LAUNCHER, or for a
 * VIEW link, is started; then every activity that the app starts is followed, results are handed back
 * to the activity that asked for them, and finished activities are taken down. Used by the start
 * command (LaunchApp) and by the tests.
 */
public final class AppRunner {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<Activity, List<Runnable>> pendingResults = new HashMap<>();
    private Activity last;
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private final Map<WebView, String> pages = new java.util.WeakHashMap<>();
    /** The intents that the app started and that other apps (such as the browser) take. */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * App is a process-wide singleton whose init runs once, while Robolectric gives each test a new
     * Application in the same process: start App again on this test's Application, as a new process would.
     */
    public AppRunner() {
        try {
            reset(App.INSTANCE, App.class, "applicationContext", "isReady");
            reset(null, GooglePlayServicesUpdateBaseActivity.class, "providerChecked");
            reset(null, LauncherActivity.class, "hasSeenLaunchAnimation", "isLoggingIn", "futureDeepLink");
            // a new process has its own broadcast manager: receivers that an earlier start left waiting are not reached
            reset(null, LocalBroadcastManager.class, "mInstance");
            reset(null, UpgradeCheck.class, "isChecking");
            reset(null, SandboxReset.class, "sharedInstance");
            reset(null, ReviewManager.class, "reviewManager", "reviewInteractionTime");
            reset(null, androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", "sDefaultInstance");
            reset(null, androidx.startup.AppInitializer.class, "sInstance");
            Field timelines = App.class.getDeclaredField("cachedFeedTimelines");
            timelines.setAccessible(true);
            ((Map<?, ?>) timelines.get(App.INSTANCE)).clear();
            // the audio queue and history belong to the process too
            for (String name : new String[] {"queue", "history"}) {
                Field list = AudioPlayerService.class.getDeclaredField(name);
                list.setAccessible(true);
                ((List<?>) list.get(null)).clear();
            }
            Field rate = AudioPlayerService.class.getDeclaredField("playbackRate");
            rate.setAccessible(true);
            rate.set(null, 1f);
            // as do the audio download manager and its cache: one made in an earlier test keeps that test's
            // network state, so they are let go and App makes new ones
            Field downloads = AudioDownloadManager.class.getDeclaredField("downloadManager");
            downloads.setAccessible(true);
            if (downloads.get(null) != null) ((DownloadManager) downloads.get(null)).release();
            if (AudioPlayerCache.getCache() != null) AudioPlayerCache.getCache().release();
            reset(null, AudioDownloadManager.class, "downloadManager");
            reset(null, AudioPlayerCache.class, "cache", "databaseProvider");
            // as on a new device, the Amazon Appstore stand-in holds no receipts
            Field receipts = com.amazon.device.iap.PurchasingService.class.getDeclaredField("receipts");
            receipts.setAccessible(true);
            ((List<?>) receipts.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the app's process is named after its package, as Android names it (WorkManager runs work only there)
        org.robolectric.shadows.ShadowApplication.setProcessName(app.getPackageName());
        app.getApplicationInfo().processName = app.getPackageName();
        // a connected device's active network is validated as reaching the internet (ExoPlayer's downloads wait for it)
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        providers();
        PlayBillingStandIn.install(app);
        app.onCreate();
    }

    /** As Android does before the Application's onCreate: create the manifest's content providers. */
    @SuppressWarnings("unchecked")
    private void providers() {
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reset(Object owner, Class<?> type, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, field.getType() == boolean.class ? (Object) false : field.getType() == long.class ? (Object) 0L : null);
        }
    }

    /**
     * A new AppRunner with the configuration of stubs/server/variants/&lt;variant&gt;.json: the shipped
     * bundle with that file's top-level keys in its config.json, written as a downloaded bundle version
     * (files/bundles/&lt;v&gt;/bundle/) and made the active one, as BoltBundle and App read them.
     */
    public static AppRunner withVariant(String variant) {
        Application app = RuntimeEnvironment.getApplication();
        int version = 100;
        try {
            Path from = Paths.get("src/main/assets/bundle");
            Path to = Paths.get(app.getFilesDir().getPath(), "bundles", "" + version, "bundle");
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = to.resolve(from.relativize(file).toString());
                    if (Files.isDirectory(file)) Files.createDirectories(target);
                    else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            JSONObject config = new JSONObject(new String(Files.readAllBytes(to.resolve("config.json")), StandardCharsets.UTF_8));
            JSONObject keys = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/variants", variant + ".json")), StandardCharsets.UTF_8));
            for (Iterator<String> names = keys.keys(); names.hasNext(); ) {
                String name = names.next();
                config.put(name, keys.get(name));
            }
            Files.write(to.resolve("config.json"), config.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        app.getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE).edit()
                .putInt("com.altero.pugpigbolt.activeConfigurationVersion", version).commit();
        try {
            // as after the earlier launch that downloaded it: the first launch's sandbox reset is done
            new File(app.getFilesDir(), "PugpigBoltSandboxReset.done").createNewFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new AppRunner();
    }

    /** Starts the launcher, or the activity that the manifest gives for a VIEW of the link. */
    public AppRunner start(Uri link) {
        bindableServices();
        return view(link);
    }

    /**
     * Opens the link as another app (such as the browser, at the end of a web sign-in) would: in the
     * activity that the manifest gives for a VIEW of it; with no link, the launcher.
     */
    public AppRunner view(Uri link) {
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) throw new IllegalStateException("nothing in the manifest handles " + intent);
        ActivityInfo info = found.get(0).activityInfo;
        intent.setComponent(new ComponentName(info.packageName, info.name));
        open(intent, -1);
        return settle();
    }

    /** Swipes a pager on by one page as a finger would, and runs the frames until it has settled. */
    public AppRunner swipe(androidx.viewpager.widget.ViewPager pager) {
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        return settle();
    }

    /** Runs the main looper and the app's background work until nothing more happens. */
    public AppRunner settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30_000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            boolean changed = false;
            while (follow()) changed = true;
            if (changed || !App.isReady()) quietSince = System.currentTimeMillis();
            if (System.currentTimeMillis() - quietSince > 1500) break;
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        return this;
    }

    /** Runs the main looper, letting background work go on, until the condition holds (or fails after 20 s). */
    public AppRunner until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("not reached; on top: " + describe());
        return this;
    }

    /** The activity on top. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) throw new AssertionError("on top: " + describe());
        return (T) top;
    }

    /** The running service of the manifest that the app binds to. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        return (T) services.get(new ComponentName(app, type)).get();
    }

    /**
     * Clicks the first visible view on top (a showing dialog, else the activity) whose text is the
     * given one (or the row, tab or cell that holds it and takes the click), and settles.
     */
    public AppRunner tap(String text) {
        View view = find(dialog() != null ? dialog() : top().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + describe());
        // a finger on a text inside a clickable cell clicks the cell
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return settle();
    }

    /** Passes the launcher's first-run gates as a user would: onboarding's Skip, then analytics consent's confirm button. */
    public AppRunner passGates() {
        tap(StringUtils.getLocalisableString(R.string.help_screens_skip));
        return tap(StringUtils.getLocalisableString(R.string.analytics_consent_confirm));
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of the type under the given one, a text view's text starting as given if one is given. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type, String textStart) {
        if (type.isInstance(view) && (textStart == null || ((TextView) view).getText().toString().startsWith(textStart))) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, textStart);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen on top: its activity, visible texts, and the URL that each web view loaded. */
    public String describe() {
        Activity top = top();
        if (top == null) return "(no activity)";
        StringBuilder out = new StringBuilder(top.getClass().getName());
        collect(top.getWindow().getDecorView(), out);
        if (dialog() != null) collect(dialog(), out.append("\n  dialog:"));
        return out.toString();
    }

    /** The window of the dialog that shows over the activities, if one does. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            out.append("\n  web view: ").append(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The web views on the screen on top, in layout order. */
    public List<WebView> webViews() {
        List<WebView> found = new ArrayList<>();
        collect(top().getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<WebView> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) found.add((WebView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Calls a method of the object that the app gave a web view's page under the given name, as
     * the page's script would (Robolectric runs no JavaScript).
     */
    public static String callBridge(WebView view, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface(name);
        if (bridge == null) throw new AssertionError("no " + name + " in " + shadowOf(view).getLastLoadedUrl());
        // a page reaches only the methods marked for it
        for (java.lang.reflect.Method each : bridge.getClass().getMethods()) {
            if (each.getName().equals(method) && each.getParameterCount() == args.length
                    && each.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                each.setAccessible(true);
                Object result = each.invoke(bridge, (Object[]) args);
                return result == null ? null : result.toString();
            }
        }
        throw new NoSuchMethodException(name + "." + method);
    }

    /** GETs a URL (the local web server's, or the stand-in's) and gives its body; fails unless 200. */
    public static String fetch(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) throw new AssertionError(url + ": HTTP " + connection.getResponseCode());
            try (java.io.InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The user leaves the app (home) and comes back to it later, and it settles. */
    public AppRunner leaveAndReturn() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop();
        settle();
        top.restart().start().resume();
        return settle();
    }

    /** Draws the screen on top into a PNG file. */
    public File snapshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /**
     * Robolectric creates no service on bindService: as Android would, create each of the manifest's
     * services that gives a binder, and hand that binder to whoever binds it.
     */
    @SuppressWarnings("unchecked")
    private void bindableServices() {
        try {
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                ComponentName component = new ComponentName(app, info.name);
                ServiceController<? extends Service> controller = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name)).create();
                Intent intent = new Intent().setComponent(component);
                IBinder binder = controller.get().onBind(intent);
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
                    services.put(component, controller);
                } else {
                    controller.destroy();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean follow() {
        boolean changed = false;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = services.get(started.getComponent());
            if (controller != null) controller.withIntent(started).startCommand(0, ++startId);
            changed = true;
        }
        ShadowActivity.IntentForResult next;
        // the list of started activities is the instrumentation's, so any activity's shadow reads it;
        // it hands out the latest first, and activities started together (a task stack) open in order
        List<ShadowActivity.IntentForResult> activities = new ArrayList<>();
        while ((next = shadowOf(last).getNextStartedActivityForResult()) != null) {
            activities.add(0, next);
        }
        boolean cleared = false;
        for (ShadowActivity.IntentForResult each : activities) {
            // Android takes the old task down within a frame of a task clear; Robolectric runs an
            // activity's animation to its end in one step, so a result asked for after the clear came
            // from an activity that a device had already taken down (the launch animation's end opening
            // the login, after the app restarted the launcher): it is not opened
            if (cleared && each.requestCode >= 0) continue;
            open(each.intent, each.requestCode);
            cleared |= (each.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            changed = true;
        }
        if (top() != null && loadPages(top().getWindow().getDecorView())) changed = true;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                close(i);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Robolectric's web views load nothing: as the engine would, tell each web view's client that the
     * page it was given has started, become visible and finished; of the page's script, only the timeline page's ready call runs.
     */
    private boolean loadPages(View view) {
        boolean changed = false;
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(pages.get(web)) && shadowOf(web).getWebViewClient() != null) {
                pages.put(web, url);
                shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                shadowOf(web).getWebViewClient().onPageCommitVisible(web, url);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
                // the one call that the timeline page's script makes by itself once loaded (stubs/server/site/bolt_timeline.html)
                if (url.contains("/bolt_timeline.html") && shadowOf(web).getJavascriptInterface("bridge") != null) {
                    try {
                        callBridge(web, "bridge", "timelineIsReady", "{\"version\": \"sample-1\"}");
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
                changed = true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) changed |= loadPages(((ViewGroup) view).getChildAt(i));
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            // since Android 12 a web link that the app starts opens in the browser, the app's own
            // link filters being unverified
            Uri data = intent.getData();
            if (found.isEmpty() || (data != null && Intent.ACTION_VIEW.equals(intent.getAction()) && String.valueOf(data.getScheme()).startsWith("http"))) {
                System.out.println("(outside the app) " + intent);
                outside.add(intent);
                return;
            }
            component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        String name = component.getClassName();
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            if (info.targetActivity != null) name = info.targetActivity;
        } catch (Exception e) {
            // not in the manifest: let the class name speak for itself
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("(outside the app) " + intent);
            outside.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // a new task in place of the old one: Android takes the old one's activities down
            boolean resumed = true; // only the top one: those below were paused and stopped when covered
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
                requestCodes.remove(requestCodes.size() - 1);
                if (!gone.get().isDestroyed() && resumed) gone.pause().stop();
                if (!gone.get().isDestroyed()) gone.destroy();
                resumed = false;
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        last = controller.get();
        controller.setup();
        // Android tells each activity when its window's enter animation has ended; Robolectric does not
        last.onEnterAnimationComplete();
        requestCodes.add(requestCode);
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity finished = controller.get();
        // only the top one is resumed: those below were paused and stopped when covered
        if (!finished.isDestroyed() && index == stack.size()) controller.pause().stop();
        if (!finished.isDestroyed()) controller.destroy();
        if (requestCode >= 0 && index > 0) {
            // the result goes to the activity below, which gets it when it is next resumed, as Android queues it
            Activity requester = stack.get(index - 1).get();
            pendingResults.computeIfAbsent(requester, key -> new ArrayList<>()).add(
                    () -> shadowOf(requester).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent()));
        }
        if (index == stack.size() && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            List<Runnable> results = pendingResults.remove(below.get());
            if (results != null) results.forEach(Runnable::run);
            below.restart().start().resume();
        }
    }
}
