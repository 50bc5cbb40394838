/*
 * Draws its text as usual, then a filled dot over the top-right corner while the flag is set.
 * Changing the flag repaints at once.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An action-bar menu entry that can carry a red dot (something new behind it).
 */
public class RedDotMenu extends TextView {
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowRedDot;

    public RedDotMenu(Context context) {
        this(context, null);
    }

    public RedDotMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setColor(0xFFF3304B);
    }

    public void setShowRedDot(boolean show) {
        mShowRedDot = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowRedDot) {
            // The radius is 3 dp in pixels, and the centre at (width - r, r) makes the dot touch
            // the top and right edges. At density 2 this is a 6 px radius centred at (width - 6,
            // 6).
            float r = 3 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - r, r, r, mDotPaint);
        }
    }
}
