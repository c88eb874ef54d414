package com.altero.pugpig.util;

import java.net.MalformedURLException;
import java.net.URL;

/** java.net.URL helpers that answer null instead of throwing. */
public class URLUtils {

    /** The URL for an absolute URL string, or null for a null, empty or malformed one. */
    public static URL URLWithString(final String string) {
        return URLWithString(string, null);
    }

    /**
     * The URL for a string resolved against a base URL: "verify_subscription" or "../a.css" is
     * taken relative to the base, an absolute string stands on its own. With a null base the string
     * must be absolute. Null, empty or malformed input gives null.
     */
    public static URL URLWithString(final String string, final URL base) {
        if (string == null || string.isEmpty()) {
            return null;
        }
        try {
            return (base != null) ? new URL(base, string) : new URL(string);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The last segment of the URL's path, e.g. "b.jpg" for "https://x.org/a/b.jpg?w=1" (a trailing
     * slash is ignored), or null for null input.
     */
    public static String lastPathComponentFromURLString(final String string) {
        if (string == null) {
            return null;
        }
        String path = string.replaceFirst("[?#].*$", "");
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
