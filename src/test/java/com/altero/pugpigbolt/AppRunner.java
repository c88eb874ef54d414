package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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

    /**
     * App is a process-wide singleton whose init runs once, while Robolectric gives each test a new
     * Application in the same process: start App again on this test's Application, as a new process would.
     */
    public AppRunner() {
        try {
            reset(App.INSTANCE, App.class, "applicationContext", "isReady");
            reset(null, GooglePlayServicesUpdateBaseActivity.class, "providerChecked");
            reset(null, LauncherActivity.class, "hasSeenLaunchAnimation", "isLoggingIn", "futureDeepLink");
            Field timelines = App.class.getDeclaredField("cachedFeedTimelines");
            timelines.setAccessible(true);
            ((Map<?, ?>) timelines.get(App.INSTANCE)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.onCreate();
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

    /** Clicks the first visible view on top whose text is the given one, and settles. */
    public AppRunner tap(String text) {
        View view = find(top().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + describe());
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
        // it hands out the latest first, so a stack of them (TaskStackBuilder) is opened in its order
        List<ShadowActivity.IntentForResult> opened = new ArrayList<>();
        while ((next = shadowOf(last).getNextStartedActivityForResult()) != null) opened.add(0, next);
        for (ShadowActivity.IntentForResult each : opened) {
            open(each.intent, each.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                close(i);
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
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
        // Android tells each activity when its window's enter animation is over; Robolectric runs none
        controller.get().onEnterAnimationComplete();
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
