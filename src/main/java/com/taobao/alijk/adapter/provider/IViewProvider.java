package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds or rebinds the row view of one item in a provider list.
 */
public interface IViewProvider {
    View getItemView(Context context, View convertView, LayoutInflater inflater, Object item, int position);
}
