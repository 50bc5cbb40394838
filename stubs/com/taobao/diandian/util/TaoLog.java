package com.taobao.diandian.util;

import android.util.Log;

/**
 * Stand-in for the host app's logger (outside framework code): writes to the Android log.
 */
public class TaoLog {

    public static void Logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void Logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void Logv(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void Logw(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void Loge(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
