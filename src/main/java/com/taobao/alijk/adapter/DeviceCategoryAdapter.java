/*
 * Shows device categories as rows with a name and a logo loaded by URL, reusing row views through
 * a ViewHolder stored in each view's tag. setData swaps in the given list (null is ignored)
 * without redrawing, so callers follow it with notifyDataSetChanged.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DeviceCategoryOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.ArrayList;
import java.util.List;

public class DeviceCategoryAdapter extends BaseAdapter {
    /**
     * Scratch slot overwritten by every getView call. It holds whichever row was bound last and
     * carries no state between calls.
     */
    private ViewHolder holder;
    private List<DeviceCategoryOutData> data = new ArrayList<>();
    private Context mContext;

    public DeviceCategoryAdapter(Context con){
        mContext = con;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.device_category_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.device_category_tv);
            holder.picView = (JKUrlImageView) convertView.findViewById(R.id.device_category_iv);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        DeviceCategoryOutData data = getItem(position);
        if (data != null) {
            holder.title.setText(data.categoryName);
            holder.picView.setImageUrl(data.categoryLogo);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public JKUrlImageView picView;
        /**
         * Never assigned in getView, so it stays null.
         */
        public View dividerView;

    }

    public void setData(List<DeviceCategoryOutData> s) {
        if(s!=null){
            // The caller's list is kept by reference, so clear() below empties that same list.
            this.data = s;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DeviceCategoryOutData getItem(int position) {
        // An out-of-range position gives null, which getView treats as nothing to bind.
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
