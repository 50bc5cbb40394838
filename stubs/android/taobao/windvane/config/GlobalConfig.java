package android.taobao.windvane.config;

import android.content.Context;

/**
 * Stand-in for WindVane's global settings (outside framework code): the application context.
 */
public class GlobalConfig {
    public static Context context;
}
