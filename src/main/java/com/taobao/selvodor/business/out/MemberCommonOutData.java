package com.taobao.selvodor.business.out;

import java.util.List;

/**
 * Shared diet and recipe fields, inherited by the blood pressure, weight and diabetes page
 * payloads.
 */
public class MemberCommonOutData {
    /**
     * 菜谱状态
     */
    public int recipeStatus;
    /**
     * 热词
     */
    public FoodHotWordOutData hotWord;
    /**
     * 每日菜谱地址
     */
    public String dailyRecipeUrl;


    /**
     * 饮食阶段 早餐 中餐 晚餐 加餐
     */
    public String diningPeriod;
    /**
     * 食物列表
     */
    public List<FoodInfoData> foodList;
    /**
     * 热量统计文案
     */
    public String foodListTip;

    /**
     * 减重相关的插画的url
     */
    public String extraInfoUrl;

    /**
     * Int flag stored as received. No values are interpreted here.
     */
    public int lossFlag;

}
