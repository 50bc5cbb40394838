package com.taobao.alijk.uihelper;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets a screen draw under the status bar (its header makes room for the bar itself).
 */
public class StatusBarHelper {

    public static void setTranslucentStatus(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
