/*
 * Draws a square circular progress indicator: an outer ring, an inner ring inset by
 * twoCircleInterval, centered status text and, while spinning, a 90-degree arc running round the
 * outer ring. setSpinSate sets the text, the text color and whether the arc spins. onDraw draws
 * the rings and text and, while spinning, advances the arc and schedules the next frame after 12
 * ms. onMeasure keeps width and height equal, and onSizeChanged rebuilds both ring rectangles for
 * the new size.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.Utils;
import com.taobao.diandian.util.TaoLog;

/*血糖仪进度条*/
public class DiabetesProgressBar extends View {
    public static final String TAG = "DiabetesProgressBar";
    /**
     * Converted to pixels in initParameters, replacing the initial 38 in textSize.
     */
    public static final int TEXT_SIZE = 19; // in dp

    public static final int OUTTER_CIRCLE_EDGE_WIDTH = 3;// in dp
    private int outterCircleEdgeWidth;

    public static final int TWO_CIRCLE_INTERVAL = 9; // in dp
    private int twoCircleInterval;

    // 每次刷新，变换一次圆弧的坐标
    public static final int SPIN_SPEED = 1;// in dp
    /**
     * Converted from dp to px but then added to progress as degrees. At density 3 it is 3, so the
     * arc moves 3 degrees a frame.
     */
    private int spinSpeed;

    // 弧形大小
    public static final int ARC_LENGTH = 90;

    //内圈进度条
    private Paint innerCirclePaint;
    //圆弧
    private Paint progressArcPaint;
    //外圈进度条
    private Paint outterCirclePaint;
    private Paint textPaint;

    /**
     * Used as a raw pixel stroke width; unlike the other widths it is not converted from dp.
     */
    private int innerCircleEdgeWidth = 1;// inner circle edge width
    private RectF innerCircleBounds = new RectF(); //Rect for spin circle
    private RectF outterCircleBounds = new RectF(); //Rect for spin circle

    private int innerCircleColor = 0xff00CAAB; // circle color
    private int progressColor = 0xff00CAAB; // arc color
    private int outterCircleColor = 0xffDDDDDD; // circle color
    private int textColorGreen = 0xff00B4A4;

    /**
     * Holds 0 for idle or 1 for spinning. setSpinSate maps both states 1 and 2 to 1.
     */
    private int spinState;

    private Rect measureTextHeightRect = new Rect();
    private int textHeight;

    private int textBaseLine;

    private int textSize = 38;
    private float progress = 0;

    private String text = "正在导入";

    /**
     * Example: width EXACTLY 300, height AT_MOST 200 and padding 10 on each side give a padded
     * area of 280 by 180. The size 180 is chosen, so the view measures 200 by 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TaoLog.Logd(TAG, "onMeasure");

        int viewWidth = this.getMeasuredWidth();
        int viewHeight = this.getMeasuredHeight();
        int viewWidth_exceptPadding = viewWidth - getPaddingLeft() - getPaddingRight();
        int viewHeight_exceptPadding = viewHeight - getPaddingTop() - getPaddingBottom();

        int sizeModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int finalSize;
        // When either side is unbounded, the larger padded edge is taken instead of the smaller
        // one.
        if (sizeModeHeight == MeasureSpec.UNSPECIFIED || sizeModeWidth == MeasureSpec.UNSPECIFIED) {
            finalSize = Math.max(viewHeight_exceptPadding, viewWidth_exceptPadding);
        } else { // neither dimension is UNSPECIFIED: use the smaller edge
            finalSize = (viewWidth_exceptPadding > viewHeight_exceptPadding) ? viewHeight_exceptPadding
                    : viewWidth_exceptPadding;
        }

        setMeasuredDimension(finalSize + getPaddingLeft() + getPaddingRight(), finalSize + getPaddingTop()
                + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        TaoLog.Logd(TAG, "onSizeChanged newWidth: " + w + ", newHeight: " + h + ", oldWidth: " + oldw + ", oldHeight: " + oldh);

        setupBounds(w, h);
        invalidate();
    }

    /**
     * Centers a square of the smaller edge. Example: w 300, h 200 and no padding give x_offset
     * 100, so the outer rect is (50, 0, 250, 200). The inner rect is that rect shrunk by
     * twoCircleInterval on every side.
     */
    private void setupBounds(int w, int h) {
        int smaller_edge = Math.min(w, h);
        int y_offset = h - smaller_edge;
        int x_offset = w - smaller_edge;
        int pad_top = getPaddingTop() + (y_offset / 2);
        int pad_bottom = getPaddingBottom() + (y_offset / 2);
        int pad_left = getPaddingLeft() + (x_offset / 2);
        int pad_right = getPaddingRight() + (x_offset / 2);
        outterCircleBounds
                = new RectF(
                pad_left,
                pad_top,
                w - pad_right,
                h - pad_bottom);
        innerCircleBounds
                = new RectF(
                pad_left + twoCircleInterval,
                pad_top + twoCircleInterval,
                w - pad_right - twoCircleInterval,
                h - pad_bottom - twoCircleInterval);
    }

