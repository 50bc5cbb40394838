package com.taobao.alijk.util;

import android.content.Context;

/**
 * Screen measures used by the device panels.
 */
public class LoadCareUtils {

    /** The status bar's height in pixels (0 when the system does not say). */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
