package com.garrono.tssps.timedialog;

import android.view.View;

import java.util.Locale;

/**
 * Keeps the date and time picked in the popup and gives them back as "yyyy-MM-dd HH:mm".
 * There is no wheel widget: the popup view and the time flag are not used.
 */
public class WheelMain {

    public int screenheight;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    public WheelMain(View view, boolean hasSelectTime) {
    }

    /**
     * month counts from 0, as in Calendar.
     */
    public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);
    }
}
