/*
 * Builds and binds one food row of a recipe list: a rounded photo with placeholder and error
 * images, the calories with a unit suffix, the food name, and the amount with its unit. The holder
 * is kept under the key R.id.tag_holder rather than the plain tag, and getItemView rebinds all
 * four fields on every call.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.selvodor.business.out.FoodInfoData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.view.widget.JKUrlImageView;

public class WeightRecipeProvider implements IViewProvider {

    /**
     * Set on each bind and used only to read the calorie unit string.
     */
    private Context mContext;

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {

        FoodInfoData foodData = (FoodInfoData) data;

        mContext = context;

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_weight_recipe_date_item, null, false);

            holder = new ViewHolder();
            holder.food_photo = (JKUrlImageView) convertView.findViewById(R.id.food_photo);
            holder.food_heat = (TextView) convertView.findViewById(R.id.food_heat);
            holder.food_name = (TextView) convertView.findViewById(R.id.food_name);
            holder.food_unit = (TextView) convertView.findViewById(R.id.food_unit);
            holder.food_line = convertView.findViewById(R.id.food_line);

            holder.food_photo.setPlaceHoldImageResId(R.drawable.selvodor_default_no_bg);
            holder.food_photo.setErrorImageResId(R.drawable.selvodor_default_no_bg);
            holder.food_photo.setRoundCornerViewFeature(10);

            // Reading back with the same key below is what lets a recycled view find its holder;
            // the keyed tag also leaves the view's plain tag unused.
            convertView.setTag(R.id.tag_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
        }

        if (holder != null) {
            // With an empty URL, the photo is cleared so the placeholder is shown.
            if (!TextUtils.isEmpty(foodData.imageUrl)) {
                holder.food_photo.setImageUrl(foodData.imageUrl);
            } else {
                holder.food_photo.setImageUrl(null);
            }
            // The calorie value is followed directly by the selvodor_calory_unit string, with no
            // separator.
            holder.food_heat.setText(foodData.calory + mContext.getString(R.string.selvodor_calory_unit));
            holder.food_name.setText(foodData.foodName);
            holder.food_unit.setText(foodData.amount + foodData.unit);
        }

        return convertView;
    }

    private class ViewHolder {
        public JKUrlImageView food_photo;
        public TextView food_heat;
        public TextView food_name;
        public TextView food_unit;
        public View food_line;
    }
}
