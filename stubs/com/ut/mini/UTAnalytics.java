package com.ut.mini;

/**
 * Stand-in for the usage-tracking SDK (outside framework code): one tracker that logs only.
 */
public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private final UTTracker mTracker = new UTTracker();

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public UTTracker getDefaultTracker() {
        return mTracker;
    }
}
