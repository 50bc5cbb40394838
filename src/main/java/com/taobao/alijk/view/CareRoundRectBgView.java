/*
 * Draws a filled rounded rectangle inside its padding, for use as a background behind other views.
 * Paint, rectangle and corner radius are set up once in init; setBgColor swaps the paint color and
 * redraws, and each draw recomputes the rectangle from the current size.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角矩形view，用于在控件后面绘制圆角矩形背景
 */
public class CareRoundRectBgView extends View {

    private Context context;
    private float density;
    private RectF roundRect;
    private Paint roundRectPaint;
    private int roundCornerRadiusPx;
    /**
     * Radius in dp; init turns it into pixels, e.g. 6 dp at density 3.0 gives 18 px, truncated to
     * int.
     */
    private final int DEFAULT_ROUND_CORNOR_RADIUS_DP = 6; // 默认圆角弧度6dp

    /**
     * Opaque green until setBgColor replaces it.
     */
    private int roundRectColor =  0xFF00FF00;

    public CareRoundRectBgView(Context context) {
        // Both shorter constructors chain down to the three-argument one, which runs init.
        this(context, null);
        this.context = context;

    }

    public CareRoundRectBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public CareRoundRectBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Needs context set first, which is why the three-argument constructor assigns it before
        // calling init.
        density = context.getResources().getDisplayMetrics().density;
        roundRectPaint = new Paint();
        roundRectPaint.setColor(roundRectColor );
        roundRectPaint.setStyle(Paint.Style.FILL);
        roundRect = new RectF();
        roundCornerRadiusPx = (int) (DEFAULT_ROUND_CORNOR_RADIUS_DP * density);
    }

    public void setBgColor(int color) {
        // Clears the will-not-draw flag so onDraw runs and the new color shows.
        setWillNotDraw(false);
        this.roundRectColor = color;
        roundRectPaint.setColor(roundRectColor);
        invalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the size chosen by the default View measurement.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawRoundRect(canvas);
    }


    private void drawRoundRect(Canvas canvas) {
        roundRect.left = this.getPaddingLeft();
        roundRect.top = this.getPaddingTop();
        // Right and bottom subtract padding from the full size; width 100 with 10 px padding each
        // side gives left 10 and right 90.
        roundRect.right = this.getWidth() - getPaddingRight();
        roundRect.bottom = this.getHeight() - getPaddingBottom();
        canvas.drawRoundRect(roundRect, roundCornerRadiusPx, roundCornerRadiusPx, roundRectPaint);
    }


}
