package com.taobao.alijk.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text helpers.
 */
public class DateTimeUtil {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /** Now, in the given pattern. */
    public static String getNowString(String pattern) {
        return dateToString(new Date(), pattern);
    }

    public static String getDateTime(String pattern) {
        return getNowString(pattern);
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** The day of a time in milliseconds, as yyyy-MM-dd. */
    public static String date2String(long millis) {
        return dateToString(new Date(millis), "yyyy-MM-dd");
    }

    /** The text again in the pattern when it is a date in that pattern, else null. */
    public static String strToDate(String text, String pattern) {
        Date date = parse(text, pattern);
        return date == null ? null : dateToString(date, pattern);
    }

    /** The weekday of a date, one of 日 一 二 三 四 五 六; null when the date does not parse. */
    public static String getWeekByTime(String text, String pattern) {
        Date date = parse(text, pattern);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Whether the date is not after today. */
    public static boolean compareBeforeCurrentDate(String text, String pattern) {
        Date date = parse(text, pattern);
        Date today = parse(getNowString(pattern), pattern);
        return date != null && today != null && !date.after(today);
    }

    /** "HH:mm" to "hh:mm 上午" (or 下午 in the Chinese locale). */
    public static String time24To12(String time, Locale locale) {
        Date date = parse(time, "HH:mm");
        return date == null ? null : new SimpleDateFormat("hh:mm a", locale).format(date);
    }

    /** "HH:mm" to "hh:mm AM" (or PM). */
    public static String Time24To12(String time) {
        return time24To12(time, Locale.US);
    }

    /** "hh:mm上午" (or with 下午) to "HH:mm"; null when it does not parse. */
    public static String Time12To24(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        Date date = parse(time.replace(" ", ""), "hh:mma");
        return date == null ? null : dateToString(date, "HH:mm");
    }

    /** The date in the text in the pattern, or null. */
    static Date parse(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
