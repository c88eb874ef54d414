/*
 * Parses ISO-8601 period strings with a fallback value, and tests whether a period is strictly
 * positive.
 */
package com.altero.pugpigbolt.util;

import android.text.TextUtils;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.Period;

public class PeriodUtils {

    public static Period periodFromString(final String periodString, final Period period) {
        Period result = period;

        if (!TextUtils.isEmpty(periodString)) {
            try {
                result = Period.parse(periodString);
            } catch (DateTimeException exception) { }
        }

        return result;
    }

    public static boolean isPositive(final Period period) {
        // Any negative unit makes the period negative, so "P1M-1D" is not positive.
        return !(period.isNegative() || period.isZero());
    }

}
