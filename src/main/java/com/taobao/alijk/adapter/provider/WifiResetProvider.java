/*
 * Shows a device's Wi‑Fi name in a list row with a trailing icon, and opens the device detail
 * screen in Wi‑Fi reset mode when either one is tapped. getItemView stores the row's
 * DeviceBasicInfo as the tag of both views. onClick reads it back and fills a Bundle with the
 * model, name, logo and category plus wifiReset=true, then switches to DeviceDetailActivity by
 * class name.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

public class WifiResetProvider implements IViewProvider, View.OnClickListener {

    /**
     * Overwritten on each bind, so onClick uses the context from the latest getItemView call.
     */
    private Context mContext;

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {

        DeviceBasicInfo dataBasicInfo = (DeviceBasicInfo) data;

        mContext = context;

        WifiResetProvider.ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_ic_wifi_reset_item, null, false);
            /**
             * 初始化holder
             */
            holder = new WifiResetProvider.ViewHolder();
            holder.wifiSsidTv = (TextView) convertView.findViewById(R.id.pop_name);
            holder.moreIf = (IconFont) convertView.findViewById(R.id.pop_unit);
            // Listeners are attached once at inflation, and this provider handles both ids in the
            // same case.
            holder.wifiSsidTv.setOnClickListener(this);
            holder.moreIf.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (WifiResetProvider.ViewHolder) convertView.getTag();
        }

        if (holder != null && dataBasicInfo != null) {
            holder.wifiSsidTv.setText(dataBasicInfo.wifiName);
            // Tags are rewritten on every bind so a recycled row opens the device it now shows;
            // with null data they keep the previous device.
            holder.wifiSsidTv.setTag(dataBasicInfo);
            holder.moreIf.setTag(dataBasicInfo);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.pop_name:
            case R.id.pop_unit:
                Bundle bundle = new Bundle();
                DeviceBasicInfo deviceBasicInfo = (DeviceBasicInfo) v.getTag();
                bundle.putString("deviceModel", deviceBasicInfo.deviceModel);
                bundle.putString("deviceName", deviceBasicInfo.deviceName);
                // The device logo is passed under the key deviceImage, unlike the other keys,
                // which match their field names.
                bundle.putString("deviceImage", deviceBasicInfo.deviceLogo);
                bundle.putString("categoryType", deviceBasicInfo.categoryType);
                bundle.putBoolean("wifiReset", true);
                ActivityJumpUtil.getInstance().switchPanel(mContext,
                        "com.taobao.alijk.activity.DeviceDetailActivity", bundle);
                break;

            default:
                break;
        }

    }

    private class ViewHolder {
        public TextView wifiSsidTv;
        public IconFont moreIf;
    }
}
