/*
 * Formats a date with a pattern the caller gives and shifts a date by whole days on the device's
 * calendar.
 */
package com.mj.tv.appstore.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding days rolls over months and years: the 30th of a 30-day month plus 3 gives the 3rd
        // of the next month. Negative counts go back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
