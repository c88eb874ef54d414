package com.altero.pugpig.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeprecatedUtils {

    /** The string encoded as an application/x-www-form-urlencoded value in UTF-8 (a space is "+"). */
    public static String urlEncode(final String string) {
        try {
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
