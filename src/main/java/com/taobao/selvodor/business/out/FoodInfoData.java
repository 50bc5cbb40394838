/*
 * One food entry of a meal: name, dining period, amount, unit, calories, image and an int meal
 * type. Amount and calories arrive as strings, so any arithmetic must parse them first.
 * WeightRecipeProvider renders the entry.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.WeightRecipeProvider;

public class FoodInfoData implements IItemBean {
    /**
     * 食物名称
     */
    public String foodName;
    /**
     * 用餐阶段
     */

    public String diningPeriod;

    /**
     * 食物数量（数值）
     */
    public String amount;

    /**
     * 单位
     */
    public String unit;


    /**
     * 热量
     */
    public String calory;


    /**
     * 食物图片
     */
    public String imageUrl;

    /**
     * 餐次类型
     */
    public int mealType;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return WeightRecipeProvider.class;
    }
}
