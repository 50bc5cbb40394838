/*
 * Builds and binds one row of a weight history list: the date and formatted time, weight, BMI,
 * status text, an optional grid of further readings and a selection checkbox. getItemView inflates
 * the row on first use and caches its views in a WeightViewHolder tag, then initWeightViewData
 * writes every field on each bind. One select-mode flag, set through setSelectMode, decides for
 * every row bound afterwards whether the checkbox is shown.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.adapter.BodyWeightMicroAdapter;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.mvp.node.IcWeightHistoryPanelListNode;
import com.taobao.alijk.view.JKGridView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WeightHistoryProvider implements IViewProvider, ISelectModeViewProvider {

    /**
     * Shared by all rows. A change affects only rows bound after it, so the list must be redrawn
     * for every checkbox to appear or disappear.
     */
    private boolean isCheckedMode = false;

    @Override
    public View getItemView(final Context context, View convertView, LayoutInflater inflater, Object data,
            int position) {
        WeightViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflates with the application from GlobalConfig rather than the inflater argument;
            // the passed context is still used for colours and the grid adapter.
            LayoutInflater wmLayoutInflater = LayoutInflater.from(GlobalConfig.getApplication());
            convertView = wmLayoutInflater.inflate(R.layout.selvodor_weight_history_item, null);
            viewHolder = new WeightViewHolder();
            viewHolder.measurementTime = (TextView) convertView.findViewById(R.id.measurement_time);
            viewHolder.measurementData = (TextView) convertView.findViewById(R.id.measurement_data);
            viewHolder.measurementBmi = (TextView) convertView.findViewById(R.id.measurement_bmi);
            viewHolder.measurementStatus = (TextView) convertView.findViewById(R.id.measurement_status);
            viewHolder.bmiGridView = (JKGridView) convertView.findViewById(R.id.bmi_grid_view);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.history_item_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WeightViewHolder) convertView.getTag();
        }

        initWeightViewData(context, viewHolder, (IcWeightHistoryPanelListNode) data);

        return convertView;
    }

    /**
     * A null record leaves the row's views as the previous binding wrote them.
     */
    private void initWeightViewData(Context context, WeightViewHolder viewHolder, IcWeightHistoryPanelListNode bodyWeightRecord) {

        if (bodyWeightRecord != null) {
            SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat displayFormat2 = new SimpleDateFormat("a hh:mm", Locale.ENGLISH);
            // A valid "HH:mm" becomes 12-hour text. An hour outside 0–23 or a minute outside 0–59
            // gives null. Any parse failure (no colon, a non-numeric part, a null time) leaves the
            // empty string. In the last two cases the date shows alone.
            String measureTime = "";
            try {
                String[] split = bodyWeightRecord.measureTime.split(":");
                if (Integer.parseInt(split[0]) < 0 || Integer.parseInt(split[0]) > 23) {
                    measureTime = null;
                } else if (Integer.parseInt(split[1]) < 0 || Integer.parseInt(split[1]) > 59) {
                    measureTime = null;
                } else {
                    // For example "14:05" formats with English markers as "PM 02:05", which the
                    // replace calls below turn into "下午 02:05".
                    measureTime = displayFormat2.format(displayFormat.parse(bodyWeightRecord.measureTime));
                }
            } catch (Exception e) {
            }
            viewHolder.measurementTime.setText(bodyWeightRecord.measureDate + "  "
                    + (measureTime == null ? "" : measureTime.replace("AM", "上午").replace("PM", "下午")));
            viewHolder.measurementBmi.setText(bodyWeightRecord.bmiValue);
            viewHolder.measurementData.setText(bodyWeightRecord.measureValue);
            viewHolder.measurementStatus.setText(bodyWeightRecord.bmiStatus);
            // Status 0 uses the normal colour and 1 the high-side colour, 2 and 3 share one
            // colour, and any other value falls back to the low colour.
            if (bodyWeightRecord.status == 0) {
                viewHolder.measurementStatus.setTextColor(context.getResources().getColor(R.color.body_weight_micro_item_state_color_normal));
            } else if (bodyWeightRecord.status == 1) {
                viewHolder.measurementStatus.setTextColor(context.getResources().getColor(R.color.body_weight_micro_item_state_color_high_side));
            } else if (bodyWeightRecord.status == 2) {
                viewHolder.measurementStatus.setTextColor(context.getResources().getColor(R.color.body_weight_micro_item_state_color_height));
            } else if (bodyWeightRecord.status == 3) {
                viewHolder.measurementStatus.setTextColor(context.getResources().getColor(R.color.body_weight_micro_item_state_color_height));
            } else {
                viewHolder.measurementStatus.setTextColor(context.getResources().getColor(R.color.body_weight_micro_item_state_color_low));
            }
            if (bodyWeightRecord.microList != null) {
                // A new adapter is built on every bind, so a recycled row never shows another
                // record's grid entries.
                BodyWeightMicroAdapter mMicroAdapter = new BodyWeightMicroAdapter(context);
                viewHolder.bmiGridView.setAdapter(mMicroAdapter);
                mMicroAdapter.setData(bodyWeightRecord.microList);
                viewHolder.bmiGridView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bmiGridView.setVisibility(View.GONE);
            }

            // The checkbox only mirrors the record's selected flag; no listener is attached here.
            if (isCheckedMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(bodyWeightRecord.selected);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }

        }

    }

    public void setSelectMode(boolean isCheckedMode) {
        this.isCheckedMode = isCheckedMode;
    }

    class WeightViewHolder {
        public TextView measurementTime;
        public TextView measurementData;
        public TextView measurementBmi;
        public TextView measurementStatus;
        public JKGridView bmiGridView;
        public CheckBox checkBox;
    }

}
