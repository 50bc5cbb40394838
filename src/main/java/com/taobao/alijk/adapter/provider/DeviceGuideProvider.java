/*
 * Binds a full-width guide banner image and opens the device type list for the banner's category
 * when it is tapped. When a row is first inflated the image is sized to the screen width and a
 * fixed aspect ratio. Each bind tags the clickable area with the current item, which onClick reads
 * back.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taobao.selvodor.business.out.DeviceGuideData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;
import com.taobao.mobile.dipei.util.Constants;

public class DeviceGuideProvider implements IViewProvider, View.OnClickListener {
    /**
     * Set on every bind and used by onClick to start the next screen.
     */
    private Context mContext;
    private class ViewHolder {
        public RelativeLayout deviceGuideRl;
        public JKUrlImageView logoImageView;
    }

    /**
     * The image height is the screen width divided by this ratio; a width of 1080 gives (int)(1080
     * / 2.7777777F) = 388.
     */
    private static final float ASPECT_RATIO = 2.7777777F;

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object item, int position) {

        DeviceGuideData data = (DeviceGuideData)item;
        mContext = context;
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_ic_device_guide_layout, null, false);
            holder = new ViewHolder();
            holder.deviceGuideRl = (RelativeLayout) convertView.findViewById(R.id.device_guide);
            holder.deviceGuideRl.setOnClickListener(this);
            holder.logoImageView = (JKUrlImageView) convertView.findViewById(R.id.device_photo);
            // Sizing is done once per inflated row; reused rows keep the layout params set here.
            ViewGroup.LayoutParams params = holder.logoImageView.getLayoutParams();
            params.width = Constants.screen_width;
            params.height = (int)(Constants.screen_width / ASPECT_RATIO);
            holder.logoImageView.setLayoutParams(params);
            convertView.setTag(R.id.tag_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
        }
        if(holder != null) {
            // The tag is set even when the item is null, so a reused banner drops the old category
            // and a tap then returns early.
            holder.deviceGuideRl.setTag(R.id.tag_data, data);
        }
        if(holder != null && data != null) {
            // A null item leaves the previous image on a reused banner, while clicks are already
            // cleared above.
            holder.logoImageView.setImageUrl(data.photoUrl);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.device_guide){
            DeviceGuideData data = (DeviceGuideData)view.getTag(R.id.tag_data);
            if (data == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // Only the category type is passed, unlike the category tile, which also passes a
            // name.
            bundle.putString("categoryType", data.categoryType);
            ActivityJumpUtil.getInstance().switchPanel(mContext, "com.taobao.alijk.activity.DeviceTypeListActivity", bundle );
        }
    }
}
