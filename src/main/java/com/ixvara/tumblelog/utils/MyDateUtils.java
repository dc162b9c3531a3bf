/*
 * Builds date and time texts with the formats DateFormat picks from the context, and wraps a Date
 * in a Calendar; no method keeps state between calls.
 */
package com.ixvara.tumblelog.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time texts in the user's locale and 12 or 24 hour setting.
 */
public final class MyDateUtils {

    private MyDateUtils() {
    }

    public static String getDateString(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    public static String getTimeString(Context context, long millis) {
        return DateFormat.getTimeFormat(context).format(new Date(millis));
    }

    /**
     * Calendar.getInstance uses the default time zone and locale; only the instant comes from
     * date.
     */
    public static Calendar createCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
