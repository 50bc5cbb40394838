/*
 * Supplies the fixed add-device row of the health tab list, ignoring the data and position it is
 * given.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.taobao.selvodor.fd.intelligent.care.R;

public class HealthTabAddDeviceProvider implements IViewProvider {


    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        // A recycled view is returned unchanged because nothing in this layout is bound to data.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_health_tab_add_device_item, null, false);
        }
        return convertView;
    }
}
