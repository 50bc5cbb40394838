/*
 * Both touch paths reach the pager only while mCanScroll is true. When it is false, the pager
 * neither intercepts nor consumes touches, so they pass on to its children and its parent.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A view pager whose swiping can be turned off (mCanScroll); pages still change by code.
 */
public class ScrollControllableViewpager extends ViewPager {
    /**
     * Read on every touch event, so a change takes effect from the next event.
     */
    public boolean mCanScroll = true;

    public ScrollControllableViewpager(Context context) {
        super(context);
    }

    public ScrollControllableViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onTouchEvent(ev);
    }
}
