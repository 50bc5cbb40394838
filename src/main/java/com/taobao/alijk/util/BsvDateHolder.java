/*
 * Plain holder for one date TextView, set and read by its users.
 */
package com.taobao.alijk.util;

import android.widget.TextView;

public class BsvDateHolder {
    public TextView date;
    public BsvDateHolder() {

    }

}
