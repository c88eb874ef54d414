package com.altero.pugpig.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * A string-keyed map in the style of NSMutableDictionary: user info, subscriber login data and the
 * metered-paywall counters. {@link UserDefaults} stores and restores it.
 */
public class Dictionary implements Serializable {

    /** The entries themselves; callers hand this map on, e.g. as a Bundle extra. */
    public final HashMap<String, Object> map = new HashMap<>();

    public Set<String> allKeys() {
        return map.keySet();
    }

    public int count() {
        return map.size();
    }

    /** The value for the key, or null when there is none. */
    public Object objectForKey(final String key) {
        return map.get(key);
    }

    /** Value first, then key, as in Objective-C; a null value removes the key. */
    public void setObject(final Object value, final String key) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }
}
