package com.altero.pugpig.util;

import java.util.UUID;

/**
 * A stable identifier of this installation: a random UUID made on first use and kept in the app's
 * preferences ({@link UserDefaults#settings}), so it lasts until the app's data is cleared.
 */
public class DeviceIdentity {

    private static final String KEY = "com.altero.pugpig.util.DeviceIdentity";

    public static synchronized String deviceIdentity() {
        String identity = UserDefaults.settings.getString(KEY, null);
        if (identity == null) {
            identity = UUID.randomUUID().toString();
            UserDefaults.settings.edit().putString(KEY, identity).apply();
        }
        return identity;
    }
}
