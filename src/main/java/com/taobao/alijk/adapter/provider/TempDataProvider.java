/*
 * Builds or recycles one list row for a thermometer item. getItemView inflates the layout once and
 * caches its views in a ViewHolder stored as the row's tag, then setValue writes the logo, the
 * name and the latest reading with its message. The reading's colors are then picked by
 * deviceType: "04" goes to setChildTemp, which grades by measureType and validity, and any other
 * type goes to setPrePragnantTemp with fixed colors. The title and data areas are tagged with the
 * current TempData, so onClick can log an analytics event and open the matching screen with
 * mContext.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.business.out.TempData;
import com.taobao.selvodor.business.out.TempMeasureData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.IcUtils;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.List;

public class TempDataProvider implements IViewProvider,View.OnClickListener{

    public static final String TAG="ic_TempDataProvider";

    /**
     * Set on every getItemView call and read by the color setters and by onClick, so those rely on
     * a prior bind.
     */
    private Context mContext;

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        TempData tempData = (TempData) data;
        mContext = context;
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.selvodor_ic_temp_data_layout,null,false);
            viewHolder = new ViewHolder();
            initViewHolder(convertView,viewHolder,tempData);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The tags are rewritten on each bind, so a recycled row's click handlers see the current
        // item rather than the one the row was created for.
        if(viewHolder!=null && tempData!=null) {
            setValue(viewHolder,tempData);
            viewHolder.dataRl.setTag(tempData);
            viewHolder.deviceTitleRl.setTag(tempData);
        }
        return convertView;
    }

    private void initViewHolder(View convertView, ViewHolder viewHolder, TempData data){
        viewHolder.deviceLogoIv = (JKUrlImageView)convertView.findViewById(R.id.device_photo);
        viewHolder.deviceLogoIv.setFastCircleViewFeature();
        viewHolder.deviceNameTv = (TextView)convertView.findViewById(R.id.device_name);
        viewHolder.lastDataTv = (TextView)convertView.findViewById(R.id.last_data_value);
        viewHolder.lastDataDescTv = (TextView)convertView.findViewById(R.id.last_data_desc);

        viewHolder.deviceTitleRl = (RelativeLayout)convertView.findViewById(R.id.device_title);
        viewHolder.lastDataBackGroundRl = (RelativeLayout)convertView.findViewById(R.id.background_layout);
        viewHolder.deviceTitleRl.setOnClickListener(this);

        viewHolder.dataRl = (RelativeLayout) convertView.findViewById(R.id.device_data);
        viewHolder.dataRl.setOnClickListener(this);

        convertView.setTag(viewHolder);
    }

    private void setValue(ViewHolder viewHolder, TempData data){

        viewHolder.deviceLogoIv.setImageUrl(data.deviceLogo);
        viewHolder.deviceNameTv.setText(data.deviceName);
        // An invalid value shows the placeholder and the unknown description; measureMsg is shown
        // only for a valid value.
        if(IcUtils.isValidData(data.measureValue)) {
            viewHolder.lastDataTv.setText(data.measureValue + "");
            viewHolder.lastDataDescTv.setText(data.measureMsg);
        }else {
            viewHolder.lastDataTv.setText(R.string.selvodor_ic_invalid_value_icon);
            viewHolder.lastDataDescTv.setText(R.string.selvodor_ic_unknown_desc);
            viewHolder.lastDataDescTv.setTextColor(R.color.selvodor_ui_color_gray_666666);
        }


        // The color setters run after the text above is written and set the description's text
        // color again, so their choice is what the row shows.
        List<TempMeasureData> measureContent = data.measureContent;
        // device type "04" is the child thermometer
        if("04".equals(data.deviceType) ){
            setChildTemp(viewHolder, data, measureContent);
        }else{
            setPrePragnantTemp(viewHolder, data, measureContent);
        }

    }

    private void setChildTemp(ViewHolder viewHolder, TempData data, List<TempMeasureData> measureContent){
        // Measure type 1 or an invalid value gives green, 3 gives red, 2 gives yellow, and any
        // other type, e.g. 0, gives blue. Each case sets the background and both text colors, so
        // nothing from a recycled row survives.
        if(data.measureType == 1 || !IcUtils.isValidData(data.measureValue)){
            viewHolder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_bg_green_f0fcfa);
            viewHolder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            viewHolder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
        }else{
            if(data.measureType == 3) {
                viewHolder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_bg_red_fff3f5);
                viewHolder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_red_f3304b));
                viewHolder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_red_f3304b));
            }else if(data.measureType == 2){
                viewHolder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_temp_bg_yellow_fffbf4);
                viewHolder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_yellow_f5a000));
                viewHolder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_yellow_f5a000));
            }else{
                viewHolder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_temp_bg_blue_f5fcff);
                viewHolder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_blue_1eade5));
                viewHolder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_blue_1eade5));
            }
        }



    }

    /**
     * Ignores measureType and the reading's validity: every row of a non-"04" type gets the green
     * background and value color with a gray description.
     */
    private void setPrePragnantTemp(ViewHolder viewHolder, TempData data, List<TempMeasureData> measureContent){
        viewHolder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_bg_green_f0fcfa);
        viewHolder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
        viewHolder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_gray_666666));

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.device_title){
            // The tag is the TempData that getItemView set for this row.
            TempData tempData = (TempData)view.getTag();
            UTHelper.ctrlClicked("Page_Selvodor_SmartHealth", "SmartHealth_DeviceMng_Button", new String[]{"deviceType=\u4f53\u6e29\u8ba1"});

            IcUtils.jumpToBelongUnbindActivity(mContext, tempData);
        }else if(viewId == R.id.device_data){
            UTHelper.ctrlClicked("Page_Selvodor_SmartHealth", "SmartHealth_DevicePanel_Button", new String[]{"deviceType=\u4f53\u6e29\u8ba1"});
            TempData tempData = (TempData)view.getTag();
            IcUtils.jumpToPannelActivity(mContext, tempData);
        }
    }

    /**
     * Child views are looked up once per inflated row.
     */
    private class ViewHolder{
        public JKUrlImageView deviceLogoIv;
        public TextView deviceNameTv;
        public RelativeLayout deviceTitleRl;

        public TextView lastDataTv;
        public TextView lastDataDescTv;
        public RelativeLayout lastDataBackGroundRl;

        public RelativeLayout dataRl;

    }
}
