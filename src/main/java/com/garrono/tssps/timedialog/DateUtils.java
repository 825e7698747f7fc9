package com.garrono.tssps.timedialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The current month as "yyyy-MM".
     */
    public static String currentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
    }

    /**
     * Reads date with pattern and writes it back in the same pattern; an unreadable date is
     * returned as it is.
     */
    public static String formateStringH(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            return format.format(format.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
