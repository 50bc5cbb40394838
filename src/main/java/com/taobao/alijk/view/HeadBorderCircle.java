/*
 * Draws a white anti-aliased circle outline, 2dp wide, centred in the view. onMeasure forces a
 * square size, onSizeChanged recomputes the circle's bounds from the new size, and onDraw strokes
 * a full 360 degree arc inside them. Each construction, measure and size change is logged at debug
 * level.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class HeadBorderCircle extends View{
	
	public final String TAG = "HeadBorder";
	private RectF circleBounds = new RectF();
    private Paint circlePaint = new Paint();
    private float density;
    /**
     * Stroke width in dp; initParameters scales it to pixels.
     */
    public static final int CIRCLE_EDGE_WIDTH = 2;
    
    private Context mContext;
    private int mCircleEdgeWidth;
	
	public HeadBorderCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initParameters();
        logd(TAG, "DiabetesProgressBar2");
    }
	
	public HeadBorderCircle(Context context) {
        super(context);
        mContext = context;
        initParameters();
        logd(TAG, "DiabetesProgressBar1");
    }
    public HeadBorderCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initParameters();
        logd(TAG, "DiabetesProgressBar3");
    }
    
    private void initParameters() {
        density = mContext.getResources().getDisplayMetrics().density;
        // The cast truncates, e.g. density 3 gives 6 px and density 1.75 gives 3 px, not 3.5.
        mCircleEdgeWidth = (int)(CIRCLE_EDGE_WIDTH * density);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(mCircleEdgeWidth);
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        /*Hack : to maintain square aspect ratio we need to remeasure the height and width */
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        logd(TAG, "onMeasure");
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int chosenDimension = 0;
        width = width - this.getPaddingLeft() - this.getPaddingRight();
        height = height - this.getPaddingTop() - this.getPaddingBottom();
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With no limit on either side the larger padded side is used; otherwise the smaller, e.g.
        // an exact 200 by 120 with no padding measures as 120 by 120.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED){
            chosenDimension = Math.max(height, width);
        }
        else {
            if(width > height) {
                chosenDimension = height;
            }
            else {
                chosenDimension = width;
            }
        }
        setMeasuredDimension(chosenDimension + this.getPaddingLeft() + this.getPaddingRight(), chosenDimension + this.getPaddingTop() + this.getPaddingBottom());
    }
    
    @Override
    protected void onSizeChanged(final int newWidth, final int newHeight, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        logd(TAG, "onSizeChanged newWidth: " + newWidth + ", newHeight: " + newHeight + ", oldWidth: " + oldWidth + ", oldHeight: " + oldHeight);
        setupBounds(newWidth, newHeight);
        invalidate();
    }

    /**
     * Centres the largest square in the view and offsets it by the padding, e.g. 200 by 120 with
     * no padding gives min 120 and xOffset 80, so the bounds run from 40,0 to 160,120.
     */
    private void setupBounds(final int width, final int height){
        final int minValue = Math.min(width, height);
        int xOffset = width - minValue;
        int yOffset = height - minValue;
        final int top = getPaddingTop() + (yOffset / 2);
        final int bottom = getPaddingBottom() + (yOffset / 2);
        final int left = getPaddingLeft() + (xOffset / 2);
        final int right = getPaddingRight() + (xOffset / 2);

        circleBounds = new RectF(left, top, width - right, height - bottom);
    }
    
    
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // A start of 360 degrees is the same as 0, and a sweep of 360 closes the circle; useCenter
        // false draws only the outline.
        final int startAngle = 360;
        final int arcSweepAngle = 360;
        
        // circle
        canvas.drawArc(circleBounds, startAngle, arcSweepAngle, false, circlePaint);
    }
    
    private void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

}
