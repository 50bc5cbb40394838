/*
 * Writes page appearances, page disappearances and control clicks as info log lines under one tag;
 * a null name prints as null.
 */
package com.taobao.alijk.utHelper;

import android.util.Log;

import java.util.Arrays;
import java.util.Map;

/**
 * Usage statistics of pages and controls: written to the log only.
 */
public class UTHelper {
    private static final String TAG = "UTHelper";

    public static void ctrlClicked(String ctrlName) {
        ctrlClicked(null, ctrlName);
    }

    public static void ctrlClicked(String pageName, String ctrlName, String... args) {
        // No args prints as []; a null array prints as null.
        Log.i(TAG, "ctrlClicked page=" + pageName + " ctrl=" + ctrlName + " args=" + Arrays.toString(args));
    }

    public static void pageAppear(String pageName, Map<String, String> params) {
        // Null params are left out of the line.
        Log.i(TAG, "pageAppear " + pageName + (params == null ? "" : " " + params));
    }

    public static void pageDisappear(String pageName) {
        Log.i(TAG, "pageDisappear " + pageName);
    }
}
