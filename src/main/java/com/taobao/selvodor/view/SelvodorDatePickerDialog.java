package com.taobao.selvodor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A dialog for picking a date (month 1 to 12), not after a last date; confirm hands the date and
 * the builder's position to the listener, which closes the dialog.
 */
public class SelvodorDatePickerDialog extends Dialog {
    private final DatePicker mPicker;

    private SelvodorDatePickerDialog(final Builder builder) {
        super(builder.mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPicker = new DatePicker(builder.mContext);
        mPicker.setCalendarViewShown(false);
        if (builder.mMaxDate != null) {
            mPicker.setMaxDate(builder.mMaxDate.getTimeInMillis());
        }
        Calendar start = builder.mDate != null ? builder.mDate : Calendar.getInstance();
        if (builder.mMaxDate != null && start.after(builder.mMaxDate)) {
            start = builder.mMaxDate;
        }
        mPicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        setContentView(DialogFrame.build(builder.mContext, builder.mTitle, mPicker, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.mListener != null) {
                    builder.mListener.onClick(SelvodorDatePickerDialog.this, mPicker.getYear(),
                            mPicker.getMonth() + 1, mPicker.getDayOfMonth(), builder.mPosition);
                } else {
                    dismiss();
                }
            }
        }, this));
    }

    /** Builds a SelvodorDatePickerDialog; position is handed back to the listener. */
    public static class Builder {
        private final Context mContext;
        private final String mTitle;
        private final int mPosition;
        private Calendar mDate;
        private Calendar mMaxDate;
        private SelvodorDateConfirmListener mListener;

        public Builder(Context context, String title, int position) {
            mContext = context;
            mTitle = title;
            mPosition = position;
        }

        /** The date shown first, as yyyy-MM-dd (also yyyy-M-d); other text shows today. */
        public Builder setDate(String date) {
            mDate = parse(date);
            return this;
        }

        /** The last date that can be picked, as yyyy-MM-dd. */
        public Builder setMaxDate(String date) {
            mMaxDate = parse(date);
            if (mMaxDate != null) {
                mMaxDate.set(Calendar.HOUR_OF_DAY, 23);
                mMaxDate.set(Calendar.MINUTE, 59);
            }
            return this;
        }

        /** May be set after create(): the dialog reads it on confirm. */
        public Builder setPositiveButton(SelvodorDateConfirmListener listener) {
            mListener = listener;
            return this;
        }

        public SelvodorDatePickerDialog create() {
            return new SelvodorDatePickerDialog(this);
        }

        private static Calendar parse(String date) {
            String[] parts = date == null ? new String[0] : date.trim().split("-");
            if (parts.length != 3) {
                return null;
            }
            try {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                return c;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /** The picked date (month 1 to 12) and the builder's position. */
    public interface SelvodorDateConfirmListener {
        void onClick(SelvodorDatePickerDialog dialog, int year, int month, int day, int position);
    }
}
