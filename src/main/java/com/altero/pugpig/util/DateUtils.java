package com.altero.pugpig.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** ISO 8601 date-times and relative time texts. (Not android.text.format.DateUtils.) */
public class DateUtils {

    /** yyyy-MM-dd, then optionally 'T' HH:mm, :ss, a fraction of a second and Z, ±HH:mm or ±HHmm. */
    private static final Pattern ISO8601 = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?(Z|([+-])(\\d{2}):?(\\d{2}))?");

    /**
     * The instant of an ISO 8601 date or date-time such as "2024-05-01T10:30:00.250+01:00"; one
     * without a zone is taken as UTC. Null, never an exception, for null or anything else.
     */
    public static Date parseISO8601DateTime(final String string) {
        final Matcher m = ISO8601.matcher((string != null) ? string : "");
        if (!m.matches()) {
            return null;
        }
        final GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
        if (m.group(4) != null) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
        }
        if (m.group(6) != null) {
            calendar.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
        }
        if (m.group(7) != null) {
            // Milliseconds: ".5" is 500, ".123456" is 123.
            calendar.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
        }
        long offsetMillis = 0;
        if (m.group(9) != null) {
            offsetMillis = (Integer.parseInt(m.group(10)) * 60L + Integer.parseInt(m.group(11))) * 60_000L;
            if (m.group(9).equals("-")) {
                offsetMillis = -offsetMillis;
            }
        }
        try {
            return new Date(calendar.getTimeInMillis() - offsetMillis);
        } catch (IllegalArgumentException e) { // a field out of range, e.g. month 13
            return null;
        }
    }

    /**
     * How long ago (or ahead) the date is, localised, in the largest whole unit up to weeks, e.g.
     * "5 minutes ago"; older dates give the date itself. A null date gives "".
     */
    public static String relativeTimeString(final Date date) {
        if (date == null) {
            return "";
        }
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
