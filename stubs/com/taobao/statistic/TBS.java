package com.taobao.statistic;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the usage-statistics SDK (outside framework code): logs each event only.
 */
public class TBS {

    /** Control events. */
    public static class Adv {
        public static void ctrlClicked(CT type, String name, String... args) {
            Log.i("TBS", "ctrlClicked " + type + " " + name + " " + Arrays.toString(args));
        }
    }
}
