package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The strip of member heads across the top of a device panel; also blends the header colours
 * while the page scrolls.
 */
public class PanelHeadSlidingTabStrip extends HorizontalScrollView {

    public PanelHeadSlidingTabStrip(Context context) {
        super(context);
    }

    public PanelHeadSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The colour ratio of the way from one colour to the other (0: from, 1: to). */
    public static int blendColors(int to, int from, float ratio) {
        float inverse = 1f - ratio;
        float a = Color.alpha(to) * ratio + Color.alpha(from) * inverse;
        float r = Color.red(to) * ratio + Color.red(from) * inverse;
        float g = Color.green(to) * ratio + Color.green(from) * inverse;
        float b = Color.blue(to) * ratio + Color.blue(from) * inverse;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }
}
