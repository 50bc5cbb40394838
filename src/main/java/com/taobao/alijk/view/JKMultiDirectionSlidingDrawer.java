/*
 * Holds the drawer's open or closed state and reports changes to listeners. The handle, found
 * after inflation, only forwards taps to the click listener. animateOpen and animateClose flip
 * mOpened and tell the matching listener. Calls that would not change the state are ignored, so
 * each listener hears of a change once. The drawer starts closed.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * A drawer that opens downward: its content (child id content) above its handle (child id
 * handle). A tap on the handle is reported to the click listener, which decides whether to open
 * or close it; opening and closing are reported to their listeners.
 */
public class JKMultiDirectionSlidingDrawer extends LinearLayout {

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    public interface OnDrawerClickListener {
        void onDrawerClick();
    }

    /**
     * Starts false; only animateOpen and animateClose change it.
     */
    private boolean mOpened;
    private OnDrawerOpenListener mOpenListener;
    private OnDrawerCloseListener mCloseListener;
    private OnDrawerClickListener mClickListener;

    public JKMultiDirectionSlidingDrawer(Context context) {
        this(context, null);
    }

    public JKMultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up here because the children exist only once inflation has finished. Without a
        // child with id handle, taps are never reported.
        View handle = findViewById(R.id.handle);
        if (handle != null) {
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so the listener may be set after inflation.
                    if (mClickListener != null) {
                        mClickListener.onDrawerClick();
                    }
                }
            });
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void animateOpen() {
        // If already open, nothing happens and the open listener is not told again.
        if (!mOpened) {
            mOpened = true;
            if (mOpenListener != null) {
                mOpenListener.onDrawerOpened();
            }
        }
    }

    public void animateClose() {
        // If already closed, nothing happens and the close listener is not told.
        if (mOpened) {
            mOpened = false;
            if (mCloseListener != null) {
                mCloseListener.onDrawerClosed();
            }
        }
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mCloseListener = listener;
    }

    public void setOnDrawerClickListener(OnDrawerClickListener listener) {
        mClickListener = listener;
    }
}
