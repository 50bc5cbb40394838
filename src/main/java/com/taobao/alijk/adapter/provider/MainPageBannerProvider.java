/*
 * Shows one banner item as a screen-wide image and opens the banner's bannerLinkUrl through
 * Util.openSelvodor when the image is tapped. The ViewHolder is kept under the R.id.tag_holder key
 * because the row's plain tag holds the IcMainPageBanner. The image's own tag is refreshed on
 * every bind, so onClick reads the current item.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.selvodor.business.out.IcMainPageBanner;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.mobile.dipei.util.Constants;

public class MainPageBannerProvider implements IViewProvider,View.OnClickListener {

    private Context mContext;

    /**
     * Width divided by height; for a 1080-pixel screen width the height is 1080 / 3.2051282 ≈
     * 336.96, which the int cast truncates to 336.
     */
    private static final float ASPECT_RATIO = 3.2051282f;



    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {

        IcMainPageBanner information = (IcMainPageBanner) data;

        mContext = context;
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_ic_device_guide_layout, null, false);

            viewHolder = new ViewHolder();
            viewHolder.logoImageView = (JKUrlImageView) convertView.findViewById(R.id.device_photo);
            viewHolder.logoImageView.setTag(information);
            ViewGroup.LayoutParams layoutParams = viewHolder.logoImageView.getLayoutParams();
            layoutParams.width = Constants.screen_width;
            layoutParams.height = (int)((float)Constants.screen_width/ASPECT_RATIO);
            viewHolder.logoImageView.setLayoutParams(layoutParams);
            viewHolder.logoImageView.setOnClickListener(this);
            convertView.setTag(information);
            convertView.setTag(R.id.tag_holder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_holder);
        }
        if (viewHolder != null && information!= null) {

            // Rewritten on each bind because a recycled row would otherwise carry the banner it
            // was first created for.
            viewHolder.logoImageView.setTag(information);
            viewHolder.logoImageView.setImageUrl(information.bannerPicUrl);
        }
        return convertView;
    }

        @Override
    public void onClick(View view) {
        if (view.getId() == R.id.device_photo) {
            IcMainPageBanner mIcMainPageBanner = (IcMainPageBanner)view.getTag();

            // A null tag opens nothing.
            if(mIcMainPageBanner!=null) {
                Util.openSelvodor(mContext, mIcMainPageBanner.bannerLinkUrl,false);
            }
        }
    }



    private class ViewHolder {
        public JKUrlImageView logoImageView;
    }

}
