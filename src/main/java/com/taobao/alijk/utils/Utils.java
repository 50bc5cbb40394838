package com.taobao.alijk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Date;

/**
 * Size and date helpers.
 */
public class Utils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static DisplayMetrics getScreenSize() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static String parseDateToString(Date date, String pattern) {
        return DateTimeUtil.dateToString(date, pattern);
    }

    /** A "yyyy-MM-dd HH:mm:ss" time (or a time in milliseconds) as "yyyy-MM-dd HH:mm". */
    public static String parseDateStringToString(String dateTime) {
        return parseDateStringToString(dateTime, "yyyy-MM-dd HH:mm");
    }

    /** A "yyyy-MM-dd HH:mm:ss" time (or a time in milliseconds) in the pattern; else the text as it is. */
    public static String parseDateStringToString(String dateTime, String pattern) {
        if (dateTime == null) {
            return "";
        }
        try {
            return DateTimeUtil.dateToString(new Date(Long.parseLong(dateTime.trim())), pattern);
        } catch (NumberFormatException e) {
            // not milliseconds
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String from : patterns) {
            Date date = DateTimeUtil.parse(dateTime.trim(), from);
            if (date != null) {
                return DateTimeUtil.dateToString(date, pattern);
            }
        }
        return dateTime;
    }
}
