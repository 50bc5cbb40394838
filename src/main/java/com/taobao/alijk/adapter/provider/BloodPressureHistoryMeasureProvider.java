/*
 * Binds one row of blood pressure history: pressure pair, pulse pressure difference, heart rate,
 * source, time and background colour, with an optional checkbox. getItemView inflates or reuses
 * the row, and initData styles the pressure and heart rate from the status code. setSelectMode
 * changes a flag shared by every row, and the checkbox follows it only when a row is next bound.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.business.out.BloodPressureHistoryMeasureOutData;
import com.taobao.selvodor.fd.intelligent.care.R;

public class BloodPressureHistoryMeasureProvider implements IViewProvider,ISelectModeViewProvider{
    class BloodPressureHistoryMeasureOutDataViewHolder{
        private RelativeLayout layout;
        private TextView diffPressure;
        private TextView  source;
        private TextView  measureTime;
        private TextView heartRate;
        private TextView pressure;
        private CheckBox checkBox;
    }
    /**
     * Shared by all rows of this provider; after setSelectMode, the adapter has to rebind visible
     * rows before they show or hide their checkboxes.
     */
    private boolean isCheckedMode = false;

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        BloodPressureHistoryMeasureOutDataViewHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.selvodor_ic_blood_pressure_history_item_measure,null);
            holder = new BloodPressureHistoryMeasureOutDataViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.selvodor_ic_layout);
            holder.diffPressure = (TextView) convertView.findViewById(R.id.selvodor_ic_diff_pressure);
            holder.source = (TextView) convertView.findViewById(R.id.selvodor_ic_source);
            holder.heartRate = (TextView) convertView.findViewById(R.id.selvodor_ic_heart_rate);
            holder.measureTime = (TextView) convertView.findViewById(R.id.selvodor_ic_measure_time);
            holder.pressure = (TextView) convertView.findViewById(R.id.selvodor_ic_pressure);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.history_item_checkbox);
            convertView.setTag(holder);
        }else{
            holder = (BloodPressureHistoryMeasureOutDataViewHolder) convertView.getTag();
        }
        // The item must be a BloodPressureHistoryMeasureOutData; initData reads its fields without
        // a null check.
        this.initData(holder,(BloodPressureHistoryMeasureOutData)data);
        return convertView;
    }

    private void initData(BloodPressureHistoryMeasureOutDataViewHolder holder, BloodPressureHistoryMeasureOutData outData){

        holder.layout.setBackgroundColor(outData.backgroundColor);

        holder.diffPressure.setText("脉压差: " + outData.diffPressure);

        holder.source.setText(outData.source);

        holder.measureTime.setText(outData.measureTime);

        // Adding an empty string turns the value into text, so setText receives a CharSequence
        // whatever type the field has.
        holder.heartRate.setText(outData.heartRate + "");

        // Status 0 gets a down arrow, 1 and 2 plain text, and anything else, such as 3 or -1, an
        // up arrow; the heart rate uses the same colour as the pressure.
        int status = outData.status;
        if(status == 0){
            /**  偏低*/
            holder.pressure.setText("↓ "+outData.systolicPressure+"/"+outData.diastolicPressure);
            holder.pressure.setTextColor(0xFFF5A000);
            holder.heartRate.setTextColor(0xFFF5A000);
        }else if(status > 0 && status < 3){
            /**  正常*/
            holder.pressure.setText(outData.systolicPressure+"/"+outData.diastolicPressure);
            holder.pressure.setTextColor(0xFF666666);
            holder.heartRate.setTextColor(0xFF666666);
        }else{
            /**  偏高*/
            holder.pressure.setText("↑ "+outData.systolicPressure+"/"+outData.diastolicPressure);
            holder.pressure.setTextColor(0xFFF3304B);
            holder.heartRate.setTextColor(0xFFF3304B);
        }
        // The checked state is restored from the item on every bind, so a reused row never shows
        // another record's selection.
        if(isCheckedMode){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(outData.selected);
        }else{
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelectMode(boolean mode) {
        this.isCheckedMode = mode;
    }
}
