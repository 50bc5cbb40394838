package com.taobao.selvodor;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds: answers of the backend replacement arrive from
 * its threads through the main looper.
 */
public class Await {

    public static void until(Callable<Boolean> condition) throws Exception {
        until(condition, 10000);
    }

    /** As until(condition), waiting up to ms (work on other threads that runs in real time). */
    public static void until(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
