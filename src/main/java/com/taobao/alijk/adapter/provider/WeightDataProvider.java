/*
 * Builds and binds one list row for a weight scale: the device logo and name, the latest weight
 * with a BMI label coloured by category, and the minimum, maximum and average from the data's
 * measureContent. getItemView inflates the row once and caches its child views in a ViewHolder
 * stored as the row's tag. setValue then writes the values on every bind, and setLastValue and
 * setMeasureValue replace unusable numbers with a placeholder. The provider itself is the click
 * listener: onClick reads the WeightData kept in the clicked view's tag and navigates using the
 * context from the most recent bind.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DeviceMeasureData;
import com.taobao.selvodor.business.out.WeightData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.IcUtils;
import com.taobao.alijk.view.widget.JKUrlImageView;

public class WeightDataProvider implements IViewProvider, View.OnClickListener {

    /**
     * Overwritten on every getItemView call and read by setValue and onClick, so a click always
     * uses the context of the last row bound.
     */
    private Context mContext;

    /**
     * A given convertView is reused, so views and listeners are set up only on first inflation,
     * while values and click tags are rewritten on every call. Null data leaves the row showing
     * whatever it held before.
     */
    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {

        WeightData bodyWeightData = (WeightData) data;

        mContext = context;

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_ic_diabetes_data_layout, null, false);

            /**
             * 初始化holder
             */
            holder = new ViewHolder();
            // initViewHolder also stores the holder as the view's tag, which the else branch below
            // depends on when the row is recycled.
            initViewHolder(convertView, holder, bodyWeightData);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null && bodyWeightData != null) {

            setValue(holder, bodyWeightData);

            // onClick reads these tags, so they are refreshed on each bind; otherwise a recycled
            // row would navigate for the item it showed previously.
            holder.dataRl.setTag(bodyWeightData);
            holder.deviceTitleRl.setTag(bodyWeightData);

        }

        return convertView;
    }

    /**
     * 初始化ViewHolder相关
     */
    private void initViewHolder(View convertView, ViewHolder holder, final WeightData itemData) {

        // 设备相关
        holder.deviceLogoIv = (JKUrlImageView) convertView.findViewById(R.id.device_photo);
        holder.deviceLogoIv.setFastCircleViewFeature();
        holder.deviceNameTv = (TextView) convertView.findViewById(R.id.device_name);

        // 最新一次测量相关数据
        holder.lastDataTv = (TextView) convertView.findViewById(R.id.last_data_value);

        // The unit label is set once at inflation and is never rebound.
        String unit = "kg";
        holder.lastDataDescTv = (TextView) convertView.findViewById(R.id.last_data_desc);
        holder.lastDataUnitTv = (TextView) convertView.findViewById(R.id.last_data_unit);
        holder.lastDataUnitTv.setText(unit);

        // 水印
        holder.waterMarkIv = (ImageView) convertView.findViewById(R.id.water_mark);
        holder.waterMarkIv.setImageResource(R.drawable.selvodor_weight_watermark);

        // 最近七天测量结果
        TextView dataDescTv = (TextView) convertView.findViewById(R.id.data_desc);
        dataDescTv.setText(R.string.selvodor_ic_7_days_measure_trend);

        // 近7天结果信息
        holder.minDataTv = (TextView) convertView.findViewById(R.id.min_data_value);
        holder.maxDataTv = (TextView) convertView.findViewById(R.id.max_data_value);
        holder.avgDataTv = (TextView) convertView.findViewById(R.id.avg_data_value);

        holder.deviceTitleRl = (RelativeLayout) convertView.findViewById(R.id.device_title);

        holder.lastDataBackGroundRl = (RelativeLayout) convertView.findViewById(R.id.background_layout);

        // 导航
        holder.deviceTitleRl.setOnClickListener(this);

        // 近期数据
        holder.dataDetailLl = (LinearLayout) convertView.findViewById(R.id.data_detail);
        holder.dataDetailLl.setOnClickListener(this);

        holder.dataRl = (RelativeLayout) convertView.findViewById(R.id.device_data);
        holder.dataRl.setOnClickListener(this);

        // Without this tag a recycled view would yield a null holder, and the null check in
        // getItemView would skip all binding.
        convertView.setTag(holder);
    }

    /**
     * 设置View的值
     */
    private void setValue(ViewHolder holder, WeightData data) {
        // 设备相关
        holder.deviceLogoIv.setImageUrl(data.deviceLogo);
        holder.deviceNameTv.setText(data.deviceName);

        // The label is "BMI ", the value and a space, followed by a category string chosen below;
        // for example bmiValue 22.5 with measureType 0 gives "BMI 22.5 " plus the text of
        // selvodor_weight_normal.
        String bmiDesc = "BMI " + data.bmiValue + " ";

        // measureType picks the background, text colour and category text together: -1 is blue
        // with selvodor_weight_thin, 1 is yellow with selvodor_weight_fat, 2 and 3 are red with
        // the too_fat or severe_obesity text, and 0 is green with normal. Any other value uses the
        // green style with the unknown text.
        if (data.measureType == -1) {
            holder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_temp_bg_blue_f5fcff);
            holder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_blue_1eade5));
            holder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_blue_1eade5));
            bmiDesc = bmiDesc + mContext.getString(R.string.selvodor_weight_thin);
        }else if(data.measureType == 1){
            holder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_temp_bg_yellow_fffbf4);
            holder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_yellow_f5a000));
            holder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_yellow_f5a000));
            bmiDesc = bmiDesc + mContext.getString(R.string.selvodor_weight_fat);
        }else if(data.measureType == 2 || data.measureType == 3){
            holder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_bg_red_fff3f5);
            holder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_red_f3304b));
            holder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_red_f3304b));
            if(data.measureType == 2){
                bmiDesc = bmiDesc + mContext.getString(R.string.selvodor_weight_too_fat);
            }else{
                bmiDesc = bmiDesc + mContext.getString(R.string.selvodor_weight_severe_obesity);
            }
        }else if(data.measureType == 0){
            holder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_bg_green_f0fcfa);
            holder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            holder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            bmiDesc = bmiDesc + mContext.getString(R.string.selvodor_weight_normal);
        }else{
            holder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_bg_green_f0fcfa);
            holder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            holder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            bmiDesc = bmiDesc + mContext.getString(R.string.selvodor_ic_unknown_desc);
        }

        holder.lastDataDescTv.setText(bmiDesc);

        // Must run after the label is written, because for an invalid latest value it overwrites
        // both the label text and its colour.
        setLastValue(holder, data);

        // 设置最大、最小、平均值
        DeviceMeasureData measureContent = data.measureContent;
        // min, max and avg are written from measureContent when it exists; otherwise those three
        // views show the invalid placeholder.
        if (measureContent != null) {

            setMeasureValue(holder.minDataTv, measureContent.minValue);
            setMeasureValue(holder.maxDataTv, measureContent.maxValue);
            setMeasureValue(holder.avgDataTv, measureContent.avgValue);
        } else {
            holder.minDataTv.setText(R.string.selvodor_ic_invalid_value_icon);
            holder.maxDataTv.setText(R.string.selvodor_ic_invalid_value_icon);
            holder.avgDataTv.setText(R.string.selvodor_ic_invalid_value_icon);
        }
    }

    /**
     * 设置最新一次测量结果
     */
    private void setLastValue(ViewHolder holder, WeightData data) {
        // A valid value is shown in its plain string form, e.g. 65.5 becomes "65.5". Otherwise the
        // label loses its BMI category and reverts to the unknown text in the normal colour.
        if (IcUtils.isValidData(data.measureValue)) {
            holder.lastDataTv.setText("" + data.measureValue);
        } else {
            holder.lastDataTv.setText(R.string.selvodor_ic_invalid_value_icon);
            holder.lastDataDescTv.setText(R.string.selvodor_ic_unknown_desc);
            holder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
        }
    }

    /**
     * 设置测量结果
     */
    private void setMeasureValue(TextView view, float value) {
        // Uses the same validity check as the latest value, applied separately to each of the min,
        // max and average numbers.
        if (IcUtils.isValidData(value)) {
            view.setText("" + value);
        } else {
            view.setText(R.string.selvodor_ic_invalid_value_icon);
        }
    }

    /**
     * The clicked view's tag holds the WeightData last bound to its row. Both cases log a click
     * with the same page name and device type before navigating.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.device_title:
                UTHelper.ctrlClicked("Page_Selvodor_SmartHealth", "SmartHealth_DeviceMng_Button", new String[] { "deviceType=体脂体重秤" });
                WeightData itemData=(WeightData) v.getTag();
                IcUtils.jumpToBelongUnbindActivity(mContext, itemData);
                break;

            case R.id.device_data:
                UTHelper.ctrlClicked("Page_Selvodor_SmartHealth", "SmartHealth_DevicePanel_Button", new String[] { "deviceType=体脂体重秤" });
                WeightData itemData2=(WeightData) v.getTag();
                IcUtils.jumpToPannelActivity(mContext, itemData2);
                break;
        }

    }

    /**
     * Caches the looked-up child views so that recycled rows skip findViewById. dataRl and
     * deviceTitleRl also carry the bound WeightData as their tags.
     */
    private class ViewHolder {

        // 设备相关
        public JKUrlImageView deviceLogoIv;
        public TextView deviceNameTv;

        // 最新一次
        public TextView lastDataTv;
        public TextView lastDataDescTv;
        public TextView lastDataUnitTv;

        // 七天数据
        public TextView minDataTv;
        public TextView maxDataTv;
        public TextView avgDataTv;

        public LinearLayout dataDetailLl;

        public RelativeLayout deviceTitleRl;
        public RelativeLayout dataRl;
        public RelativeLayout lastDataBackGroundRl;

        public ImageView waterMarkIv;
    }

}
