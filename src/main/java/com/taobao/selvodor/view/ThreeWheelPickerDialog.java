package com.taobao.selvodor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A dialog with three wheels side by side (left, centre, right; the centre one can be hidden).
 * Confirm hands the values of the shown wheels, left to right, and the builder's type to the
 * listener, which closes the dialog.
 */
public class ThreeWheelPickerDialog extends Dialog {
    private final NumberPicker[] mWheels = new NumberPicker[3];
    private final String[][] mValues;
    private final boolean mCenterHidden;

    private ThreeWheelPickerDialog(final Builder builder) {
        super(builder.mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mValues = new String[][]{builder.mLeft, builder.mCenter, builder.mRight};
        mCenterHidden = builder.mHideCenter;
        String[] targets = {builder.mLeftName, builder.mCenterName, builder.mRightName};
        LinearLayout row = new LinearLayout(builder.mContext);
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = new NumberPicker(builder.mContext);
            String[] values = mValues[i] == null || mValues[i].length == 0 ? new String[]{""} : mValues[i];
            mValues[i] = values;
            wheel.setMinValue(0);
            wheel.setMaxValue(values.length - 1);
            wheel.setDisplayedValues(values);
            wheel.setWrapSelectorWheel(false);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            for (int j = 0; j < values.length; j++) {
                if (values[j].equals(targets[i])) {
                    wheel.setValue(j);
                }
            }
            if (i == 1 && mCenterHidden) {
                wheel.setVisibility(View.GONE);
            }
            mWheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(DialogFrame.build(builder.mContext, null, row, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.mListener != null) {
                    builder.mListener.onDialogConfirm(ThreeWheelPickerDialog.this, getValues(), builder.mType);
                } else {
                    dismiss();
                }
            }
        }, this));
    }

    /** The values the shown wheels point at, left to right. */
    public ArrayList<String> getValues() {
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (i != 1 || !mCenterHidden) {
                values.add(mValues[i][mWheels[i].getValue()]);
            }
        }
        return values;
    }

    /** Builds a ThreeWheelPickerDialog; type is handed back to the listener. */
    public static class Builder {
        private final Context mContext;
        private final String[] mLeft;
        private final String[] mCenter;
        private final String[] mRight;
        private final int mType;
        private String mLeftName;
        private String mCenterName;
        private String mRightName;
        private boolean mHideCenter;
        private IDialogConfirmListener mListener;

        public Builder(Context context, String[] left, String[] center, String[] right, int type) {
            mContext = context;
            mLeft = left;
            mCenter = center;
            mRight = right;
            mType = type;
        }

        /** The left wheel starts at this value when it has it. */
        public Builder setTargetLeftName(String name) {
            mLeftName = name;
            return this;
        }

        public Builder setTargetCenterName(String name) {
            mCenterName = name;
            return this;
        }

        public Builder setTargetRightName(String name) {
            mRightName = name;
            return this;
        }

        /** The centre wheel is not shown and its value is not handed on. */
        public Builder hideCenterWheel() {
            mHideCenter = true;
            return this;
        }

        public Builder setConfirmListener(IDialogConfirmListener listener) {
            mListener = listener;
            return this;
        }

        public ThreeWheelPickerDialog create() {
            return new ThreeWheelPickerDialog(this);
        }
    }

    /** The values of the shown wheels, left to right, and the builder's type. */
    public interface IDialogConfirmListener {
        void onDialogConfirm(Dialog dialog, ArrayList<String> values, int type);
    }
}
