/*
 * Draws the title row of one meal. The item is read as a RecipeOutData: its dining period becomes
 * the title, and the calorie strings of its foods are summed into the count shown.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.mobile.dipei.util.StringParseUtil;
import com.taobao.selvodor.business.out.FoodInfoData;
import com.taobao.selvodor.business.out.RecipeOutData;
import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * The title row of one meal of a recipe list: the meal's name and the calories of its foods.
 */
public class WeightDateTitleProvider implements IViewProvider {

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object data, int position) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selvodor_weight_date_title_item, null, false);
        }
        RecipeOutData recipe = (RecipeOutData) data;
        ((TextView) convertView.findViewById(R.id.weight_date_title)).setText(recipe.diningPeriod);
        // Each food's calory string is parsed as a float with 0f passed as the fallback. A null
        // food list leaves the total at 0.
        float calories = 0;
        if (recipe.foodList != null) {
            for (FoodInfoData food : recipe.foodList) {
                calories += StringParseUtil.parseFloat(food.calory, 0f);
            }
        }
        ((TextView) convertView.findViewById(R.id.weight_date_calory)).setText(
                Math.round(calories) + context.getString(R.string.selvodor_calory_unit));
        // Math.round gives the nearest whole number before the unit string is appended, e.g. 120.4
        // + 80.3 = 200.7 shows as 201.
        return convertView;
    }
}
