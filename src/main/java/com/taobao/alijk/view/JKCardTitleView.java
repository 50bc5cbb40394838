/*
 * A card's title row inflated from a layout, with a title text and a text button on the right.
 * Taps on the button go to the OnRightButtonClickListener if one is set. The setters change the
 * button's text, colour, size and visibility, and hidTitleBg clears the row's background.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * The title row of a card on a panel page: the title on a tinted band, and a button on the right
 * (by default "more").
 */
public class JKCardTitleView extends RelativeLayout {

    public interface OnRightButtonClickListener {
        void onRightButtonClick();
    }

    private final TextView mTitle;
    private final TextView mRightButton;
    private OnRightButtonClickListener mListener;

    public JKCardTitleView(Context context) {
        this(context, null);
    }

    public JKCardTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.panels_card_title_view, this);
        mTitle = (TextView) findViewById(R.id.card_title_text);
        mRightButton = (TextView) findViewById(R.id.card_title_right_button);
        // The listener is read at tap time, so it may be set after construction; with none set, a
        // tap does nothing.
        mRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightButtonClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** Drops the tinted band behind the title. */
    public void hidTitleBg() {
        // Colour value 0 is fully transparent.
        setBackgroundColor(0);
    }

    /**
     * color is a colour value, not a resource id. sizeSp is read in scaled pixels, so it follows
     * the user's font size setting.
     */
    public void setRightButton(String text, int color, int sizeSp) {
        mRightButton.setText(text);
        mRightButton.setTextColor(color);
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void showRightButton(boolean show) {
        // Uses GONE, so the hidden button takes no room in the row.
        mRightButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setOnRightButtonClickListener(OnRightButtonClickListener listener) {
        mListener = listener;
    }
}
