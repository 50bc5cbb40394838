/*
 * Lists blood pressure advice records. Each row shows the measurement time, a formatted reading, a
 * status text coloured by measureStatus, and the advice text. Rows are reused through ViewHolder,
 * which caches the four text views.
 */
package com.taobao.selvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.selvodor.business.out.BloodPressureAdviceOutData;
import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.List;

public class BloodPressureAdviceAdapter extends BaseAdapter {
    private Context mContext;
    private List<BloodPressureAdviceOutData> mListData;

    public BloodPressureAdviceAdapter(Context context, List<BloodPressureAdviceOutData> listData) {
        mContext = context;
        mListData = listData;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null, because its size is read directly.
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // With a null root, the layout's own root layout_* attributes have no parent to
            // resolve against.
            convertView = inflater.inflate(R.layout.selvodor_ic_blood_pressure_advice_item, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.selvodor_ic_time);
            holder.measure = (TextView) convertView.findViewById(R.id.selvodor_ic_measure);
            holder.status = (TextView) convertView.findViewById(R.id.selvodor_ic_status);
            holder.adviceContent = (TextView) convertView.findViewById(R.id.selvodor_ic_advice_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BloodPressureAdviceOutData data = (BloodPressureAdviceOutData) getItem(position);
        holder.time.setText(data.measureDateTime);
        // The format resource receives systolic, diastolic and heart rate in that order, and its
        // placeholders must match.
        holder.measure.setText(mContext.getResources().getString(R.string.selvodor_ic_blood_pressure_advice_measure_string_format, data.systolicPressure, data.diastolicPressure, data.heartRate));
        holder.status.setText(data.bloodPressureStatus);
        // 0 shows orange, 1 and 2 show green, and any other value shows red. For example, both 3
        // and -1 show red.
        if (data.measureStatus == 0) {
            holder.status.setTextColor(mContext.getResources().getColor(R.color.selvodor_ic_color_orange_ffaf5f));
        } else if (data.measureStatus > 0 && data.measureStatus < 3) {
            holder.status.setTextColor(mContext.getResources().getColor(R.color.selvodor_ic_color_green_1cbfa6));
        } else {
            holder.status.setTextColor(mContext.getResources().getColor(R.color.selvodor_ic_color_red_eb4f4e));
        }
        holder.adviceContent.setText(data.adviceContent);
        return convertView;

    }

    class ViewHolder {
        public TextView time;
        public TextView measure;
        public TextView status;
        public TextView adviceContent;
    }
}
