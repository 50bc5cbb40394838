package com.taobao.alijk.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the app.
 */
public class TypefaceUtil {
    private static Typeface sDigitsMedium;

    /** The medium-weight face used for figures. */
    public static Typeface getDigitsMediumTypeface(Context context) {
        if (sDigitsMedium == null) {
            sDigitsMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return sDigitsMedium;
    }
}
