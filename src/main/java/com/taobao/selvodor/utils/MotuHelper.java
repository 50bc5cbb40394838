package com.taobao.selvodor.utils;

import android.util.Log;

/**
 * Success and failure monitoring of the app's device points (module, point): written to the log.
 */
public class MotuHelper {
    private static final String TAG = "MotuHelper";
    private static final MotuHelper INSTANCE = new MotuHelper();

    public static MotuHelper getInstance() {
        return INSTANCE;
    }

    public void commitSuccess(String module, String point, String arg) {
        Log.i(TAG, "success " + module + "/" + point + " " + arg);
    }

    public void commitFail(String module, String point, String arg, String errorCode, String errorMsg) {
        Log.w(TAG, "fail " + module + "/" + point + " " + arg + " code=" + errorCode + " msg=" + errorMsg);
    }
}
