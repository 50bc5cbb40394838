/*
 * A dialog holding a DatePicker above a confirm button, built only through Builder. Builder
 * gathers the start date, the last year and the listener. create then builds the dialog, sets the
 * picker's max date and finally its date. On confirm, the picker's 0-based month is turned into 1
 * to 12 before the listener gets it. The dialog closes by itself only when no listener is set.
 */
package com.taobao.alijk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.Calendar;

/**
 * A dialog for picking a date, starting at a given yyyy-MM-dd date and not past a last year; the
 * confirm button hands the date (month 1 to 12) to the listener.
 */
public class DatePickerDialog extends Dialog {
    private final DatePicker mPicker;
    private DateConfirmListener mListener;

    /**
     * Private, so dialogs come only from Builder.create, which sets the listener and the picker's
     * limits.
     */
    private DatePickerDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mPicker = new DatePicker(context);
        layout.addView(mPicker);
        Button confirm = new Button(context);
        confirm.setText(R.string.framework_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the dialog stays open; the listener receives the dialog and
                // must dismiss it itself.
                if (mListener != null) {
                    mListener.onClick(DatePickerDialog.this, mPicker.getYear(), mPicker.getMonth() + 1,
                            mPicker.getDayOfMonth());
                } else {
                    dismiss();
                }
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }

    /** Builds a DatePickerDialog. */
    public static class Builder {
        private final Context mContext;
        /**
         * -1 means no start date, in which case create leaves the picker on its default date.
         */
        private int mYear = -1;
        /**
         * 0-based, as DatePicker takes it.
         */
        private int mMonth;
        private int mDay;
        /**
         * 0 or less means no limit.
         */
        private int mMaxYear;
        private DateConfirmListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        /** The date shown first, as yyyy-MM-dd (also yyyy-M-d); another text is ignored. */
        public Builder setDate(String date) {
            // Text that does not split into exactly three parts leaves the earlier values
            // unchanged. For parts a, b, c, the year is a, the month is b - 1 (DatePicker months
            // start at 0) and the day is c.
            String[] parts = date == null ? new String[0] : date.trim().split("-");
            if (parts.length == 3) {
                try {
                    mYear = Integer.parseInt(parts[0]);
                    mMonth = Integer.parseInt(parts[1]) - 1;
                    mDay = Integer.parseInt(parts[2]);
                } catch (NumberFormatException e) {
                    // Any part that fails to parse drops the whole start date, even when the year
                    // itself parsed.
                    mYear = -1;
                }
            }
            return this;
        }

        /** The last year that can be picked. */
        public Builder setMaxYear(int year) {
            mMaxYear = year;
            return this;
        }

        public Builder setPositiveButton(DateConfirmListener listener) {
            mListener = listener;
            return this;
        }

        public DatePickerDialog create() {
            DatePickerDialog dialog = new DatePickerDialog(mContext);
            dialog.mListener = mListener;
            if (mMaxYear > 0) {
                Calendar max = Calendar.getInstance();
                // The last second of the max year, in the default time zone.
                max.set(mMaxYear, Calendar.DECEMBER, 31, 23, 59, 59);
                dialog.mPicker.setMaxDate(max.getTimeInMillis());
            }
            // Only a start date that fully parsed is applied.
            if (mYear > 0) {
                dialog.mPicker.updateDate(mYear, mMonth, mDay);
            }
            return dialog;
        }
    }
}
