/*
 * Feeds a list of bound devices into an Android list view, in one of two modes picked by the type
 * passed to setData. In mode 0, each row shows a manage button. Clicking it copies the row's
 * fields into a DeviceBasicInfo and hands that to IcUtils.jumpToBelongUnbindActivity. In mode 1,
 * the button is hidden, and a check icon marks only the row whose deviceId equals the id given to
 * setCurrentDeviceId. Rows reuse views through a ViewHolder kept in the view's tag, and neither
 * setter calls notifyDataSetChanged, so the caller must do so after changing data, mode or current
 * id.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.selvodor.business.out.DeviceBindDetailInfo;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.util.IcUtils;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.List;

public class DeviceBindListAdapter extends BaseAdapter {
    private Context mContext;
    private List<DeviceBindDetailInfo> mDataLst;
    /**
     * Row mode. Only 1 and 0 are handled in getView. Any other value shows the button and hides
     * the icon at inflation, but binds no click handler and no mark.
     */
    private int                        mType;
    /**
     * Compared with each row's deviceId in mode 1. While it is null, no row gets the mark.
     */
    private String                     mCurrentDeviceId;

    public DeviceBindListAdapter(Context con){
        mContext = con;
    }

    public void setData(List<DeviceBindDetailInfo> dataLst, int type) {
        this.mDataLst = dataLst;
        this.mType = type;
    }

    public void setCurrentDeviceId(String id) {
        this.mCurrentDeviceId = id;
    }

    @Override
    public int getCount() {
        return mDataLst == null ? 0 : mDataLst.size();
    }

    @Override
    public DeviceBindDetailInfo getItem(int position) {
        // Returns null only when no list was set. Any other position goes straight to List.get.
        return mDataLst == null ? null : mDataLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a fresh row. A recycled row already carries
        // its holder and the visibility set for its mode.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.device_bind_detail_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.device_name);
            holder.code = (TextView) convertView.findViewById(R.id.device_code);
            holder.img = (JKUrlImageView) convertView.findViewById(R.id.device_icon);
            holder.btn = (TextView) convertView.findViewById(R.id.device_manage_btn);
            holder.iconFont = (IconFont)convertView.findViewById(R.id.device_icon_font);
            // type 1: selection list, type 0: manage list
            if (mType == 1) {
                holder.btn.setVisibility(View.GONE);
                holder.iconFont.setVisibility(View.VISIBLE);
            } else {
                holder.btn.setVisibility(View.VISIBLE);
                holder.iconFont.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceBindDetailInfo data = getItem(position);
        if (data != null) {
            holder.name.setText(data.deviceName);
            // Shows the MAC address when present. When macAddress is null or empty, it falls back
            // to deviceCode.
            holder.code.setText(TextUtils.isEmpty(data.macAddress) ? data.deviceCode : data.macAddress);
            holder.img.setImageUrl(data.deviceLogo);
            if (mType == 0) {
                // A new listener is set on every bind, so a recycled button points at the current
                // position. The item is read again from that position at click time.
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceBasicInfo info = new DeviceBasicInfo();
                        DeviceBindDetailInfo item = getItem(position);
                        info.wifiName = item.deviceAlias;
                        info.deviceId = item.deviceId;
                        info.deviceName = item.deviceName;
                        info.deviceModel = item.deviceModel;
                        info.deviceLogo = item.deviceLogo;
                        info.categoryType = item.categoryType;
                        info.linkType = item.linkType;
                        info.deviceType = item.deviceType;
                        info.macAddress = item.macAddress;
                        // Only these fields are copied, and the device alias goes into
                        // DeviceBasicInfo's wifiName.
                        IcUtils.jumpToBelongUnbindActivity(mContext, info);
                    }
                });
            } else if (mType == 1) {
                // Checked on each bind because a recycled row may have shown the mark for a
                // different device.
                if (mCurrentDeviceId != null && mCurrentDeviceId.equals(data.deviceId)) {
                    holder.iconFont.setVisibility(View.VISIBLE);
                    holder.iconFont.setTextColor(mContext.getResources().getColor(R.color.selvodor_search_no_bind));
                    holder.iconFont.setText(R.string.selvodor_iconfont_select);
                } else {
                    holder.iconFont.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    private static class ViewHolder{
        public TextView name;
        public TextView code;
        public IconFont iconFont;
        public JKUrlImageView img;
        public TextView btn;
    }

}
