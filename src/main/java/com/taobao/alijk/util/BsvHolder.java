/*
 * Plain holder for a row's date and value TextViews and its divider.
 */
package com.taobao.alijk.util;

import android.view.View;
import android.widget.TextView;

public class BsvHolder {
    public TextView date;
    public TextView value;
    public View divider;

    public BsvHolder() {

    }

}
