/*
 * Builds one date cell from a DateItemData. The constructor stores the data and inflates
 * date_item_view into the view itself, filling the week and day labels. When isChange is set, the
 * day label gets a filled round-corner background in a fixed color with white text; otherwise it
 * keeps gray text and no background. The static helper that builds the background can also be used
 * on its own.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DateItemData;
import com.taobao.selvodor.fd.intelligent.care.R;

public class DateItemView extends LinearLayout{

    private Context mContext;

    private DateItemData mDateItemData;

    public DateItemView(Context context, DateItemData dateItemData) {
        super(context);
        this.mContext = context;

        this.mDateItemData = dateItemData;
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout under this LinearLayout, so view
        // refers to this view itself.
        View view = inflate(mContext, R.layout.date_item_view, this);
        TextView week = (TextView) view.findViewById(R.id.week);
        TextView day = (TextView) view.findViewById(R.id.day);

        week.setText(mDateItemData.week);
        day.setText(mDateItemData.day);
        // The try and catch both parse the same literal, so color always ends up the same value.
        if (mDateItemData.isChange) {
            int color;
            try {
                color = Color.parseColor("#00caab");
            } catch (Exception e) {
                color = Color.parseColor("#00caab");
            }
            day.setBackgroundDrawable(createRoundCornerShapeDrawable(100f, color));
            day.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_white_ffffff));
        } else {
            day.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_gray_666666));
        }
    }



    /**
     * RoundRectShape takes eight radii, an x and a y for each of the four corners, and every one
     * is set to r. With r at 100, a small label's corners merge into a pill or a circle. Because
     * no inset is passed, the shape is filled solid with the given color.
     */
    public static ShapeDrawable createRoundCornerShapeDrawable(float r, int color) {
        float[] radius = new float[8];
        final int cnt = radius.length;
        for (int i = 0; i < cnt; i++) {
            radius[i] = r;
        }
        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(radius, null, null));
        sd.getPaint().setColor(color);
        sd.getPaint().setStyle(Paint.Style.FILL);
        return sd;
    }
}
