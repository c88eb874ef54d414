/*
 * Keeps a session id, a millisecond timestamp, that changes when the app comes back to the
 * foreground after more than 30 minutes in the background, or when reset is called. Each
 * construction registers another pair of callbacks on the Application. Each time the app comes to
 * the foreground it broadcasts ApplicationForegrounded, refetches feeds, schedules a properties
 * update and verifies subscriptions. Callers keep an id and pass it to isExpired to learn whether
 * a new session has begun.
 */
package com.altero.pugpigbolt.domain;

import android.app.Application;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppActivityLifeCycleCallbacks;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppComponentCallbacks;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.Date;

public class Session {

    /**
     * 30 * 1000 * 60 = 1,800,000 milliseconds.
     */
    private static final long SESSION_TIMEOUT = 30 * 1000 * 60; // Session times out after 30 minutes

    private long epochAppWentToBackground;
    private long sessionId;

    private final LocalBroadcastManager localBroadcastManager;

    public Session(final Context context, final LocalBroadcastManager localBroadcastManager) {
        this.localBroadcastManager = localBroadcastManager;
        // Both start at creation time, so the first foregrounding measures from construction.
        sessionId = epochAppWentToBackground = new Date().getTime();

        final Application applicationContext = (Application)context.getApplicationContext();
        applicationContext.registerComponentCallbacks(new AppComponentCallbacks());
        applicationContext.registerActivityLifecycleCallbacks(new AppActivityLifeCycleCallbacks(new IRunnableWith<Boolean>() {
            @Override
            public void run(Boolean isForeground) {
                if (isForeground) {
                    AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.ApplicationForegrounded, null);

                    final long now = new Date().getTime();
                    long timeInBackground = now - epochAppWentToBackground;
                    // The test is strictly greater than: exactly 30 minutes keeps the session,
                    // while 31 minutes (1,860,000 > 1,800,000) calls reset.
                    if (timeInBackground > SESSION_TIMEOUT) {
                        reset();
                    }

                    App.fetchFeedsAsync();
                    UpgradeCheck.schedulePropertiesUpdate();
                    App.getAuth().verifySubscriptions();
                }
                else {
                    // Only the time of leaving is stored; the session id does not change while the
                    // app is in the background.
                    epochAppWentToBackground = new Date().getTime();
                }
            }
        }));
    }

    /**
     * A new id taken from the current time makes isExpired true for any id captured earlier. It
     * also refetches feeds and broadcasts SessionExpired.
     */
    public void reset() {
        sessionId = new Date().getTime();
        App.fetchFeedsAsync();
        AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.SessionExpired, null);
    }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * Uses equality only, so any id other than the current one counts as expired, whether older or
     * newer.
     */
    public boolean isExpired(long existingSessionId) {
        return sessionId != existingSessionId;
    }
}
