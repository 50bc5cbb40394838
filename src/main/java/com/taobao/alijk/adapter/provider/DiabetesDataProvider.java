/*
 * Builds or recycles one list row for a glucose-meter item. getItemView inflates the layout once,
 * caches its child views in a ViewHolder stored as the row's tag, and then setValue writes the
 * logo, the name, the latest reading and the min/max/avg summary. The latest reading's background,
 * text colors and description are chosen from measureType and from whether measureValue passes
 * IcUtils.isValidData. getItemView also tags the title and data areas with the current
 * DiabetesData, so onClick, which initViewHolder registers on them, can log an analytics event and
 * open the matching screen with mContext.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DeviceMeasureData;
import com.taobao.selvodor.business.out.DiabetesData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.IcUtils;
import com.taobao.alijk.view.widget.JKUrlImageView;

public class DiabetesDataProvider implements IViewProvider,View.OnClickListener{

    /**
     * Context from the most recent getItemView call; setValue resolves colors with it and onClick
     * passes it to the navigation helpers, so both depend on getItemView having run first.
     */
    private Context mContext;

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        DiabetesData diabetesData = (DiabetesData) data;

        mContext = context;
        ViewHolder viewHolder;
        // A recycled row already holds its ViewHolder as its tag, so only a fresh inflation runs
        // initViewHolder, which also registers the click listeners.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.selvodor_ic_diabetes_data_layout,null,false);
            viewHolder = new ViewHolder();
            initViewHolder(convertView,viewHolder,diabetesData);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The tags are rewritten on every bind because a recycled row would otherwise keep its
        // previous item, and onClick would then open the screen for that item.
        if(viewHolder!=null && diabetesData!=null) {
            setValue(viewHolder,diabetesData);
            viewHolder.dataRl.setTag(diabetesData);
            viewHolder.deviceTitleRl.setTag(diabetesData);
        }
        return convertView;
    }

    private void initViewHolder(View convertView, ViewHolder viewHolder, DiabetesData data){
        viewHolder.deviceLogoIv = (JKUrlImageView)convertView.findViewById(R.id.device_photo);
        viewHolder.deviceLogoIv.setFastCircleViewFeature();
        viewHolder.deviceNameTv = (TextView)convertView.findViewById(R.id.device_name);
        viewHolder.lastDataTv = (TextView)convertView.findViewById(R.id.last_data_value);
        viewHolder.lastDataDescTv = (TextView)convertView.findViewById(R.id.last_data_desc);

        viewHolder.minDataTv = (TextView)convertView.findViewById(R.id.min_data_value);
        viewHolder.maxDataTv = (TextView)convertView.findViewById(R.id.max_data_value);
        viewHolder.avgDataTv = (TextView)convertView.findViewById(R.id.avg_data_value);

        viewHolder.deviceTitleRl = (RelativeLayout)convertView.findViewById(R.id.device_title);
        viewHolder.lastDataBackGroundRl = (RelativeLayout)convertView.findViewById(R.id.background_layout);
        // Every click target shares this provider as its listener; onClick tells them apart by
        // view id.
        viewHolder.deviceTitleRl.setOnClickListener(this);

        viewHolder.dataDetailLl = (LinearLayout)convertView.findViewById(R.id.data_detail);
        viewHolder.dataDetailLl.setOnClickListener(this);
        viewHolder.dataRl = (RelativeLayout) convertView.findViewById(R.id.device_data);
        viewHolder.dataRl.setOnClickListener(this);
        convertView.setTag(viewHolder);
    }

    private void setValue(ViewHolder viewHolder, DiabetesData data){

        viewHolder.deviceLogoIv.setImageUrl(data.deviceLogo);
        viewHolder.deviceNameTv.setText(data.deviceName);


        // Red is written first on every bind, so a recycled row never keeps colors from a previous
        // item; the branches below only override it.
        viewHolder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_bg_red_fff3f5);
        viewHolder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_red_f3304b));
        viewHolder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_red_f3304b));

        // Measure type 1 or an invalid value gives green with the normal text. Measure type 0
        // gives blue with the low text. Any other type with a valid value, e.g. 2, keeps red and
        // gets the high text.
        if(data.measureType == 1 || !IcUtils.isValidData(data.measureValue)){
            viewHolder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_bg_green_f0fcfa);
            viewHolder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            viewHolder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            viewHolder.lastDataDescTv.setText(R.string.selvodor_ic_diabetes_normal);
        }else{
            if(data.measureType == 0){
                viewHolder.lastDataBackGroundRl.setBackgroundResource(R.drawable.selvodor_ic_last_value_temp_bg_blue_f5fcff);
                viewHolder.lastDataTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_blue_1eade5));
                viewHolder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_blue_1eade5));
                viewHolder.lastDataDescTv.setText(R.string.selvodor_ic_diabetes_low);
            }else{
                viewHolder.lastDataDescTv.setText(R.string.selvodor_ic_diabetes_high);
            }
        }

        // Runs after the color branch, so for an invalid value its placeholder and
        // unknown-description text replace the normal text written above.
        setLastValue(viewHolder, data);

        DeviceMeasureData measureData = data.measureContent;

        // The three summary fields are written from measureContent when it is present; otherwise
        // they show the invalid placeholder.
        if(measureData!=null) {

            setMeasureValue(viewHolder.minDataTv, measureData.minValue);

            setMeasureValue(viewHolder.maxDataTv, measureData.maxValue);

            setMeasureValue(viewHolder.avgDataTv, measureData.avgValue);
        } else {
            viewHolder.minDataTv.setText(R.string.selvodor_ic_invalid_value_icon);
            viewHolder.maxDataTv.setText(R.string.selvodor_ic_invalid_value_icon);
            viewHolder.avgDataTv.setText(R.string.selvodor_ic_invalid_value_icon);
        }

    }

    private void setLastValue(ViewHolder viewHolder, DiabetesData data){

        if(IcUtils.isValidData(data.measureValue))
            viewHolder.lastDataTv.setText(data.measureValue+"");
        else {
            viewHolder.lastDataTv.setText(R.string.selvodor_ic_invalid_value_icon);
            viewHolder.lastDataDescTv.setText(R.string.selvodor_ic_unknown_desc);
            viewHolder.lastDataDescTv.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_00b4a4));
        }
    }

    /**
     * Float concatenation gives the text, e.g. 5.6f shows as "5.6"; a value failing
     * IcUtils.isValidData shows the invalid placeholder instead.
     */
    private void setMeasureValue(TextView view , float value){
        if(IcUtils.isValidData(value))
            view.setText(value+"");
        else
            view.setText(R.string.selvodor_ic_invalid_value_icon);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.device_title){
            UTHelper.ctrlClicked("Page_Selvodor_SmartHealth","SmartHealth_DeviceMng_Button",new String[]{"deviceType=\u8840\u7cd6\u4eea"});

            // The tag is the DiabetesData that getItemView set for this row.
            DiabetesData diabetesData = (DiabetesData)view.getTag();
            IcUtils.jumpToBelongUnbindActivity(mContext, diabetesData);
        }else if(viewId == R.id.device_data){
            UTHelper.ctrlClicked("Page_Selvodor_SmartHealth","SmartHealth_DevicePanel_Button",new String[]{"deviceType=\u8840\u7cd6\u4eea"});
            DiabetesData diabetesData = (DiabetesData)view.getTag();
            IcUtils.jumpToPannelActivity(mContext, diabetesData);
        }
    }

    /**
     * Child views are looked up once per inflated row, so binding a reused row skips findViewById.
     */
    private class ViewHolder{
        public JKUrlImageView deviceLogoIv;
        public RelativeLayout deviceTitleRl;
        public TextView deviceNameTv;

        public TextView lastDataTv;
        public TextView lastDataDescTv;
        public RelativeLayout lastDataBackGroundRl;

        public LinearLayout dataDetailLl;

        public TextView minDataTv;
        public TextView maxDataTv;
        public TextView avgDataTv;

        public RelativeLayout dataRl;

    }
}
