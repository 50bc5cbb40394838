package com.taobao.ecoupon.depei.util;

/**
 * Stand-in for the host's number parsing helper (outside framework code): parses a string, or
 * gives the default (0 when none is named) for null, empty or malformed text.
 */
public class StringParseUtil {

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String s) {
        return parseLong(s, 0L);
    }

    public static long parseLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static long parseLongValue(String s) {
        return parseLong(s, 0L);
    }

    public static Float parseFloat(String s) {
        return parseFloat(s, 0f);
    }

    public static float parseFloat(String s, float defaultValue) {
        try {
            return Float.parseFloat(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String s) {
        return parseDouble(s, 0d);
    }

    public static double parseDouble(String s, double defaultValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static double parseDoubleValue(String s) {
        return parseDouble(s, 0d);
    }
}
