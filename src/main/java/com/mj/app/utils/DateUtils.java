/*
 * Parses the server's date-time text and counts whole days between two dates.
 */
package com.mj.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static Date toDate(String date) throws ParseException {
        // A new formatter on each call, because SimpleDateFormat is not thread safe. Text in any
        // other pattern throws ParseException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
    }

    /**
     * Whole days from start to end, negative when end is before start.
     */
    public static int getBetweenDay(Date start, Date end) {
        // Integer division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
        return (int) ((end.getTime() - start.getTime()) / (24L * 60 * 60 * 1000));
    }
}
