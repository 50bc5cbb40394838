/*
 * Shows one reading's value, unit, state word and time in a panel header. Only the first unit and
 * the first value are used; missing or null varargs show as an empty string. The animated variant
 * shows the same as showData, with no animation.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * The header value of a one-number reading (sugar, weight, temperature): the number with its unit,
 * the state word and the time.
 */
public class CommonValueView extends LinearLayout implements IHeadValueView {
    private final TextView mValue;
    private final TextView mUnit;
    private final TextView mState;
    private final TextView mDate;

    public CommonValueView(Context context) {
        super(context);
        inflate(context, R.layout.panels_head_common_value, this);
        mValue = (TextView) findViewById(R.id.member_device_head_value);
        mUnit = (TextView) findViewById(R.id.member_device_head_value_unit);
        mState = (TextView) findViewById(R.id.member_device_head_value_state);
        mDate = (TextView) findViewById(R.id.member_device_head_value_date);
    }

    @Override
    public void setValueUnit(String... units) {
        // Extra units are ignored; for example, ("kg", "lb") shows "kg".
        mUnit.setText(units != null && units.length > 0 ? units[0] : "");
    }

    @Override
    public void showData(String stateName, String date, String... values) {
        mState.setText(stateName);
        mDate.setText(date);
        mValue.setText(values != null && values.length > 0 ? values[0] : "");
    }

    @Override
    public void showDataWithAnim(String stateName, String date, String... values) {
        // No animation here: a new reading is shown like any other.
        showData(stateName, date, values);
    }
}
