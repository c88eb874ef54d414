/*
 * Null-tolerant wrappers over org.json. Each reader falls back to an empty object, array or list,
 * or to a caller default, instead of throwing, and put swallows JSONException. Parse failures are
 * logged as warnings showing at most the first 128 characters of the input. The string readers
 * back integer, and insert rebuilds an array in place to fit an element at a given position.
 */
package com.altero.pugpigbolt.util;

import com.altero.pugpigbolt.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static JSONObject clone(final JSONObject in) {
        if (in != null) {
            List<String> names = new ArrayList<>();
            // The key names are gathered first because the copy constructor takes the list of keys
            // to copy. A null input gives a new empty object.
            Iterator<String> iter = in.keys();
            while(iter.hasNext()) {
                names.add(iter.next());
            }
            try {
                return new JSONObject(in, names.toArray(new String[0]));
            } catch (JSONException exception) {}
        }
        return new JSONObject();
    }

    public static JSONObject parse(final String content) {
        if (content != null) {
            try {
                return new JSONObject(content);
            } catch (JSONException exception) {
                // Only the first 128 characters are logged; Math.min covers shorter input.
                App.getLog().w("parse error: %s (%s...)", exception.getLocalizedMessage(), content.substring(0,Math.min(content.length(), 128)));
            }
        }
        return new JSONObject();
    }

    public static JSONArray parseArray(final String content) {
        try {
            return new JSONArray(content);
        } catch (JSONException exception) {
            App.getLog().w("parse error: %s (%s...)", exception.getLocalizedMessage(), content.substring(0,Math.min(content.length(), 128)));
        }
        return new JSONArray();
    }

    public static JSONArray getJSONArray(final JSONArray jsonArray, int index) {
        try {
            // An index out of range and an element that is not an array both give an empty array.
            return jsonArray.getJSONArray(index);
        } catch (JSONException e) {
            App.getLog().w("Get json array error: %s", e.getLocalizedMessage());
        }
        return new JSONArray();
    }

    public static ArrayList<String> getStringArrayList(final JSONArray jsonArray) {
        ArrayList<String> result = new ArrayList<String>();
        if (jsonArray == null) {
            return result;
        }
        for (int i = 0; i < jsonArray.length(); ++i) {
            // optString gives the string form of each element, so [1, true] becomes "1" and
            // "true".
            result.add(jsonArray.optString(i));
        }
        return result;
    }

    public static String string(JSONObject object,
                                String key,
                                String _default) {
        // isNull is true both for a missing key and for an explicit JSON null, so {"a": null}
        // yields the default rather than the text "null".
        if ((object == null) || object.isNull(key)) {
            return _default;
        }

        return object.optString(key, _default);
    }

    public static String string(JSONObject object,
                                String key) {
        return string(object, key, "");
    }

    private static String string(JSONArray array,
                                int index,
                                String _default) {
        // A negative or out-of-range index returns the default without reading the array.
        if ((array == null) || (index < 0) || (index >= array.length()) || array.isNull(index)) {
            return _default;
        }

        return array.optString(index, _default);
    }

    public static String string(JSONArray array,
                                int index) {
        return string(array, index, "");
    }

    public static int integer(JSONObject object,
                              String key,
                              int _default) {
        // The value is read in its string form, so both 42 and "42" give 42. "4.2", "abc", JSON
        // null or a missing key give the default.
        String result = string(object, key, null);
        if (result != null) {
            try {
                return Integer.parseInt(result);
            } catch (NumberFormatException exception) { }
        }
        return _default;
    }

    public static void put(JSONObject object, String key, Object value) {
        if (object == null) {
            return;
        }

        try {
            // JSONException, raised for a null key or a non-finite number, is dropped, and the
            // object is left unchanged.
            object.put(key, value);
        } catch (JSONException exception) { }
    }

    public static void insert(final JSONArray targetArray, JSONObject value, int atIndex) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < targetArray.length(); i++) {
            list.add(targetArray.optJSONObject(i));
        }

        // Example: inserting X at 1 into [A, B] gives [A, X, B]. An index past the end appends,
        // and a negative index makes List.add throw. Every position is then written back, which
        // grows the array by one.
        if (atIndex > list.size()) {
            list.add(value);
        } else {
            list.add(atIndex, value);
        }

        try {
            for (int i = 0; i < list.size(); i++) {
                targetArray.put(i, list.get(i));
            }
        } catch (JSONException ignored) {
        }
    }

    public static boolean isEmpty(final JSONObject object) {
        return object == null || object.length() == 0;
    }
}
