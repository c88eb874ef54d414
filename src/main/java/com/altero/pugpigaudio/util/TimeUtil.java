package com.altero.pugpigaudio.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    /**
     * Gets a readable time from the given milliseconds.
     *
     * @param milliseconds the milliseconds to transform
     * @return the readable time string
     */
    public static String getReadableTime(final long milliseconds) {
        return getReadableTime(milliseconds, TimeUnit.MILLISECONDS);
    }

    /**
     * Gets a readable time from the given duration and time unit.
     *
     * @param duration the time duration to transform
     * @param unit     the time unit
     * @return the readable time string
     */
    public static String getReadableTime(long duration, TimeUnit unit) {
        // A duration of zero or less gives an empty string.
        if (duration <= 0) {
            return "";
        }
        // Only SECONDS is converted. Every other unit is treated as milliseconds.
        if (TimeUnit.SECONDS == unit) {
            duration *= 1000;
        }
        long s = (duration / 1000) % 60;
        long m = (duration / (1000 * 60)) % 60;
        // Hours wrap at 24, and days are dropped. For example, 90061000 ms (25 h 1 m 1 s) gives
        // "01:01:01".
        long h = (duration / (1000 * 60 * 60)) % 24;
        // Hours appear only when nonzero. For example, 125000 ms gives "02:05".
        return (h != 0L) ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Gets a readable abbreviated time from the given duration and time unit.
     *
     * @param duration the time duration to transform
     * @param unit     the time unit
     * @return the readable abbreviated time
     */
    public static String getReadableAbbreviatedTime(long duration, TimeUnit unit) {
        if (duration <= 0) {
            return "";
        }
        if (TimeUnit.SECONDS == unit) {
            duration *= 1000;
        }
        long s = (duration / 1000) % 60;
        long m = (duration / (1000 * 60)) % 60;
        long h = (duration / (1000 * 60 * 60)) % 24;
        // Days wrap at 7. For example, 3723000 ms gives "1h 2m", and 45000 ms gives "45s". Seconds
        // appear only when under a minute.
        long d = (duration / (1000 * 60 * 60 * 24)) % 7;
        if (d > 0) {
            return String.format(Locale.US, "%dd %dh %dm", d, h, m);
        } else if (h > 0) {
            return String.format(Locale.US, "%dh %dm", h, m);
        } else if (m > 0) {
            return String.format(Locale.US, "%dm", m);
        } else {
            return String.format(Locale.US, "%ds", s);
        }
    }
}
