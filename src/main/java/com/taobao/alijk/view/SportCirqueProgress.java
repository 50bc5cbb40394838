/*
 * Draws a progress ring: a grey full circle underneath and a teal arc that starts at the top and
 * runs clockwise over mPercent of a full turn, with round dots capping both ends. Each draw
 * recomputes the radius from the current size and moves the canvas origin to the center,
 * converting the stroke width from dp to pixels at that point. Unless given an exact size, each
 * side measures 400 px, capped by any at-most limit.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 运动进度圈
 */
public class SportCirqueProgress extends View {
    private float mOuterCircleWidth;
    private float mOuterCircleHeight;
    private float mOuterCircleRadius;
    private Paint paint = new Paint();
    /**
     * Size in px for each side when the parent gives no exact size.
     */
    private static final int DEFAULT_MIN_WIDTH = 400;//弧形空间默认的最小宽度
    /**
     * Stroke width in dp; cast to int before conversion.
     */
    private float mCirqueWidth = 14;
    /**
     * Fraction of a full turn, 0.2 by default, which draws a 72 degree arc.
     */
    private double mPercent = 0.2;//进度百分比
    private Context mContext;

    public SportCirqueProgress(Context context) {
        super(context);
        this.mContext = context;
    }

    public SportCirqueProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public SportCirqueProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }


    private void resetParams() {
        mOuterCircleWidth = getWidth();
        mOuterCircleHeight = getHeight();
        // The ring fits the shorter side, so a 400 by 300 view gets radius 150.
        mOuterCircleRadius = Math.min(mOuterCircleWidth, mOuterCircleHeight) / 2;
    }


    /**
     * 初始化Paint画笔
     */
    private void initPaint() {
        // Reset first so style and color from the previous layer do not carry over.
        paint.reset();
        paint.setAntiAlias(true); /*设置画笔为抗锯齿*/
    }

    @Override
    protected void onDraw(Canvas canvas) {

        resetParams();

        canvas.translate(mOuterCircleWidth / 2, mOuterCircleHeight / 2);  /*画布位移到中心点*/
        float mCirqueWidthFix = Dp2Px(mContext, (int) mCirqueWidth);
        // Inset by half the stroke so the stroke's outer edge meets the radius: radius 150 and a
        // 42 px stroke give a box from -129 to 129.
        RectF rectF = new RectF(-mOuterCircleRadius + mCirqueWidthFix / 2, -mOuterCircleRadius + mCirqueWidthFix / 2,
                mOuterCircleRadius - mCirqueWidthFix / 2, mOuterCircleRadius - mCirqueWidthFix / 2); /*矩形边界*/

        //1、绘制底部背景灰色圆环
        initPaint();
        paint.setStrokeWidth(mCirqueWidthFix); /*绘制空心圆环圆弧的宽度*/
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFDDDDDD);
        // 270 degrees points straight up in canvas angles, which grow clockwise.
        canvas.drawArc(rectF, 270f, 360, false, paint);
        //2、绘制蓝色绿色进度条
        initPaint();
        paint.setStrokeWidth(mCirqueWidthFix); /*绘制空心圆环圆弧的宽度*/
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF00CAAB);
        // Sweep in degrees, e.g. 0.2 gives 72.
        float endAngle = (float) (360 * mPercent);
         /*画进度扫过的圆弧*/
        canvas.drawArc(rectF, 270f, endAngle, false, paint); /*画圆弧*/


        //3、画绿色进度条头部圆弧
        initPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF00CAAB);
        // The start cap sits at the top of the ring's center line, at (0, -(radius - half
        // stroke)).
        canvas.drawCircle(0, -mOuterCircleRadius + mCirqueWidthFix / 2, mCirqueWidthFix / 2, paint);

        //4、画绿色进度条尾部圆弧
        initPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF00CAAB);
        // End cap: with angle t = 360 * mPercent degrees clockwise from the top, x = r sin t and y
        // = -r cos t; for 0.2 and r 129, t is 72 degrees and the cap lands near (122.7, -39.9).
        float deltaX = (float) ((mOuterCircleRadius - mCirqueWidthFix / 2) * Math.sin(Math.PI * 360 * mPercent / 180));
        float deltaY = (float) ((mOuterCircleRadius - mCirqueWidthFix / 2) * Math.cos(Math.PI * 360 * mPercent / 180));
        canvas.drawCircle(deltaX, -deltaY, mCirqueWidthFix / 2, paint);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measure(int origin) {
        int result = DEFAULT_MIN_WIDTH;//默认大小
        int specMode = MeasureSpec.getMode(origin);
        int specSize = MeasureSpec.getSize(origin);
        // EXACTLY takes the given size; AT_MOST caps 400 at the limit, so a limit of 300 gives
        // 300; UNSPECIFIED keeps 400.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    public static int Dp2Px(Context context, int dp) {
        // For example, 14 dp at density 3.0 gives 42 px, truncated by the cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


}
