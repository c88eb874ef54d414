package com.altero.pugpig.util;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * NSUserDefaults-style access to the app's preferences, {@link #settings}, which App assigns at
 * start-up. Setters take the value first and the key second, and each change is visible to
 * readers at once; {@link #synchronize()} waits until the changes are on disk.
 * <p>
 * Strings, booleans and integers are stored as preferences of their own type; a list is stored as
 * a JSON array and a Dictionary as a JSON object, each in a string.
 * {@link #stringKeyValueDictionaryForKey} reads every value back as a string, so a count saved as
 * an Integer comes back as "3".
 */
public class UserDefaults {

    /** The preferences every UserDefaults reads and writes; assigned by App before first use. */
    public static SharedPreferences settings;

    // Instances hold no state: each call uses settings as it is then, so an instance may be made
    // (e.g. in a static initialiser) before App has assigned it.

    public boolean boolForKey(final String key) {
        return settings.getBoolean(key, false);
    }

    public boolean boolForKeyWithDefault(final String key, final boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public String stringForKey(final String key) {
        return settings.getString(key, null);
    }

    /** A new list of the stored strings, or null if none is stored. */
    public ArrayList<String> stringsForKey(final String key) {
        final JSONArray json = (JSONArray) jsonForKey(key, true);
        return (json != null) ? strings(json) : null;
    }

    /** The stored dictionary, its lists as ArrayList&lt;String&gt;, or null if none is stored. */
    public Dictionary dictionaryForKey(final String key) {
        final JSONObject json = (JSONObject) jsonForKey(key, false);
        return (json != null) ? dictionary(json, false) : null;
    }

    /** The stored dictionary with every value as a string, or null if none is stored. */
    public Dictionary stringKeyValueDictionaryForKey(final String key) {
        final JSONObject json = (JSONObject) jsonForKey(key, false);
        return (json != null) ? dictionary(json, true) : null;
    }

    private static Object jsonForKey(final String key, final boolean array) {
        final String stored = settings.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            return array ? new JSONArray(stored) : new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setBool(final boolean value, final String key) {
        settings.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores a String, Boolean, Integer, list (Collection) or Dictionary; null removes the key.
     *
     * @throws IllegalArgumentException for any other kind of value
     */
    public void setObject(final Object value, final String key) {
        final SharedPreferences.Editor editor = settings.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Collection || value instanceof Dictionary) {
            editor.putString(key, toJSON(value).toString());
        } else {
            throw new IllegalArgumentException("UserDefaults cannot store a " + value.getClass().getName());
        }
        editor.apply();
    }

    public void remove(final String key) {
        settings.edit().remove(key).apply();
    }

    /** Waits until every change made so far has been written to disk. */
    public void synchronize() {
        // An empty commit is queued behind the pending asynchronous writes and returns after them.
        settings.edit().commit();
    }

    private static Object toJSON(final Object value) {
        if (value instanceof Dictionary) {
            final JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : ((Dictionary) value).map.entrySet()) {
                try {
                    json.put(entry.getKey(), toJSON(entry.getValue()));
                } catch (JSONException e) { // a NaN or infinite number
                    throw new IllegalArgumentException(e);
                }
            }
            return json;
        }
        if (value instanceof Collection) {
            final JSONArray json = new JSONArray();
            for (Object each : (Collection<?>) value) {
                json.put(toJSON(each));
            }
            return json;
        }
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return (value != null) ? value : JSONObject.NULL;
        }
        throw new IllegalArgumentException("UserDefaults cannot store a " + value.getClass().getName());
    }

    private static ArrayList<String> strings(final JSONArray json) {
        final ArrayList<String> list = new ArrayList<>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(json.isNull(i) ? null : String.valueOf(json.opt(i)));
        }
        return list;
    }

    private static Dictionary dictionary(final JSONObject json, final boolean valuesAsStrings) {
        final Dictionary dictionary = new Dictionary();
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            final Object value = json.isNull(key) ? null : json.opt(key);
            if (value == null || valuesAsStrings) {
                dictionary.setObject((value != null) ? String.valueOf(value) : null, key);
            } else if (value instanceof JSONArray) {
                dictionary.setObject(strings((JSONArray) value), key);
            } else if (value instanceof JSONObject) {
                dictionary.setObject(dictionary((JSONObject) value, false), key);
            } else {
                dictionary.setObject(value, key);
            }
        }
        return dictionary;
    }
}
