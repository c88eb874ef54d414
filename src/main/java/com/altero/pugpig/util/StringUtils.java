package com.altero.pugpig.util;

import java.nio.charset.Charset;

/**
 * Conversions between strings and bytes in the character set given by name, e.g. "UTF-8". (The
 * app's localisation helpers are com.altero.pugpigbolt.util.StringUtils.)
 */
public class StringUtils {

    public static byte[] stringDataUsingEncoding(final String string, final String charsetName) {
        return string.getBytes(Charset.forName(charsetName));
    }

    public static String stringWithData(final byte[] data, final String charsetName) {
        return new String(data, Charset.forName(charsetName));
    }
}
