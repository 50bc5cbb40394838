/*
 * Builds in code the vertical layout that the picker dialogs set as their content: an optional
 * bold centred title, the caller's body at full width, and a button row aligned to the end. Cancel
 * always calls dialog.cancel(). The confirm listener belongs to the caller, so closing the dialog
 * on confirm is up to that listener.
 */
package com.taobao.selvodor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * The frame of the app's picker dialogs: a title, the body, and cancel / confirm buttons (no
 * confirm button when confirm is null).
 */
public class DialogFrame {

    public static LinearLayout build(Context context, String title, View body, View.OnClickListener confirm,
                                     final Dialog dialog) {
        // 16dp in pixels. At density 2 it is 32, which gives 32px padding on the sides and top,
        // 16px at the bottom, and a minimum width of 512px (256dp).
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setPadding(pad, pad, pad, pad / 2);
        frame.setMinimumWidth(pad * 16);
        // A null or empty title adds no title view, so the body sits at the top.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 0, 0, pad / 2);
            frame.addView(titleView);
        }
        frame.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(R.string.framework_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        buttons.addView(cancel);
        // With no confirm listener only cancel is shown, as in SelvodorSelectCancelDialog, where
        // tapping a row chooses.
        if (confirm != null) {
            Button ok = new Button(context);
            ok.setText(R.string.framework_confirm);
            ok.setOnClickListener(confirm);
            buttons.addView(ok);
        }
        frame.addView(buttons);
        return frame;
    }
}