    public DiabetesProgressBar(Context context) {
        super(context);
        initParameters();
        TaoLog.Logd(TAG, "DiabetesProgressBar1");
    }

    public DiabetesProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParameters();
        TaoLog.Logd(TAG, "DiabetesProgressBar3");
    }

    public DiabetesProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParameters();
        TaoLog.Logd(TAG, "DiabetesProgressBar2");
    }

    /**
     * Must run in every constructor, because onDraw uses these paints and the dp conversions
     * depend on the context's density.
     */
    private void initParameters() {
        outterCircleEdgeWidth = Utils.dpToPx(getContext(), OUTTER_CIRCLE_EDGE_WIDTH);
        twoCircleInterval = Utils.dpToPx(getContext(), TWO_CIRCLE_INTERVAL);
        spinSpeed = Utils.dpToPx(getContext(), SPIN_SPEED);
        textSize = Utils.dpToPx(getContext(), TEXT_SIZE);

        innerCirclePaint = new Paint();
        innerCirclePaint.setColor(innerCircleColor);
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setStyle(Paint.Style.STROKE);
        innerCirclePaint.setStrokeWidth(innerCircleEdgeWidth);

        progressArcPaint = new Paint();
        progressArcPaint.setColor(progressColor);
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeWidth(outterCircleEdgeWidth);

        outterCirclePaint = new Paint();
        outterCirclePaint.setColor(outterCircleColor);
        outterCirclePaint.setAntiAlias(true);
        outterCirclePaint.setStyle(Paint.Style.STROKE);
        outterCirclePaint.setStrokeWidth(outterCircleEdgeWidth);

        textPaint = new Paint();
        textPaint.setColor(getContext().getResources().getColor(R.color.ui_font_gray));
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A start of 360 with a sweep of 360 draws a full circle for each ring.
        canvas.drawArc(innerCircleBounds, 360, 360, false, innerCirclePaint);
        canvas.drawArc(outterCircleBounds, 360, 360, false, outterCirclePaint);

        // Canvas angles start at 3 o'clock and run clockwise, so progress 0 gives -90 and starts
        // the arc at 12 o'clock.
        float currentProgressStartAngle  = progress - 90;
        if(spinState == 1) {
            canvas.drawArc(outterCircleBounds, currentProgressStartAngle, ARC_LENGTH, false, progressArcPaint);

            // The next frame is scheduled from inside onDraw, so the animation continues until
            // spinState becomes 0; the following draw then schedules nothing more.
            scheduleRedraw(); //Note 继续刷新
        } else {
            // A sweep of 0 draws nothing, which hides the arc while idle.
            canvas.drawArc(outterCircleBounds, 0, 0, false, progressArcPaint);
        }

        textPaint.getTextBounds(text, 0, text.length(), measureTextHeightRect);
        textHeight = measureTextHeightRect.height();
        // Example: height 200 and text height 30 give baseline 115, which roughly centers the
        // glyph bounds vertically.
        textBaseLine = this.getHeight() / 2 + textHeight / 2;

        canvas.drawText(text, this.getWidth() / 2, textBaseLine, textPaint);
    }

    /**
     * Example with spinSpeed 3: progress 360 is kept, and 363 wraps to 0.
     */
    private void scheduleRedraw() {
        progress += spinSpeed;
        if (progress > 360) { //Note 画完整个圆之后，从新画
            progress = 0;
        }
        // UPDATE_PROGRESS_INTERVAL sets the frame delay at 12 ms.
        postInvalidateDelayed(UPDATE_PROGRESS_INTERVAL);
    }

    // progressbar有三种状态 0 【开始】 1 【连接】 2 【正在导入】
    public void setSpinSate(int state) {
        // State 0 shows gray start text and stops the arc. States 1 and 2 show green text and
        // spin. Any other value leaves the text and color unchanged but still resets progress and
        // redraws.
        TaoLog.Logd(TAG, "stop spinning state: " + state);

        if(state == 0) {
            textPaint.setColor(getContext().getResources().getColor(R.color.ui_font_gray));
            //字符串
            text = getContext().getString(R.string.selvodor_diabetes_plus_progress_not_start_text);
            spinState = 0;
        } else if(state == 1) {
            textPaint.setColor(textColorGreen);
            text = getContext().getString(R.string.selvodor_diabetes_plus_bt_connecting);
            spinState = 1;
        } else if(state == 2) {
            textPaint.setColor(textColorGreen);
            text = getContext().getString(R.string.selvodor_diabetes_plus_importing);
            spinState = 1;
        }
        // Resetting progress starts the arc again from 12 o'clock after every state change.
        progress = 0;

        invalidate();
    }

    /**
     * Null is ignored, and nothing is invalidated here. New text shows on the next draw, which
     * comes at once while spinning but otherwise waits for some later invalidate.
     */
    public void setText(String strTmp) {
        if(null != strTmp) {
            text = strTmp;
        }
    }

    /**
     * Returns 0 or 1, not the state value last passed to setSpinSate.
     */
    public int getSpinState() {
        return spinState;
    }

    public static final int UPDATE_PROGRESS_INTERVAL = 12; // milliseconds
}
