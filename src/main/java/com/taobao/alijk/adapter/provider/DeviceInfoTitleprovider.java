/*
 * Shows a device name in a title row, inflating the row once and reusing it through its tag-stored
 * holder.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.selvodor.fd.intelligent.care.R;

public class DeviceInfoTitleprovider implements IViewProvider {
    private class ViewHolder {
        public TextView deviceNameTv;
    }

    @Override
    public View getItemView(Context context, View view, LayoutInflater layoutInflater, Object item, int i) {

        DeviceBasicInfo data = (DeviceBasicInfo) item;
        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.selvodor_ic_device_info_title_layout, null, false);
            holder = new ViewHolder();
            holder.deviceNameTv = (TextView) view.findViewById(R.id.device_name_desc);
            view.setTag(holder);
        } else {
            holder=(ViewHolder) view.getTag();
        }

        // A null item leaves a reused row showing the previous device name.
        if(holder != null && data != null) {
            holder.deviceNameTv.setText(data.deviceName);
        }
        return view;
    }
}
