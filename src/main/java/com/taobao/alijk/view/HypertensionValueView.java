/*
 * Shows a blood-pressure reading in a header: the pressure as two values joined by a slash, the
 * heart rate, each with its unit, plus the state word and the time. The constructor fills both
 * units from string resources, so callers only need showData; setValueUnit can replace them.
 * Missing values show as empty text rather than failing.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * The header value of a blood-pressure reading: systolic/diastolic in mmHg, the heart rate, the
 * state word and the time.
 */
public class HypertensionValueView extends RelativeLayout implements IHeadValueView {
    private final TextView mState;
    private final TextView mDate;
    private final TextView mPressure;
    private final TextView mPressureUnit;
    private final TextView mHeartRate;
    private final TextView mHeartRateUnit;

    public HypertensionValueView(Context context) {
        super(context);
        inflate(context, R.layout.selvodor_device_head_bloodpressure_value_layout, this);
        mState = (TextView) findViewById(R.id.member_device_head_value_state);
        mDate = (TextView) findViewById(R.id.member_device_head_value_date);
        mPressure = (TextView) findViewById(R.id.member_device_head_bloodpressure_value);
        mPressureUnit = (TextView) findViewById(R.id.member_device_head_bloodpressure_unit);
        mHeartRate = (TextView) findViewById(R.id.member_device_head_heartrate_value);
        mHeartRateUnit = (TextView) findViewById(R.id.member_device_head_heartrate_unit);
        // Default units, in the order setValueUnit takes them: pressure, then heart rate.
        setValueUnit(context.getString(R.string.selvodor_unit_mmHg), context.getString(R.string.panels_unit_heart_rate));
    }

    /** units: of the pressure, of the heart rate. */
    @Override
    public void setValueUnit(String... units) {
        mPressureUnit.setText(units != null && units.length > 0 ? units[0] : "");
        // Given only one unit, the heart-rate unit is cleared.
        mHeartRateUnit.setText(units != null && units.length > 1 ? units[1] : "");
    }

    /** values: systolic, diastolic, heart rate. */
    @Override
    public void showData(String stateName, String date, String... values) {
        mState.setText(stateName);
        mDate.setText(date);
        // Needs at least two values. ("120", "80", "72") shows "120/80" and "72". With only
        // ("120", "80"), the heart rate is empty, and with one value both are empty.
        mPressure.setText(values != null && values.length > 1 ? values[0] + "/" + values[1] : "");
        mHeartRate.setText(values != null && values.length > 2 ? values[2] : "");
    }

    @Override
    public void showDataWithAnim(String stateName, String date, String... values) {
        // No animation: the reading is shown the same way showData shows it.
        showData(stateName, date, values);
    }
}
