/*
 * Binds a section title row: a non-null title shows the text with a bottom line, and a null title
 * hides both.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DeviceDataTitle;
import com.taobao.selvodor.fd.intelligent.care.R;

public class DeviceDataTitleProvder implements IViewProvider {

    private class ViewHolder {
        public TextView titleTextView;
        public View bottomLine;
    }

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object item, int position) {

        DeviceDataTitle data = (DeviceDataTitle)item;

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_ic_device_data_title, null, false);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title_name);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null holder or null item leaves the row as it was, including the visibility of a
        // reused row.
        if (holder != null && data != null) {
            // Only null hides the title; an empty string keeps the title and line visible with no
            // text.
            if(data.title != null){
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(data.title);
            }else{
                holder.titleTextView.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
