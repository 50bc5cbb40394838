/*
 * Shows one blood pressure reading in a device header: a state name, a date, a blood pressure
 * value and a heart rate value, each with its unit. Values and units are passed by position, index
 * 0 for blood pressure and index 1 for heart rate, and setText decides per slot whether a missing
 * entry is blanked or hidden. showDataWithAnim runs the same steps as showData.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

public class HypertensionHeadValueView extends RelativeLayout implements
		IHeadValueView {

	private TextView mState;
	private TextView mDate;
	private TextView mHypertensionValue, mHypertensionUnit;
	private TextView mHeartRateValue, mHeartRateUnit;

	public HypertensionHeadValueView(Context context) {
		this(context, null);
	}

	public HypertensionHeadValueView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public HypertensionHeadValueView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(),R.layout.selvodor_device_head_bloodpressure_value_layout, this);

		mState = (TextView) findViewById(R.id.member_device_head_value_state);
		mDate = (TextView) findViewById(R.id.member_device_head_value_date);
		mHypertensionValue = (TextView) findViewById(R.id.member_device_head_bloodpressure_value);
		mHypertensionUnit = (TextView) findViewById(R.id.member_device_head_bloodpressure_unit);
		mHeartRateValue = (TextView) findViewById(R.id.member_device_head_heartrate_value);
		mHeartRateUnit = (TextView) findViewById(R.id.member_device_head_heartrate_unit);

	}

	/**
	 * Example: showData(s, d, "120/80", "72") fills both values, while showData(s, d, "120/80")
	 * blanks nothing but hides the heart rate.
	 */
	public void showData(String stateName, String date, String... values) {
		mState.setText(stateName);
		mDate.setText(date);
		setText(mHypertensionValue, values, 0, false);
		setText(mHeartRateValue, values, 1, true);
	}

	public void showDataWithAnim(String stateName, String date,
			String... values) {
		mState.setText(stateName);
		mDate.setText(date);
		setText(mHypertensionValue, values, 0, false);
		setText(mHeartRateValue, values, 1, true);
	}

	@Override
	public void setValueUnit(String... values) {
		setText(mHypertensionUnit, values, 0, false);
		setText(mHeartRateUnit, values, 1, true);
	}

	public void setUnitLocation(int unitLocation) {

	}

	/**
	 * Writes value[index] when it exists and is not empty. Otherwise the view is hidden if
	 * ifEmptyHide is set, or cleared if not. So a missing blood pressure keeps its place while a
	 * missing heart rate disappears. A hidden view is shown again once its value arrives.
	 */
	private void setText(TextView tv, String[] value, int index,
			boolean ifEmptyHide) {
		// An explicit null array from a varargs caller reaches this check too and is treated like
		// a missing entry.
		if (value != null && value.length > index) {
			if (!TextUtils.isEmpty(value[index])) {
				tv.setText(value[index]);
				tv.setVisibility(View.VISIBLE);
				return;
			}
		}

		if (ifEmptyHide) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText("");
		}
	}
}
