package com.jaldara.lib.savefile.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期文本
 */
public class DateUtil {

    /**
     * Year, month, day, hour, minute and second, two digits each after the year, joined by
     * separator: with "" this gives "20240131235959".
     */
    public static String getDate(Calendar calendar, String separator) {
        // Calendar.MONTH counts from 0, so January prints as "01". Locale.US keeps the digits
        // ASCII whatever the device language is.
        return String.format(Locale.US, "%04d%s%02d%s%02d%s%02d%s%02d%s%02d",
                calendar.get(Calendar.YEAR), separator, calendar.get(Calendar.MONTH) + 1, separator,
                calendar.get(Calendar.DAY_OF_MONTH), separator, calendar.get(Calendar.HOUR_OF_DAY), separator,
                calendar.get(Calendar.MINUTE), separator, calendar.get(Calendar.SECOND));
    }

    /** 详情页时间 */
    public static String converTime(long millis) {
        // A new formatter is made on each call because SimpleDateFormat must not be shared between
        // threads. The device's time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /** 列表时间 */
    public static String converTime2(long millis) {
        // Same as converTime but shows only the date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
