/*
 * Inflates its layout into itself and shows only the first value and the first unit it is given.
 * State name and date are ignored. The animated call shows the same data without animation by
 * delegating to showData.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * A header value of one number and its unit, without state or time.
 */
public class SimpleHeadValueView extends RelativeLayout implements IHeadValueView {
    private final TextView mValue;
    private final TextView mUnit;

    public SimpleHeadValueView(Context context) {
        super(context);
        inflate(context, R.layout.panels_head_simple_value, this);
        mValue = (TextView) findViewById(R.id.member_device_head_value);
        mUnit = (TextView) findViewById(R.id.member_device_head_value_unit);
    }

    @Override
    public void setValueUnit(String... units) {
        mUnit.setText(units != null && units.length > 0 ? units[0] : "");
    }

    @Override
    public void showData(String stateName, String date, String... values) {
        // Values after the first are dropped. Null or no values clear the number rather than keep
        // the old one.
        mValue.setText(values != null && values.length > 0 ? values[0] : "");
    }

    @Override
    public void showDataWithAnim(String stateName, String date, String... values) {
        showData(stateName, date, values);
    }
}
