/*
 * Dialog whose content is a layout inflated on request. Construct it with a theme
 * (R.style.BaseDialog by default) and a flag for cancelling on an outside touch, call initView
 * with a layout resource, then use getView to reach the inflated views.
 */
package com.taobao.alijk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.selvodor.fd.intelligent.care.R;

public class BlueToothDialog extends Dialog {
    private Context mContext;
    private View view;

    public BlueToothDialog(Context context, boolean cancel) {
        this(context, R.style.BaseDialog, cancel);
    }

    public BlueToothDialog(Context context, int theme, boolean cancel) {
        super(context, theme);
        this.mContext = context;
        setCanceledOnTouchOutside(cancel);
    }

    public void initView(int layout){
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // The layout is inflated without a parent and then set as content. getView returns null
        // until initView has run.
        view = inflater.inflate(layout, (ViewGroup) null);
        this.setContentView(view);
    }

    public View getView(){
        return view;
    }

}
