/*
 * Shows a row of date cells, each with a weekday and a day number, from a list of DateItemData.
 * getView reuses rows through a ViewHolder kept in the view tag, and initDataView styles the day
 * cell by the item's isChange flag. createRoundCornerShapeDrawable builds the rounded background
 * for a highlighted day.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.selvodor.business.out.DateItemData;
import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.List;

public class RecipeDateAdapter extends BaseAdapter{
    private Context mContext; 
    private List<DateItemData> mDateItemDataList;
    private ViewHolder holder;
    
    public RecipeDateAdapter(){
        
    }
    
    public RecipeDateAdapter(Context context,List<DateItemData> datas){
        this.mContext = context;
        this.mDateItemDataList = datas;
    }
    
    @Override
    public int getCount() {
        return mDateItemDataList!=null ? mDateItemDataList.size() :0;
    }

    @Override
    public DateItemData getItem(int position) {
        // A position past the end of the list, or a null list, yields null, and initDataView then
        // leaves the row untouched.
        return mDateItemDataList!=null && mDateItemDataList.size() > position?mDateItemDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation uses mContext, which only the two-argument constructor sets.
        if(convertView==null){
            LayoutInflater from = LayoutInflater.from(mContext);
            convertView = from.inflate(R.layout.date_item_view, null);
            holder = new ViewHolder();
            holder.week = (TextView) convertView.findViewById(R.id.week);
            holder.day = (TextView) convertView.findViewById(R.id.day);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        initDataView(holder,getItem(position));
        return convertView;
    }
    
    private void initDataView(ViewHolder viewHolder,DateItemData dateItemData){
        if(dateItemData!=null){
            viewHolder.week.setText(dateItemData.week);
            viewHolder.day.setText(dateItemData.day);
            // A flagged day gets a rounded background in the parsed accent color with white text.
            // Any other day gets a flat gray background and dark gray text, so a recycled cell
            // always loses the previous item's highlight.
            if(dateItemData.isChange){
                int parseColor = Color.parseColor("#00caab");
                viewHolder.day.setBackgroundDrawable(createRoundCornerShapeDrawable(100, parseColor));
                viewHolder.day.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_white_ffffff));
            }else{
                viewHolder.day.setBackgroundColor(mContext.getResources().getColor(R.color.selvodor_ui_color_gray_f8f8f8));
                viewHolder.day.setTextColor(mContext.getResources().getColor(R.color.selvodor_ui_color_gray_666666));
            }
        }
    }
    
    /**
     * Builds a filled rounded rectangle in the given color. RoundRectShape takes eight outer
     * radii, an x and a y for each of the four corners, so all of them are set to radius. The null
     * inner rectangle means the shape has no hole. The day cell passes a radius of 100.
     */
    public static ShapeDrawable createRoundCornerShapeDrawable(float radius, int color){
        float[] f = new float[8];
        for (int i=0; i<8; i++){
            f[i] = radius;
        }
        
        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(f, null, null));
        sd.getPaint().setColor(color);
        sd.getPaint().setStyle(Paint.Style.FILL);
        return sd;
        }

    class ViewHolder{
        public TextView week;
        public TextView day;
    }
       
}
