/*
 * Renders a device row with the device logo and name from HealthTabDeviceData, reusing a
 * ViewHolder stored in the view's tag. Its lifecycle callbacks do nothing beyond debug logging.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.alijk.business.out.HealthTabDeviceData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.diandian.util.TaoLog;

public class HealthTabDeviceProvider implements IViewProvider, LifeCycleListener {

    private static final String TAG = "HealthTabDeviceProvider";

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        // Data must be a HealthTabDeviceData; a null item still inflates the row but leaves it
        // unbound.
        HealthTabDeviceData deviceOutData = (HealthTabDeviceData) data;
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_health_tab_device_item, null, false);
            holder = new ViewHolder();
            holder.tabDeviceIv = (JKUrlImageView) convertView.findViewById(R.id.tab_device_iv);
            holder.tabDeviceTv = (TextView) convertView.findViewById(R.id.tab_device_tv);
            holder.tabDeviceIconFont = (IconFont) convertView.findViewById(R.id.tab_device_icon_font);
            convertView.setTag(holder);
        }else{
            // Recycled views carry the holder tagged at inflation, so view lookups happen once per
            // view.
            holder = (ViewHolder)convertView.getTag();
        }
        if (holder != null && data != null) {
            holder.tabDeviceIv.setImageUrl(deviceOutData.deviceLogo);
            holder.tabDeviceTv.setText(deviceOutData.deviceName);
        }
        return convertView;
    }

    /**
     * The lifecycle callbacks only log; the provider holds nothing to release.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {
        TaoLog.Logd(TAG, "onResume");
    }

    @Override
    public void onPause() {
        TaoLog.Logd(TAG, "onStop");
    }

    /**
     * Caches the three child views found at inflation.
     */
    private class ViewHolder {
        JKUrlImageView tabDeviceIv;
        TextView tabDeviceTv;
        IconFont tabDeviceIconFont;
    }
}
