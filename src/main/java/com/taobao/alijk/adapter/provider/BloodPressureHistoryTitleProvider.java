/*
 * Binds a history date header row, inflating it once and reusing it through the tag-stored holder.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.business.out.BloodPressureHistoryOutData;
import com.taobao.selvodor.fd.intelligent.care.R;

public class BloodPressureHistoryTitleProvider implements IViewProvider{
    class BloodPressureHistoryTitleViewHolder{
        public TextView date;
    }

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        BloodPressureHistoryTitleViewHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.selvodor_ic_blood_pressure_history_item_title,null);
            holder = new BloodPressureHistoryTitleViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.selvodor_ic_date);
            convertView.setTag(holder);
        }else{
            holder = (BloodPressureHistoryTitleViewHolder) convertView.getTag();
        }
        // A null item leaves the date text unchanged, so a reused row keeps the date it showed
        // last.
        BloodPressureHistoryOutData outData = (BloodPressureHistoryOutData)data;
        if (outData != null){
            holder.date.setText(outData.measureDate);
        }
        return convertView;
    }
}
