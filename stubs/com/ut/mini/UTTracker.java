/*
 * Each call only logs the page's simple class name (or "null") and any extra arguments.
 */
package com.ut.mini;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the usage-tracking SDK (outside framework code): logs page events only.
 */
public class UTTracker {
    private static final String TAG = "UTTracker";

    public void pageAppear(Object page) {
        Log.i(TAG, "pageAppear " + name(page));
    }

    public void pageDisAppear(Object page) {
        Log.i(TAG, "pageDisAppear " + name(page));
    }

    public void skipPage(Object page) {
        Log.i(TAG, "skipPage " + name(page));
    }

    public void updatePageName(Object page, String pageName) {
        Log.i(TAG, "updatePageName " + name(page) + " " + pageName);
    }

    public void updatePageProperties(Object page, Map<String, String> properties) {
        Log.i(TAG, "updatePageProperties " + name(page) + " " + properties);
    }

    private static String name(Object page) {
        return page == null ? "null" : page.getClass().getSimpleName();
    }
}
