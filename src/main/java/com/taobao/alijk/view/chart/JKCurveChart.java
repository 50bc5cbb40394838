/*
 * Plots a list of readings as a polyline scaled to fit the view, with a dot and a value label at
 * each point. showData copies the caller's list, while showExample swaps in a fixed sample of
 * seven readings. Both set the mode flag and ask for a repaint. onDraw works out the scale from
 * the items on every pass, so only the paints carry over between frames. The mode flag also
 * decides the colour of the line and of each point.
 */
package com.taobao.alijk.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A curve through the latest readings, oldest on the left, each point coloured by its state
 * (high pink, low blue, else green). With no readings it draws a grey example curve.
 */
public class JKCurveChart extends View {
    /**
     * A shared, fixed-size list from Arrays.asList, which getItems hands out directly in example
     * mode. Adding to it or removing from it throws.
     */
    private static final List<LineChartItem> EXAMPLE = Arrays.asList(
            new LineChartItem(5.6f, null), new LineChartItem(7.8f, null), new LineChartItem(6.2f, null),
            new LineChartItem(8.4f, null), new LineChartItem(6.0f, null), new LineChartItem(7.1f, null),
            new LineChartItem(5.8f, null));

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null: showData turns null into an empty list.
     */
    private List<LineChartItem> mItems = new ArrayList<LineChartItem>();
    private boolean mExample;

    public JKCurveChart(Context context) {
        this(context, null);
    }

    public JKCurveChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * density);
        mTextPaint.setTextSize(11 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void showData(List<LineChartItem> items) {
        // The list is copied, so later changes to the caller's list are not drawn until showData
        // runs again.
        mItems = items == null ? new ArrayList<LineChartItem>() : new ArrayList<LineChartItem>(items);
        mExample = false;
        invalidate();
    }

    public void showExample() {
        mItems = EXAMPLE;
        mExample = true;
        invalidate();
    }

    public List<LineChartItem> getItems() {
        return mItems;
    }

    public boolean isExample() {
        return mExample;
    }

    private int colorOf(LineChartItem item) {
        // Example mode is checked before status, so sample points stay grey even though their
        // status is null.
        if (mExample) {
            return Color.LTGRAY;
        }
        // The status must match exactly; null or any other text falls through to green.
        if ("偏高".equals(item.status)) {
            return getResources().getColor(R.color.panels_head_pink);
        } else if ("偏低".equals(item.status)) {
            return getResources().getColor(R.color.panels_head_blue);
        }
        return getResources().getColor(R.color.panels_head_green);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no items nothing is drawn, not even the example note.
        if (mItems.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // 16 dp of padding on each side keeps the dots, and the labels above them, inside the
        // view.
        float pad = 16 * density;
        float w = getWidth() - 2 * pad;
        float h = getHeight() - 2 * pad;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineChartItem item : mItems) {
            min = Math.min(min, item.value);
            max = Math.max(max, item.value);
        }
        // A spread under 1 is raised to 1 so that flat data never divides by zero. If every value
        // is 6.0, every point lands on the bottom edge of the plot area. The sample runs from 5.6
        // to 8.4, which gives a range of 2.8.
        float range = max - min < 1f ? 1f : max - min;
        int n = mItems.size();
        Path path = new Path();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            // Points are spaced evenly across the width. A single point sits in the middle,
            // because w * 0 / 0 would give NaN.
            xs[i] = pad + (n == 1 ? w / 2 : w * i / (n - 1));
            // Screen y grows downward, so values are flipped: the minimum maps to pad + h and the
            // maximum to pad. In the sample, 7.8 lands at pad + h - h * 2.2 / 2.8.
            ys[i] = pad + h - h * (mItems.get(i).value - min) / range;
            if (i == 0) {
                path.moveTo(xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        // The line is drawn before the dots so that the dots cover it.
        mLinePaint.setColor(mExample ? Color.LTGRAY : getResources().getColor(R.color.selvodor_ui_color_999999));
        canvas.drawPath(path, mLinePaint);
        for (int i = 0; i < n; i++) {
            mPointPaint.setColor(colorOf(mItems.get(i)));
            canvas.drawCircle(xs[i], ys[i], 4 * density, mPointPaint);
            // Each label takes its dot's colour and is drawn 8 dp above the dot's centre.
            mTextPaint.setColor(mPointPaint.getColor());
            canvas.drawText(String.valueOf(mItems.get(i).value), xs[i], ys[i] - 8 * density, mTextPaint);
        }
        if (mExample) {
            mTextPaint.setColor(Color.GRAY);
            // The text is centred by the paint's CENTER alignment; the y value is its baseline at
            // mid-height.
            canvas.drawText(getResources().getString(R.string.panels_chart_example), getWidth() / 2f, getHeight() / 2f, mTextPaint);
        }
    }
}
