/*
 * Inflates a fixed layout into itself and keeps only its unit label. The value side of the header
 * interface is accepted but never acts, so readings never change what the layout shows.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * The header value of a member with no reading yet: a dash and the unit.
 */
public class NoValueView extends LinearLayout implements IHeadValueView {
    private final TextView mUnit;

    public NoValueView(Context context) {
        super(context);
        inflate(context, R.layout.panels_head_no_value, this);
        mUnit = (TextView) findViewById(R.id.member_device_head_value_unit);
    }

    @Override
    public void setValueUnit(String... units) {
        // Only the first unit is used. Null or no units clear the label instead of leaving the
        // previous text.
        mUnit.setText(units != null && units.length > 0 ? units[0] : "");
    }

    @Override
    public void showData(String stateName, String date, String... values) {
    }

    @Override
    public void showDataWithAnim(String stateName, String date, String... values) {
    }
}
