/*
 * Groups foods under one dining period. As a list item it is drawn by WeightDateTitleProvider,
 * while each FoodInfoData in foodList is drawn by WeightRecipeProvider.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.WeightDateTitleProvider;

import java.util.List;

public class RecipeOutData implements IItemBean {
    /**
     * 饮食阶段 早餐 中餐 晚餐 加餐
     */
    public String diningPeriod;
    /**
     * 食物列表
     */
    public List<FoodInfoData> foodList;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return WeightDateTitleProvider.class;
    }
}
