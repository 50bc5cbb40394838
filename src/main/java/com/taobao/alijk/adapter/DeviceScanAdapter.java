/*
 * Lists devices found by a scan, one row at a time as addData appends them. Each row shows a logo,
 * name, MAC address and a bound or unbound label. A device counts as unbound while its deviceId is
 * empty. notify(mac, deviceId) writes a deviceId into the first entry whose macAddress matches,
 * then redraws so that row's label changes. Rows reuse views through a ViewHolder kept in the
 * view's tag.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanAdapter extends BaseAdapter {

    /**
     * Scratch holder reassigned on each getView call.
     */
    private ViewHolder holder;
    private Context mContext;
    private List<SmartDeviceInfo> listData = new ArrayList<>();
    private Resources mResource;
    /**
     * Scratch value rewritten on each bind; only getView reads it.
     */
    private ColorStateList mColorState;

    public DeviceScanAdapter(Context con) {
        mContext = con;
        mResource = mContext.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.device_scan_item, null);
            holder = new ViewHolder();
            holder.deviceTitleTv = (TextView) convertView.findViewById(R.id.device_title_tv);
            holder.deviceSubTitleTv = (TextView) convertView.findViewById(R.id.device_subtitle_tv);
            holder.deviceIv = (JKUrlImageView) convertView.findViewById(R.id.device_iv);
            holder.deviceBindTv = (TextView) convertView.findViewById(R.id.device_bind_tv);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        SmartDeviceInfo data = getItem(position);
        if (data != null) {
            // An empty logo URL leaves the image view untouched.
            if (!TextUtils.isEmpty(data.deviceLogo)) {
                holder.deviceIv.setImageUrl(data.deviceLogo);
            }
            holder.deviceTitleTv.setText(data.deviceName);
            holder.deviceSubTitleTv.setText(data.macAddress);
            // A null or empty deviceId means not bound, so the row gets the no-bind color and
            // text. Any other value gets the gray bound label.
            if (TextUtils.isEmpty(data.deviceId)) {
                mColorState = mResource.getColorStateList(R.color.selvodor_search_no_bind);
                // If no color state list comes back, the text keeps its current color.
                if (mColorState != null) {
                    holder.deviceBindTv.setTextColor(mColorState);
                }
                holder.deviceBindTv.setText(R.string.selvodor_scan_device_no_bind);
            } else {
                mColorState = mResource.getColorStateList(R.color.fd_light_gray);
                if (mColorState != null) {
                    holder.deviceBindTv.setTextColor(mColorState);
                }
                holder.deviceBindTv.setText(R.string.selvodor_scan_device_is_bind);
            }
        }
        return convertView;
    }

    class ViewHolder {
        public TextView deviceTitleTv;
        public TextView deviceSubTitleTv;
        public JKUrlImageView deviceIv;
        public TextView deviceBindTv;
    }

    public void notify(String mac, String deviceId) {
        // An empty or null list, or a null mac, returns without redrawing.
        if (listData == null || listData.size() == 0 || mac == null) {
            return;
        }
        for (int i = 0; i < listData.size(); i++) {
            SmartDeviceInfo responseData = listData.get(i);
            if (mac.equals(responseData.macAddress)) {
                responseData.deviceId = deviceId;
                // Only the first entry with a matching MAC is updated. Later entries with the same
                // MAC keep their old deviceId.
                break;
            }
        }
        // Redraws even when no entry matched.
        notifyDataSetChanged();
    }

    public void addData(SmartDeviceInfo data) {
        listData.add(data);
        // Each add redraws at once, so scan results appear row by row as they arrive.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public SmartDeviceInfo getItem(int position) {
        return (listData != null && position < listData.size() && position >= 0) ? listData.get(position) : null;
    }

    @Override
    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    public void clear() {
        // Unlike addData, this does not redraw, so callers must call notifyDataSetChanged
        // afterwards.
        listData.clear();
    }

}
