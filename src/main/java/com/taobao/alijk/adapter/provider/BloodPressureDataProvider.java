/*
 * Binds one blood pressure device card in a list: device logo and name, the latest
 * systolic/diastolic reading in mmHg, and a coloured status panel. getItemView inflates or reuses
 * the row, then setValue fills the text and setChildTemp picks colours and the status label from
 * measureType. getItemView also stores the context and tags both clickable areas with the item, so
 * onClick can open the device-management or device-panel screen for the row that was tapped.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.business.out.BloodPressureData;
import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.IcUtils;
import com.taobao.alijk.view.widget.JKUrlImageView;

public class BloodPressureDataProvider implements IViewProvider, View.OnClickListener {
    public static final String TAG = "ic_BloodPressureDataProvider";
    /**
     * Replaced on every getItemView call and read by setChildTemp and onClick, so a bind must
     * happen before any click.
     */
    private Context mContext;
    /**
     * Caches the card's child views on the row view's tag, so findViewById runs only when the row
     * is first inflated.
     */
    private class ViewHolder {
        public JKUrlImageView deviceLogoIv;
        public TextView deviceNameTv;
        public TextView lastDataTv;
        public TextView lastDataDescTv;
        public TextView lastDataUnitTv;
        public ImageView waterMarkIv;
        public RelativeLayout deviceTitleRl;
        public RelativeLayout dataRl;
        public RelativeLayout lastDataBackGroundRl;
    }

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object item, int position) {

        // The adapter must pass a BloodPressureData here, or the cast throws ClassCastException; a
        // null item is allowed and leaves the row unbound.
        BloodPressureData data = (BloodPressureData)item;
        mContext = context;
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_ic_temp_data_layout, null, false);
            holder = new ViewHolder();
            // The unit text, watermark and click listeners never change between items, so they are
            // set up only here and survive reuse.
            initViewHolder(convertView, holder, data);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null && data != null) {
            setValue(holder, data);

            // Both clickable areas carry the current item, so a recycled row always opens the
            // device it is showing now.
            holder.dataRl.setTag(data);
            holder.deviceTitleRl.setTag(data);
        }

        return convertView;
    }

    /**
     * Looks up the card's views, sets the fixed content and this provider as click listener, then
     * stores the holder on the row for later reuse.
     */
    private void initViewHolder(View convertView, ViewHolder holder, BloodPressureData data){
        holder.deviceLogoIv = (JKUrlImageView) convertView.findViewById(R.id.device_photo);
        holder.deviceLogoIv.setFastCircleViewFeature();
        holder.deviceNameTv = (TextView) convertView.findViewById(R.id.device_name);
        holder.lastDataTv = (TextView) convertView.findViewById(R.id.last_data_value);
        holder.lastDataDescTv = (TextView) convertView.findViewById(R.id.last_data_desc);
        holder.lastDataUnitTv = (TextView) convertView.findViewById(R.id.last_data_unit);
        holder.lastDataUnitTv.setText("mmHg");
        holder.waterMarkIv = (ImageView) convertView.findViewById(R.id.water_mark);
        holder.waterMarkIv.setImageResource(R.drawable.selvodor_blood_pressure_watermark);
        holder.deviceTitleRl = (RelativeLayout) convertView.findViewById(R.id.device_title);
        holder.lastDataBackGroundRl = (RelativeLayout) convertView.findViewById(R.id.background_layout);
        holder.deviceTitleRl.setOnClickListener(this);
        holder.dataRl = (RelativeLayout) convertView.findViewById(R.id.device_data);
        holder.dataRl.setOnClickListener(this);
        convertView.setTag(holder);
    }

    /**
     * When the systolic value is valid it shows "systolic/diastolic", for example 120 and 80 give
     * "120/80"; otherwise it shows a placeholder text with an unknown description.
     */
    private void setValue(ViewHolder holder, BloodPressureData data){

        holder.deviceLogoIv.setImageUrl(data.deviceLogo);

        holder.deviceNameTv.setText(data.deviceName);

        if(IcUtils.isValidData(data.systolicPressure)){
            holder.lastDataTv.setText(data.systolicPressure + "/" + data.diastolicPressure);
        }else{
            holder.lastDataTv.setText(R.string.selvodor_ic_invalid_blood_pressure_value_icon);
            holder.lastDataDescTv.setText(R.string.selvodor_ic_unknown_desc);
        }

        // Must run after the text is set, because for measureType 1 it replaces the unknown
        // description chosen above.
        setChildTemp(holder, data);
    }

    /**
     * Each branch sets the background and both text colours, so a reused row keeps none of the
     * previous item's styling.
     */
    private void setChildTemp(ViewHolder holder, BloodPressureData data){

        // An invalid reading also gets the green style; its description is replaced only when
        // measureType is 1, so an invalid reading of type 3 keeps the unknown description.
        if (data.measureType == 1 || !IcUtils.isValidData(data.systolicPressure)){
            holder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_bg_green_f0fcfa);
            holder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            holder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            if(data.measureType == 1) {
                holder.lastDataDescTv.setText(R.string.selvodor_ic_diabetes_normal);
            }
        } else if(data.measureType == 2){
            holder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_bg_red_fff3f5);
            holder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_red_f3304b));
            holder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_red_f3304b));
            holder.lastDataDescTv.setText(R.string.selvodor_ic_diabetes_high);
        } else {
            holder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_temp_bg_blue_f5fcff);
            holder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_blue_1eade5));
            holder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_blue_1eade5));
            holder.lastDataDescTv.setText(R.string.selvodor_ic_diabetes_low);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the item stored by getItemView; the header area opens the device-management
        // screen and the data area opens the device panel, each after logging a click event.
        int id = view.getId();
        DeviceBasicInfo data = (DeviceBasicInfo)view.getTag();
        if (id == R.id.device_title){
            UTHelper.ctrlClicked("Page_Selvodor_SmartHealth", "SmartHealth_DeviceMng_Button",
                    new String[]{"deviceType=" + "血压计"});
            IcUtils.jumpToBelongUnbindActivity(mContext, data);
        } else if (id == R.id.device_data){
            UTHelper.ctrlClicked("Page_Selvodor_SmartHealth", "SmartHealth_DevicePanel_Button",
                    new String[]{"deviceType=" + "血压计"});
            IcUtils.jumpToPannelActivity(mContext, data);
        }
    }
}
