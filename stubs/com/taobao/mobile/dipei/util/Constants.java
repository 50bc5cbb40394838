package com.taobao.mobile.dipei.util;

import android.content.res.Resources;

/**
 * Stand-in for the host's shared constants (outside framework code): the screen width in pixels,
 * read from the display the app starts on.
 */
public class Constants {
    public static int screen_width = Resources.getSystem().getDisplayMetrics().widthPixels;
}
