/*
 * Shows device types as rows with the device name and a logo loaded by URL, reusing row views
 * through a ViewHolder in each view's tag. setData replaces the list only for a non-null argument
 * and does not redraw, so callers must call notifyDataSetChanged afterwards.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DeviceTypeOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter {
    /**
     * Scratch holder rewritten by every getView call.
     */
    private ViewHolder holder;
    private List<DeviceTypeOutData> data = new ArrayList<>();
    /**
     * Fetched again on each inflation, and used only inside getView.
     */
    private LayoutInflater inflater;
    private Context mContext;

    public DeviceTypeAdapter(Context con){
        mContext = con;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.device_type_item, null);
            holder = new ViewHolder();

            // This layout reuses the category item ids for its title and image.
            holder.title = (TextView) convertView.findViewById(R.id.device_category_tv);
            holder.picView= (JKUrlImageView)convertView.findViewById(R.id.device_category_iv);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        DeviceTypeOutData data = getItem(position);
        if (data != null) {
            holder.title.setText(data.deviceName);
            // An empty logo URL leaves the image view as it was.
            if(!TextUtils.isEmpty(data.deviceLogo)){
                holder.picView.setImageUrl(data.deviceLogo);
            }
        }

        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public JKUrlImageView picView;
    }

    public void setData(List<DeviceTypeOutData> s) {
        if (s != null) {
            // Held by reference, so clear() empties the caller's list.
            this.data = s;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DeviceTypeOutData getItem(int position) {
        return (data != null && position < data.size() && position >= 0) ? data.get(position) : null;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public void clear() {
        data.clear();
    }
}
