package com.tmall.wireless.mui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * Stand-in for the UI kit's loading view (outside framework code): a spinner in a dialog of its
 * own over the current window.
 */
public class TMLoadingView {

    /** Look of the spinner. */
    public enum LoadStyle {
        STYLE_CAT, STYLE_CAT_WITH_BG
    }

    private final Context mContext;
    private Dialog mDialog;

    public TMLoadingView(Context context) {
        mContext = context;
    }

    public void showLoading(LoadStyle style) {
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.setContentView(new ProgressBar(mContext));
            mDialog.setCancelable(false);
            if (style != LoadStyle.STYLE_CAT_WITH_BG && mDialog.getWindow() != null) {
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
