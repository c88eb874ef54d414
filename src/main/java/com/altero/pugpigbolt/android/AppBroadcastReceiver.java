/*
 * Wraps LocalBroadcastManager so that in-process events named by the Action enum reach callbacks.
 * register builds one receiver whose filter holds the prefixed name of every action in the map.
 * sendBroadcast emits an intent with that prefixed name and an optional Bundle. onReceive strips
 * the prefix, maps the name back to an Action and runs that action's callback with the Bundle.
 * unregister must use the same context that register stored.
 */
package com.altero.pugpigbolt.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.HashMap;
import java.util.Map;

public class AppBroadcastReceiver extends BroadcastReceiver {
    public enum Action {
        SecurityChecked,
        AppIsReady,
        FeedsUpdated,
        StoryMarkedRead,
        SavedTimelineUpdated,
        SessionExpired,
        AuthorisationUpdated,
        ApplicationForegrounded
    }

    private static final String ACTION_PREFIX = "com.altero.pugpigbolt.broadcast.";
    private static final String DATA_MSG = "message";

    /**
     * register stores the caller's map itself, so later edits to that map change which callbacks
     * run, though not which actions the filter accepts.
     */
    private Map<Action,IRunnableWith<Bundle>> actions = new HashMap<>();
    private Context context = null;

    /**
     * Shortcut for a single action: it wraps the action and its callback in a one-entry map.
     */
    public static AppBroadcastReceiver register(Context context, Action action, IRunnableWith<Bundle> runnable) {
        Map<Action,IRunnableWith<Bundle>> actions = new HashMap<>();
        actions.put(action, runnable);
        return register(context, actions);
    }

    public static AppBroadcastReceiver register(Context context, Map<Action,IRunnableWith<Bundle>> actions) {
        AppBroadcastReceiver receiver = new AppBroadcastReceiver();
        IntentFilter filter = null;
        receiver.context = context;
        receiver.actions = actions;

        for (Action action: actions.keySet()) {
            // The first action creates the filter and each further action is added to it, so an
            // empty map leaves the filter null.
            if (filter == null) filter = new IntentFilter(ACTION_PREFIX+action.toString());
            else filter.addAction(ACTION_PREFIX+action.toString());
        }

        if (filter == null) throw new RuntimeException("Must provide at least one action");

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return receiver;
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    public static void sendBroadcast(LocalBroadcastManager lbm, Action action, Bundle message) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX+action.toString());
        // The Bundle travels under DATA_MSG; when none is sent, the callback receives null.
        if (message != null) intent.putExtra(DATA_MSG, message);
        // LocalBroadcastManager returns false when no registered receiver matches the action,
        // which is logged as a failure.
        if (lbm.sendBroadcast(intent)) App.getLog().d("Sent broadcast: %s", action.toString());
        else App.getLog().d("Failed to schedule broadcast: %s", action.toString());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        IRunnableWith<Bundle> callback;

        if (intent != null && intent.getAction() != null) {
            // For example, "com.altero.pugpigbolt.broadcast.FeedsUpdated" becomes "FeedsUpdated",
            // which valueOf turns back into Action.FeedsUpdated.
            String actionName = (intent.getAction().replace(ACTION_PREFIX, ""));
            if ((callback = actions.get(Action.valueOf(actionName))) != null) {
                callback.run(intent.getBundleExtra(DATA_MSG));
            }
        }
    }
}
