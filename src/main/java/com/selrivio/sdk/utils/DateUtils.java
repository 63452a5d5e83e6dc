/*
 * Static Calendar helpers that build US-locale calendars, truncate a calendar to the start of its
 * day and read its week of year.
 */
package com.selrivio.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {
    public static final Locale defaultLocaleUS = Locale.US;

    public static final String DT_FT_DD_MM_YYYY = "dd/MM/yyyy";

    /**
     * Reading getTimeInMillis makes Calendar recompute its time from any fields set since the last
     * read, so later reads reflect those changes.
     */
    public static void applyChanges(Calendar calendar) {
        calendar.getTimeInMillis();
    }

    /**
     * Formats the date as day/month/year and parses it back, which drops the time of day and
     * leaves midnight in the formatter's default time zone; on a parse failure it is logged and
     * the calendar keeps its time.
     */
    public static void clearTimeFields(Calendar calendar) {
        SimpleDateFormat dtFormatter = new SimpleDateFormat(DT_FT_DD_MM_YYYY, DateUtils.defaultLocaleUS);
        String dtString = dtFormatter.format(calendar.getTime());
        try {
            calendar.setTime(dtFormatter.parse(dtString));
        } catch (ParseException e) {
            SDKLoggingHelper.logException(DateUtils.class.getSimpleName(), e);
        }
    }

    public static Calendar timeFromMillis(long timeInMillis) {
        Calendar calendar = Calendar.getInstance(DateUtils.defaultLocaleUS);
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    public static int weekOfYear(Calendar calendar) {
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
}
