/*
 * Formats epoch times as date text and as a rough "time ago" label. getTimeStr takes milliseconds
 * and a SimpleDateFormat pattern, with DEFAULT_TIME_TYPE as the default. getTimeStrToNow takes
 * seconds and compares them with the current clock.
 */
package com.app.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * These patterns are meant for getTimeStr's type argument; with DEFAULT_TIME_TYPE, 0 ms
     * renders as 1970-01-01 00:00 in a UTC time zone.
     */
    public static final String DEFAULT_TIME_TYPE = "yyyy-MM-dd HH:mm";
    public static final String TIME_TYPE_TIME = "HH:mm";
    public static final String TIME_TYPE_DATA = "yyyy-MM-dd";
    public static final String TIME_TYPE_SIMPLE = "MM-dd HH:mm";
    public static final String TIME_TYPE_DETAIL = "yyyy-MM-dd HH:mm:ss";

    public static String getTimeStr(long time) {
        SimpleDateFormat dataFormat = new SimpleDateFormat(DEFAULT_TIME_TYPE);
        String timeStr = dataFormat.format(new Date(time));
        return timeStr;
    }

    public static String getTimeStr(long time, String type) {
        // A new SimpleDateFormat is built on each call, using the device's default locale and time
        // zone; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat dataFormat = new SimpleDateFormat(type);
        String timeStr = dataFormat.format(new Date(time));
        return timeStr;
    }

    public static String getTimeStrToNow(long time) {
        String from_to_temp;
        // The input is in seconds and is scaled to milliseconds; a time in the future gives a
        // negative difference, which falls into the first branch.
        long time_temp = System.currentTimeMillis() - time * 1000L;
        int times = (int) (time_temp / 1000);
        //秒前
        if (times < 60) {
            from_to_temp = "1分钟前内";
            return from_to_temp;
        }
        //分钟前
        if (times < 60 * 60) {
            from_to_temp = Integer.toString((times / 60)) + "分钟前";
            return from_to_temp;
        }
        //小时前
        if (times < 60 * 60 * 24) {
            // Integer division floors the result: 7,500 s is past 3,600 and under 86,400, so 7500
            // / 3600 gives 2 hours.
            int temp_time = times / (60 * 60);
            from_to_temp = Integer.toString(temp_time) + "小时前";
            return from_to_temp;
        }
        //天前
        int temp_time = times / (60 * 60 * 24);
        // From one day upward: 90,000 s gives 90000 / 86400 = 1 day.
        from_to_temp = Integer.toString(temp_time) + "天前";
        return from_to_temp;
    }
}
