/*
 * MTOP response for the home page. It holds the device categories, card lists for glucose,
 * temperature, weight and blood pressure data, and one banner item.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 首页数据
 */
public class IcMainPageOutData implements IMTOPDataObject {

    /**
     * 设备分类列表
     */
    public List<DeviceCategoryOutData> deviceCategoryList;

    /**
     * 血糖数据的列表
     */
    public List<DiabetesData> diabetesDataList;

    /**
     * 体温数据的列表
     */
    public List<TempData> temperatureDataList;

    /**
     * 体重数据的列表
     */
    public List<WeightData> weightList;

    public List<BloodPressureData> bloodPressureList;

    public IcMainPageBanner bannerData;
}
