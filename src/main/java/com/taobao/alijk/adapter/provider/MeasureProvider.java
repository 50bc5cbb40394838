/*
 * Binds one blood-glucose history row. On the first use getItemView inflates the row and caches
 * its views in a MeasureOutDataViewHolder, then initData writes the type label, status, value with
 * its unit, time and checkbox state from a MeasureData. Selection mode is a single flag shared by
 * every row and set through setSelectMode.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taobao.selvodor.business.out.MeasureData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.mobile.dipei.util.StringParseUtil;

public class MeasureProvider implements IViewProvider,ISelectModeViewProvider{

    /**
     * initData reads this on every bind, so a change through setSelectMode shows only on rows
     * bound afterwards.
     */
    private boolean isCheckedMode = false;

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        MeasureOutDataViewHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.selvodor_blood_sugar_trend_view, null);

            holder = new MeasureOutDataViewHolder();
            holder.mTvBloodSugerStatus = (TextView) convertView.findViewById(R.id.blood_suger_status);

            holder.mTvMeasureTime = (TextView) convertView.findViewById(R.id.measure_time);

            holder.mTvBloodSugerType = (TextView) convertView.findViewById(R.id.blood_suger_type);

            holder.mTvBloodSugerValue = (TextView) convertView.findViewById(R.id.blood_suger_value);

            holder.checkBox = (CheckBox)convertView.findViewById(R.id.history_item_checkbox);

            convertView.setTag(holder);
        } else {
            holder = (MeasureOutDataViewHolder) convertView.getTag();
        }

        initData(holder, (MeasureData) data);
        return convertView;
    }

    class MeasureOutDataViewHolder {
        private TextView mTvBloodSugerStatus;
        private TextView mTvMeasureTime;
        private TextView mTvBloodSugerType;
        private TextView mTvBloodSugerValue;
        private CheckBox checkBox;
    }

    /**
     * Requires a non-null MeasureData, since its fields are read directly.
     */
    private void initData(MeasureOutDataViewHolder holder, MeasureData mMeasureData) {
        String sugerTypeStr = "睡前";

        // bloodSugerType is a string. The parsed number picks one of eight labels for codes 0 to
        // 7, and any other result falls to the default, which uses the same label as code 0.
        switch (StringParseUtil.parseInt(mMeasureData.bloodSugerType)) {
            case 0: {
                sugerTypeStr = "睡前";
                break;
            }
            case 1: {
                sugerTypeStr = "早餐前";
                break;
            }
            case 2: {
                sugerTypeStr = "早餐后";
                break;
            }
            case 3: {
                sugerTypeStr = "午餐前";
                break;
            }
            case 4: {
                sugerTypeStr = "午餐后";
                break;
            }
            case 5: {
                sugerTypeStr = "晚餐前";
                break;
            }
            case 6: {
                sugerTypeStr = "晚餐后";
                break;
            }
            case 7:{
                sugerTypeStr = "随机";
                break;
            }
            default: {
                sugerTypeStr = "睡前";
            }
        }

        holder.mTvBloodSugerType.setText(sugerTypeStr);
        holder.mTvBloodSugerStatus.setText(mMeasureData.status);
        String bloodSugerValue = mMeasureData.bloodSugerValue;

        // The unit is appended without a space; under Java string concatenation a null
        // bloodSugerValue renders as the text "null" before the unit.
        holder.mTvBloodSugerValue.setText(bloodSugerValue+"mmol/L");


        holder.mTvMeasureTime.setText(mMeasureData.measureTime);

        // Outside selection mode the checkbox is hidden with GONE, so it takes no space; its
        // checked state is copied from the item's selected field only in selection mode.
        if(isCheckedMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(mMeasureData.selected);
        }else{
            holder.checkBox.setVisibility(View.GONE);
        }

    }

    @Override
    public void setSelectMode(boolean selected) {
        isCheckedMode = selected;
    }
}
