package com.altero.pugpigbolt.net.security;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.android.AppBroadcastReceiver;

/**
 * Reports the end of the security check. App creates it at start-up and waits for its
 * SecurityChecked broadcast before the network and file work starts; the activities send it once
 * the Google Play services security provider check is over, whether the provider was installed or
 * not (GooglePlayServicesUpdateBaseActivity).
 */
public class Security {
    private final LocalBroadcastManager localBroadcastManager;

    public Security(final LocalBroadcastManager localBroadcastManager) {
        this.localBroadcastManager = localBroadcastManager;
    }

    public void sendSecurityCheckedBroadcast() {
        AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.SecurityChecked, null);
    }
}
