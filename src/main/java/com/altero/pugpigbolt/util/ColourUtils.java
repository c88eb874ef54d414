/*
 * Parses colour strings from theme JSON and picks readable text colours. loadColour reads a key
 * and hands the value to colourFromString. That method accepts rgb()/rgba() notation, or hex with
 * a # or 0x prefix, and loadColour turns any parse failure into NO_COLOUR with a warning.
 * isLightColor and textColorForBackgroundColor classify a colour by its HSV values.
 */
package com.altero.pugpigbolt.util;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ColourUtils {

    /**
     * Marker meaning no colour was set. isLightColor treats it as light, so text over it comes out
     * black.
     */
    public static final int NO_COLOUR = 0x10101;

    /**
     * Matches three integers and an optional signed decimal alpha, and the comma before the alpha
     * is optional. "rgb" and "rgba" therefore both accept three or four values.
     */
    private static final Pattern rgbaPattern = Pattern.compile("rgba?\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,?\\s*(-?\\d+\\.?\\d*?)?\\s*\\)", Pattern.CASE_INSENSITIVE);

    public static boolean isLightColor(int color) {

        if (color == NO_COLOUR) {
            return true;
        }

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Hue runs 0-360, so the band 0.1 to 0.55 covers about 36° to 198°. A colour is light when
        // its value is at least 0.5 and it is either low in saturation (below 0.3) or inside that
        // band. Pure white and pure green (120°) are light; pure red (0°) and pure blue (240°) are
        // dark.
        boolean isGreenOrBlue = ((hsv[0] / 360f > .1f) && (hsv[0] / 360f < .55f));
        return (hsv[2] >= .5f) && ((hsv[1] < .3f) || isGreenOrBlue);
    }

    public static int textColorForBackgroundColor(int backgroundColor) {
        return isLightColor(backgroundColor) ? Color.BLACK : Color.WHITE;
    }

    public static int loadColour(@Nullable JSONObject theme, @NonNull String key) {
        if (theme == null) {
            return NO_COLOUR;
        }

        String colourString = theme.optString(key);

        if (TextUtils.isEmpty(colourString)) {
            return NO_COLOUR;
        }

        try {
            // Integer.parseInt throws NumberFormatException on an oversized number, and that is a
            // subclass of IllegalArgumentException, so such rgb input also ends here as NO_COLOUR.
            return colourFromString(key, colourString);
        } catch (IllegalArgumentException exc) {
            App.getLog().w("%s", exc.getLocalizedMessage());
            return NO_COLOUR;
        }
    }

    private static IllegalArgumentException colourException(@NonNull String key, @NonNull String theColour) {
        return new IllegalArgumentException("Colour " + theColour + " from key " + key + " is invalid");
    }

    public static int colourFromString(@NonNull String colourSetting, @NonNull String colourText) throws IllegalArgumentException {
        if (TextUtils.isEmpty(colourText)) {
            throw colourException(colourSetting, colourText);
        }

        // Upper-casing lets "rgba", "0x" and lower-case hex all be tested against one spelling.
        String cleanColour = colourText.trim().toUpperCase(Locale.ROOT);
        if (cleanColour.startsWith("RGB")) {
            Matcher matches = rgbaPattern.matcher(cleanColour);
            if (!matches.matches()) {
                throw colourException(colourSetting, colourText);
            }
            String rStr = matches.group(1);
            String gStr = matches.group(2);
            String bStr = matches.group(3);
            String aStr = matches.group(4);

            int r = rStr != null ? Integer.parseInt(rStr) : 0;
            int g = gStr != null ? Integer.parseInt(gStr) : 0;
            int b = bStr != null ? Integer.parseInt(bStr) : 0;
            // Alpha is a 0-1 fraction scaled to 0-255: 0.5 gives Math.round(127.5) = 128. A value
            // above 1, such as 1.5 giving 383, or any negative value falls outside the range and
            // is rejected below.
            int a = aStr != null ? Math.round(Float.parseFloat(aStr) * 255) : 255;

            if (r < 0 || r > 255) {
                throw colourException(colourSetting, colourText);
            }
            if (g < 0 || g > 255) {
                throw colourException(colourSetting, colourText);
            }
            if (b < 0 || b > 255) {
                throw colourException(colourSetting, colourText);
            }
            if (a < 0 || a > 255) {
                throw colourException(colourSetting, colourText);
            }

            return Color.argb(a, r, g, b);
        }
        else {
            // allow a 0x prefix as well as #
            if (cleanColour.startsWith("0X")) {
                cleanColour = cleanColour.replace("0X", "#");
            }

            // In CSS, a 3-digit shorthand hex like #57B is accepted — Android doesn't parse it. Expand it to #5577BB if needed
            if (cleanColour.startsWith("#") && cleanColour.length() == 4) {
                cleanColour = "#" + cleanColour.charAt(1) + cleanColour.charAt(1) +
                              cleanColour.charAt(2) + cleanColour.charAt(2) +
                              cleanColour.charAt(3) + cleanColour.charAt(3);
            }

            try {
                // Color.parseColor accepts #RRGGBB and #AARRGGBB. Its own IllegalArgumentException
                // is rewrapped so that the message names the key and the original text.
                return Color.parseColor(cleanColour);
            }
            catch (IllegalArgumentException exc) {
                throw colourException(colourSetting, colourText);
            }
        }
    }
}
