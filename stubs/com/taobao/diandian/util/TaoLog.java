package com.taobao.diandian.util;

import android.util.Log;

/**
 * Stand-in for the host app's logger (outside framework code): writes to the Android log.
 */
public class TaoLog {

    public static void Loge(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
