package com.taobao.selvodor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.taobao.selvodor.model.ChildModel;

import java.util.List;

/**
 * A dialog with one wheel of choices; confirm hands the chosen one to the listener and closes.
 */
public class SelvodorPickerDialog extends Dialog {
    private final Builder mBuilder;
    private final NumberPicker mWheel;

    private SelvodorPickerDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWheel = new NumberPicker(builder.mContext);
        int count = builder.mChildren.size();
        if (count > 0) {
            String[] names = new String[count];
            for (int i = 0; i < count; i++) {
                names[i] = builder.mChildren.get(i).getName();
            }
            mWheel.setMinValue(0);
            mWheel.setMaxValue(count - 1);
            mWheel.setDisplayedValues(names);
            mWheel.setValue(Math.max(0, Math.min(builder.mCurrentIndex, count - 1)));
        }
        mWheel.setWrapSelectorWheel(false);
        mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setContentView(DialogFrame.build(builder.mContext, builder.mTitle, mWheel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.mListener != null && !mBuilder.mChildren.isEmpty()) {
                    mBuilder.mListener.onConfirm(mBuilder.mChildren.get(mWheel.getValue()), mBuilder.mPosition);
                }
                dismiss();
            }
        }, this));
    }

    /** The wheel's choice shown now, as an index of the choices. */
    public int getCurrentIndex() {
        return mWheel.getValue();
    }

    /** Builds a SelvodorPickerDialog; position is handed back to the listener. */
    public static class Builder {
        private final Context mContext;
        private final List<ChildModel> mChildren;
        private final String mTitle;
        private final int mPosition;
        private int mCurrentIndex;
        private IConfirmListener mListener;

        public Builder(Context context, List<ChildModel> children, String title, int position) {
            mContext = context;
            mChildren = children;
            mTitle = title;
            mPosition = position;
        }

        public Builder setCurrentIndex(int index) {
            mCurrentIndex = index;
            return this;
        }

        /** May be set after create(): the dialog reads it on confirm. */
        public Builder setIConfirmListener(IConfirmListener listener) {
            mListener = listener;
            return this;
        }

        public SelvodorPickerDialog create() {
            return new SelvodorPickerDialog(this);
        }

        /** The choice and the position the builder was given. */
        public interface IConfirmListener {
            void onConfirm(ChildModel child, int position);
        }
    }
}
