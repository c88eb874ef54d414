package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.StringUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    private Activity last;
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private final Map<WebView, String> pages = new java.util.WeakHashMap<>();
    /** The intents that the app started and that no activity of the app takes (a chooser, a browser). */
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
            reset(null, androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", "sDefaultInstance");
            reset(null, androidx.startup.AppInitializer.class, "sInstance");
            Field timelines = App.class.getDeclaredField("cachedFeedTimelines");
            timelines.setAccessible(true);
            ((Map<?, ?>) timelines.get(App.INSTANCE)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the app's process is named after its package, as Android names it (WorkManager runs work only there)
        org.robolectric.shadows.ShadowApplication.setProcessName(app.getPackageName());
        app.getApplicationInfo().processName = app.getPackageName();
        providers();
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
            field.set(owner, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** Starts the launcher, or the activity that the manifest gives for a VIEW of the link. */
    public AppRunner start(Uri link) {
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) throw new IllegalStateException("nothing in the manifest handles " + intent);
        ActivityInfo info = found.get(0).activityInfo;
        intent.setComponent(new ComponentName(info.packageName, info.name));
        bindableServices();
        open(intent, -1);
        return settle();
    }

    /** Passes the launcher's gates as a user would: onboarding's Skip, then the analytics consent's confirm. */
    public AppRunner pastGates() {
        tap(StringUtils.getLocalisableString(R.string.help_screens_skip));
        return tap(StringUtils.getLocalisableString(R.string.analytics_consent_confirm));
    }

    /** The visible web views on top, in the order of the view tree. */
    public List<WebView> webViews() {
        List<WebView> found = new ArrayList<>();
        webViews(top().getWindow().getDecorView(), found);
        return found;
    }

    private static void webViews(View view, List<WebView> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) found.add((WebView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Calls a method that the app gave a web view's page script, as the page would (by name, with strings). */
    public static String js(WebView web, String object, String method, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(object);
        for (java.lang.reflect.Method each : bridge.getClass().getMethods()) {
            if (each.getName().equals(method) && each.getParameterCount() == args.length
                    && each.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                each.setAccessible(true);
                Object result = each.invoke(bridge, (Object[]) args);
                return result == null ? null : result.toString();
            }
        }
        throw new NoSuchMethodException(object + "." + method);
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

    /** Clicks the first visible view on top whose text is the given one (or the clickable view holding it), and settles. */
    public AppRunner tap(String text) {
        View view = find(top().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + describe());
        // a finger on a text inside a clickable cell clicks the cell
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return settle();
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

    /** The screen on top: its activity, visible texts, and the URL that each web view loaded. */
    public String describe() {
        Activity top = top();
        if (top == null) return "(no activity)";
        StringBuilder out = new StringBuilder(top.getClass().getName());
        collect(top.getWindow().getDecorView(), out);
        return out.toString();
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
        // it gives the newest first, so several started at once (startActivities) are opened in turn
        List<ShadowActivity.IntentForResult> opened = new ArrayList<>();
        while ((next = shadowOf(last).getNextStartedActivityForResult()) != null) opened.add(0, next);
        for (ShadowActivity.IntentForResult each : opened) {
            open(each.intent, each.requestCode);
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
     * page it was given has started, become visible and finished (no script runs).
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
            if (found.isEmpty()) {
                outside.add(intent);
                System.out.println("(outside the app) " + intent);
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
            return;
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        last = controller.get();
        controller.setup();
        requestCodes.add(requestCode);
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity finished = controller.get();
        if (!finished.isDestroyed()) controller.pause().stop().destroy();
        if (index == stack.size() && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            below.restart().start().resume();
        }
    }
}
