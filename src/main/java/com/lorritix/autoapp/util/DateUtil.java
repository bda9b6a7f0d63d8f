/*
 * Parses and formats dates in the default locale. Each call creates its own SimpleDateFormat, so
 * no formatter is shared between threads.
 */
package com.lorritix.autoapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static Date getDate(String str, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
    }

    public static String strTimeFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static int getYear(Date date) {
        // The year is read in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }
}
