/*
 * Turns activity resume and pause events into a debounced signal for whether the app is in the
 * foreground. Each resume or pause updates App's shared foreground activity and adjusts a running
 * count, then posts a message saying whether the count is positive. Each new post cancels the
 * pending one, so only a state that lasts two seconds reaches ForegroundHandler. The handler
 * invokes the callback only when that state differs from the last one it reported.
 */
package com.altero.pugpigbolt.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.IRunnableWith;

public class AppActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Resumes minus pauses; moving from one activity to another briefly drops it to zero and then
     * back to one.
     */
    private int foregroundActivityCount = 0;
    /**
     * Bound to the Looper of the thread that constructs this object, so the callback runs on that
     * thread.
     */
    private final Handler handler;

    public AppActivityLifeCycleCallbacks(IRunnableWith<Boolean> onAppForegroundChange) {
        handler = new ForegroundHandler(onAppForegroundChange);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        App.setForegroundActivity(activity);
        postMessage(++foregroundActivityCount);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        App.setForegroundActivity(null);
        postMessage(--foregroundActivityCount);
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    private void postMessage(int fgCount) {
        // Messages are created with the default what of 0, so this drops any pending post. A pause
        // (count 0) followed within 2000 ms by a resume (count 1) delivers only the true message,
        // and no change is reported.
        handler.removeMessages(0);
        Message msg = new Message();
        msg.getData().putBoolean(ForegroundHandler.KEY, (fgCount > 0));
        handler.sendMessageDelayed(msg, 2000);
    }

    private static class ForegroundHandler extends Handler {
        static final String KEY = "fg";

        /**
         * Starts true, so the first change that can be reported is a move to the background.
         */
        boolean isForeground = true;

        final IRunnableWith<Boolean> onAppForegroundChange;

        ForegroundHandler(IRunnableWith<Boolean> onAppForegroundChange) {
            this.onAppForegroundChange = onAppForegroundChange;
        }

        @Override
        public void handleMessage(Message msg) {
            if (onAppForegroundChange != null && (isForeground != msg.getData().getBoolean(KEY))) {
                // Flipping the flag is correct because this branch runs only when the stored value
                // differs from the message's value.
                isForeground = !isForeground;
                App.getLog().i("Foreground? %s", isForeground);
                onAppForegroundChange.run(isForeground);
            }
        }
    }
}
