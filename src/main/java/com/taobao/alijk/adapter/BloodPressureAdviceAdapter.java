/*
 * Lists blood-pressure advice records, one row per record, showing the measurement time, a reading
 * line, a status text colored by the record's measure status, and the advice text. getView
 * inflates a row only when no recycled view is given, and otherwise reuses the ViewHolder stored
 * in its tag. The list is read directly with no null or range checks, so it must be non-null and
 * positions must lie within it.
 */
package com.taobao.alijk.adapter;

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
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.selvodor_ic_blood_pressure_advice_item, null);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(R.id.selvodor_ic_time);
            viewHolder.measure = (TextView) convertView.findViewById(R.id.selvodor_ic_measure);
            viewHolder.status = (TextView) convertView.findViewById(R.id.selvodor_ic_status);
            viewHolder.adviceContent = (TextView) convertView.findViewById(R.id.selvodor_ic_advice_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BloodPressureAdviceOutData data = (BloodPressureAdviceOutData)getItem(position);
        viewHolder.time.setText(data.measureDateTime);
        // For systolic 120, diastolic 80 and heart rate 72 this reads "120/80mmHg  72 bpm", with
        // two spaces before the rate.
        viewHolder.measure.setText(data.systolicPressure + "/" + data.diastolicPressure + "mmHg" + "  " + data.heartRate + " bpm");
        viewHolder.status.setText(data.bloodPressureStatus);
        // Status 0 gets the first color and 1 or 2 the second. Every other value, including
        // negatives and 3 or above, falls to the last color.
        if (data.measureStatus == 0) {
            viewHolder.status.setTextColor(0xffffaf5f);
        }
        else if (data.measureStatus > 0 && data.measureStatus < 3) {
            viewHolder.status.setTextColor(0xff1cbfa6);
        }
        else {
            viewHolder.status.setTextColor(0xffeb4f4e);
        }
        viewHolder.adviceContent.setText(data.adviceContent);

        return convertView;
    }

    class ViewHolder {
        public TextView time;
        public TextView measure;
        public TextView status;
        public TextView adviceContent;
    }
}
