/*
 * Turns a list of FoodInfoData records into recipe rows, each with an image, a food name and an
 * optional amount line. getView reuses recycled rows through a ViewHolder kept in each row's tag,
 * then initDataView copies one record into that holder's views. A null list counts as empty.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.selvodor.business.out.FoodInfoData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.List;

public class PanelRecipesAdapter extends BaseAdapter{
    private Context mContext;
    private List<FoodInfoData> mFoodInfoDatas;
    private ViewHolder holder;


    public PanelRecipesAdapter(Context context,List<FoodInfoData> datas){
        this.mContext = context;
        this.mFoodInfoDatas = datas;
    }

    /**
     * Only swaps the list reference; the attached list redraws from the new list once
     * notifyDataSetChanged is called on this adapter.
     */
    public void setListData(List<FoodInfoData> dataList) {
        this.mFoodInfoDatas = dataList;
    }

    @Override
    public int getCount() {
        return mFoodInfoDatas != null ? mFoodInfoDatas.size() : 0;
    }

    @Override
    public FoodInfoData getItem(int position) {
        return mFoodInfoDatas != null ? mFoodInfoDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a fresh row, so it is inflated and its three child views are
        // looked up once and stored in the tag; later reuse skips findViewById.
        if(convertView==null){
            LayoutInflater from = LayoutInflater.from(mContext);
            convertView = from.inflate(R.layout.panel_recipes_item, null);
            holder = new ViewHolder();
            holder.food_image = (JKUrlImageView) convertView.findViewById(R.id.food_photo);
            holder.food_name = (TextView) convertView.findViewById(R.id.food_name);
            holder.food_unit = (TextView) convertView.findViewById(R.id.food_unit);

            // The placeholder and the error image use the same drawable, so a row looks the same
            // while loading and after a failed load.
            holder.food_image.setPlaceHoldImageResId(R.drawable.selvodor_default_no_bg);
            holder.food_image.setErrorImageResId(R.drawable.selvodor_default_no_bg);
            holder.food_image .setRoundCornerViewFeature(10.0F);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        initDataView(holder, getItem(position), convertView);
        return convertView;
    }

	private void initDataView(ViewHolder holder, FoodInfoData foodInfoData, View convertView) {
        if(foodInfoData!=null){
            // Both branches call setImageUrl, so every bind sets the image view again; an empty
            // URL is passed as null rather than as an empty string.
            if(!TextUtils.isEmpty(foodInfoData.imageUrl)){
                holder.food_image.setImageUrl(foodInfoData.imageUrl);
            }else{
                holder.food_image.setImageUrl(null);
            }
            holder.food_name.setText(foodInfoData.foodName);
            // The unit line shows only when both amount and unit are non-empty, and they are
            // joined with no space, so amount "100" and unit "g" give "100g". Otherwise the view
            // is set to GONE and takes no space.
            if (!TextUtils.isEmpty(foodInfoData.amount) && !TextUtils.isEmpty(foodInfoData.unit)) {
                holder.food_unit.setVisibility(View.VISIBLE);
                holder.food_unit.setText(foodInfoData.amount + foodInfoData.unit);
            }else{
                holder.food_unit.setVisibility(View.GONE);
            }
        }
    }

    class ViewHolder{
        public JKUrlImageView food_image;
        public TextView food_name;
        public TextView food_unit;
        
    }
}
