/*
 * Passes each vertical scroll to the listener; on release strictly between 0 and the ceiling it
 * steps per frame to 0 if y*2 < ceiling, else to the ceiling (ceiling 100: y 40 goes to 0, y 50 to
 * 100).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Stand-in for the pull-to-refresh library's scroll view (outside framework code): reports every
 * scroll position to its listener, and when let go between the top and the ceiling position it
 * moves, one step per frame, to the nearer of the two.
 */
public class ListenerScrollView extends ScrollView {

    /** Told each new vertical scroll position. */
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener mListener;
    private int mCeilingY;
    private int mCeilingStep = 1;

    public ListenerScrollView(Context context) {
        super(context);
    }

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    public void removeOnScrollListener() {
        mListener = null;
    }

    public void setCeilingScrollY(int y) {
        mCeilingY = y;
    }

    public void setCeilingScrollStep(int step) {
        mCeilingStep = Math.max(1, step);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScroll(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            settle();
        }
        return handled;
    }

    private void settle() {
        final int y = getScrollY();
        if (mCeilingY <= 0 || y <= 0 || y >= mCeilingY) {
            return;
        }
        final int target = y * 2 < mCeilingY ? 0 : mCeilingY;
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                int current = getScrollY();
                if (current == target) {
                    return;
                }
                int next = current < target ? Math.min(target, current + mCeilingStep)
                        : Math.max(target, current - mCeilingStep);
                scrollTo(getScrollX(), next);
                if (getScrollY() != target && getScrollY() != current) {
                    postOnAnimation(this);
                }
            }
        });
    }
}
