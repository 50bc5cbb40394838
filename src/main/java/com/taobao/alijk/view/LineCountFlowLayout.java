/*
 * Wraps children into lines by width and caps the lines shown at mMaxLineCount. onMeasure measures
 * every visible child, counts the lines they would need and the children that fall in the first
 * mMaxLineCount lines, and sizes the view to those lines only. It stores the counts in the public
 * fields and then tells the listener. onLayout repeats the same wrapping to place children, giving
 * those past the cap an empty frame. Children need MarginLayoutParams, which the
 * generateLayoutParams overrides provide.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping into lines, showing at most maxLineCount lines.
 * After each measure, lineCount is the number of lines used and maxChildrenCount the number of
 * children that fit in the shown lines; the listener is then told.
 */
public class LineCountFlowLayout extends ViewGroup {

    /** Told after each measure. */
    public interface OnMeasureFinishListener {
        void onMeasureFinished();
    }

    /**
     * Visible children (GONE ones not counted) that fall in the shown lines; set in each
     * onMeasure.
     */
    public int maxChildrenCount;
    /**
     * Lines needed by all visible children, which can exceed the cap.
     */
    public int lineCount;

    /**
     * No cap by default.
     */
    private int mMaxLineCount = Integer.MAX_VALUE;
    private OnMeasureFinishListener mListener;

    public LineCountFlowLayout(Context context) {
        super(context);
    }

    public LineCountFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLineCount(int maxLineCount) {
        mMaxLineCount = maxLineCount;
        // Remeasures so the counts and the height follow the new cap.
        requestLayout();
    }

    public void setOnMeasureFinishListener(OnMeasureFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        // With an unbounded width, every child goes on one line.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            available = Integer.MAX_VALUE;
        }
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int lines = 0;
        int fitting = 0;
        // The height of the lines shown, the first mMaxLineCount of them.
        int shownHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || x + w > available) {
                if (lines > 0) {
                    height += lineHeight;
                }
                // When the line after the last shown one begins, height holds the sum of the shown
                // lines, and that value is kept as the height to report.
                if (lines == mMaxLineCount) {
                    shownHeight = height;
                }
                lines++;
                x = 0;
                lineHeight = 0;
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
            // A child is counted only while it is still within the shown lines.
            if (lines <= mMaxLineCount) {
                fitting++;
            }
        }
        // Adds the last line, which no wrap closed.
        height += lineHeight;
        lineCount = lines;
        maxChildrenCount = fitting;
        if (lines > mMaxLineCount) {
            height = shownHeight;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        // Called at the end of every measure pass, so the listener sees this pass's counts. A
        // measure pass may run more than once per layout.
        if (mListener != null) {
            mListener.onMeasureFinished();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width given to layout with the same wrap rule as onMeasure, so the lines match
        // when it equals the measured width.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || x + w > available) {
                // y moves down by the height of the line just finished; for the first line,
                // lineHeight is still 0.
                y += lineHeight;
                lines++;
                x = 0;
                lineHeight = 0;
            }
            if (lines > mMaxLineCount) {
                // Children past the cap get a zero-size frame, so they do not show.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives XML children MarginLayoutParams, since both passes cast to that type.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The default for children added without params: wrap content, no margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of another type are converted through generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }
}
