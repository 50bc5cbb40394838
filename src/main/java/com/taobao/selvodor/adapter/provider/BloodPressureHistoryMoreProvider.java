/*
 * Supplies the list row for a blood pressure history "more" entry: it inflates one fixed layout
 * and never reads the model or the position.
 */
package com.taobao.selvodor.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * 血压查询更多
 */
public class BloodPressureHistoryMoreProvider implements IViewProvider {
    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object modelObject, int position) {
        // A recycled row is returned as is, because the layout holds no item data that would need
        // rebinding.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_ic_blood_pressure_history_item_more, null);
        }
        return convertView;
    }
}
