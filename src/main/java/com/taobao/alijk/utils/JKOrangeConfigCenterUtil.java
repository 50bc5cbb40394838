package com.taobao.alijk.utils;

import android.content.Context;

import com.taobao.alijk.GlobalConfig;

/**
 * The remote configuration: a value per group and key, kept in the app's resources as the string
 * orange_&lt;group&gt;_&lt;key&gt;.
 */
public class JKOrangeConfigCenterUtil {
    private static final JKOrangeConfigCenterUtil INSTANCE = new JKOrangeConfigCenterUtil();

    public static JKOrangeConfigCenterUtil getInstance() {
        return INSTANCE;
    }

    /** The configured value, or null when there is none. */
    public String getConfig(String group, String key) {
        Context context = GlobalConfig.getApplication();
        if (context == null) {
            return null;
        }
        int id = context.getResources().getIdentifier("orange_" + group + "_" + key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
