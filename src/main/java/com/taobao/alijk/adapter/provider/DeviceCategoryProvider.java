/*
 * Binds a device category tile with a name and logo and opens the device type list for that
 * category when the tile is tapped. getItemView keeps the holder and the item under two separate
 * tag keys on the row. onClick reads the item back from the tag and passes its type and name in a
 * bundle.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DeviceCategoryOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

public class DeviceCategoryProvider implements IViewProvider, View.OnClickListener {
    private Context mContext;
    /**
     * Overwritten by every bind and every click, so it holds only the most recent item, not a
     * particular row's.
     */
    private DeviceCategoryOutData mData;

    private class ViewHolder {
        public TextView titleTv;
        public JKUrlImageView photoIv;
    }

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object item, int position) {
        mData = (DeviceCategoryOutData)item;
        mContext = context;
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_category_item, null, false);
            holder = new ViewHolder();
            // The whole tile is clickable, so the listener is set once on the root view when it is
            // inflated.
            convertView.setOnClickListener(this);
            holder.titleTv = (TextView) convertView.findViewById(R.id.device_category_tv);
            holder.photoIv = (JKUrlImageView) convertView.findViewById(R.id.device_category_iv);
            // Keyed tags let the same view hold both the holder and the bound item without one
            // replacing the other.
            convertView.setTag(R.id.tag_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
        }
        if (mData != null && holder != null) {
            holder.titleTv.setText(mData.categoryName);
            // An empty logo URL skips the image update, so a reused tile keeps the previous logo.
            if (!TextUtils.isEmpty(mData.categoryLogo)) {
                holder.photoIv.setImageUrl(mData.categoryLogo);
            }
            convertView.setTag(R.id.tag_data, mData);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // Reads the item from the clicked view's tag, so the tapped tile's category is used even
        // after other rows were bound.
        mData = (DeviceCategoryOutData) view.getTag(R.id.tag_data);
        UTHelper.ctrlClicked(null, "SmartHealth_Device_Button", new String[]{"deviceType=" + mData.categoryName});
        // For example, a category with type "x" and name "y" opens the list with categoryType "x"
        // and categoryName "y".
        bundle.putString("categoryType", mData.categoryType);
        bundle.putString("categoryName", mData.categoryName);
        ActivityJumpUtil.getInstance().switchPanel(mContext, "com.taobao.alijk.activity.DeviceTypeListActivity", bundle);
    }

}
