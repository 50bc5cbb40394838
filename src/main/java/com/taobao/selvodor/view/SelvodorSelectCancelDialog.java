/*
 * Builds one centred text row for each ChildModel in the builder's list and places the rows in
 * DialogFrame with no confirm button. The rows and the frame's cancel button are the only ways to
 * close it. Each row's click reads the builder's listener at tap time, passes that row's child and
 * the builder's position, then dismisses the dialog.
 */
package com.taobao.selvodor.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.selvodor.model.ChildModel;

import java.util.List;

/**
 * A dialog listing a few choices and a cancel button; tapping a choice hands it to the listener
 * and closes.
 */
public class SelvodorSelectCancelDialog extends Dialog {

    private SelvodorSelectCancelDialog(final Builder builder) {
        super(builder.mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.mContext;
        // 14dp in pixels, used as the top and bottom padding of each row; at density 3 it is 42px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Rows follow the list's order, and the list must not be null. An empty list gives a
        // dialog with only the frame's cancel button.
        for (final ChildModel child : builder.mChildren) {
            TextView row = new TextView(context);
            row.setText(child.getName());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER);
            row.setPadding(0, pad, 0, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.mListener != null) {
                        builder.mListener.onConfirm(child, builder.mPosition);
                    }
                    // Dismisses even when no listener is set, so a tap always closes the dialog.
                    dismiss();
                }
            });
            list.addView(row);
        }
        setContentView(DialogFrame.build(context, builder.mTitle, list, null, this));
    }

    /** Builds a SelvodorSelectCancelDialog; position is handed back to the listener. */
    public static class Builder {
        private final Context mContext;
        private final List<ChildModel> mChildren;
        private final String mTitle;
        /**
         * Not used to pick a row; it is handed back unchanged with each choice.
         */
        private final int mPosition;
        private IConfirmListener mListener;

        public Builder(Context context, List<ChildModel> children, String title, int position) {
            mContext = context;
            mChildren = children;
            mTitle = title;
            mPosition = position;
        }

        /** May be set after create(): the dialog reads it on a tap. */
        public Builder setIConfirmListener(IConfirmListener listener) {
            mListener = listener;
            return this;
        }

        public SelvodorSelectCancelDialog create() {
            return new SelvodorSelectCancelDialog(this);
        }

        /** The choice and the position the builder was given. */
        public interface IConfirmListener {
            void onConfirm(ChildModel child, int position);
        }
    }
}
