/*
 * Binds a blood sugar trend row that shows only the measure date, inflating the row once and
 * reusing it through the tag-stored holder.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.business.out.BloodSugarTrendOutData;
import com.taobao.selvodor.fd.intelligent.care.R;

public class BloodSugarTrendProvider implements IViewProvider{
    class BloodSugarTrendOutDataViewHolder{
        public TextView date;
    }

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        BloodSugarTrendOutDataViewHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.selvodor_blood_sugar_trend_item,null);
            holder = new BloodSugarTrendOutDataViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        }else{
            holder = (BloodSugarTrendOutDataViewHolder) convertView.getTag();
        }
        // The item must be a BloodSugarTrendOutData or null; null keeps the reused row's previous
        // date.
        BloodSugarTrendOutData outData = (BloodSugarTrendOutData)data;
        if (outData != null){
            holder.date.setText(outData.measureDate);
        }
        return convertView;
    }
}
