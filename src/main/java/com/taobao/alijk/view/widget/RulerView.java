package com.taobao.alijk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler that is dragged sideways under a fixed centre mark to set a blood-sugar value from 0 to
 * 33.3 mmol/L, in steps of 0.1 (a tick per 1, a number per 10). The listener hears every change.
 */
public class RulerView extends View {
    private static final float START_VALUE = 0f;
    private static final float END_VALUE = 33.3f;

    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mUnitPx;
    private float mValue;
    private float mDownX;
    private float mDownValue;
    private OnScaleListener mListener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mUnitPx = 10 * density;
        mTickPaint.setColor(Color.GRAY);
        mTickPaint.setStrokeWidth(density);
        mTickPaint.setTextAlign(Paint.Align.CENTER);
        mTickPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mMarkPaint.setColor(Color.rgb(0x00, 0xca, 0xab));
        mMarkPaint.setStrokeWidth(3 * density);
    }

    public void setOnScaleListener(OnScaleListener listener) {
        mListener = listener;
    }

    /** Moves the ruler to the value (kept within the ruler) at once. */
    public void setCurrentValueImediately(float value) {
        setValue(value);
    }

    /** Moves the ruler to the value, rounded to a step and kept within the ruler. */
    public void setCurrentValue(float value) {
        setValue(Math.round(value * 10) / 10f);
    }

    /** The value under the centre mark. */
    public float getCurrentValue() {
        return mValue;
    }

    /** The step the centre mark is at. */
    public float getPosition() {
        return Math.round(mValue * 10) / 10f;
    }

    public float getStartValue() {
        return START_VALUE;
    }

    public float getEndValue() {
        return END_VALUE;
    }

    private void setValue(float value) {
        float clamped = Math.max(START_VALUE, Math.min(END_VALUE, value));
        if (clamped != mValue) {
            mValue = clamped;
            invalidate();
            if (mListener != null) {
                mListener.onScaleChanged(mValue);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownValue = mValue;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                setCurrentValue(mDownValue - (event.getX() - mDownX) / mUnitPx);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        float height = getHeight();
        int first = (int) Math.max(START_VALUE, Math.floor(mValue - centre / mUnitPx));
        int last = (int) Math.min(END_VALUE, Math.ceil(mValue + centre / mUnitPx));
        for (int unit = first; unit <= last; unit++) {
            float x = centre + (unit - mValue) * mUnitPx;
            boolean major = unit % 10 == 0;
            canvas.drawLine(x, 0, x, height * (major ? 0.5f : 0.3f), mTickPaint);
            if (major) {
                canvas.drawText(String.valueOf(unit), x, height * 0.85f, mTickPaint);
            }
        }
        canvas.drawLine(centre, 0, centre, height * 0.6f, mMarkPaint);
    }

    /** Hears the ruler's value change. */
    public interface OnScaleListener {
        void onScaleChanged(float value);
    }
}
