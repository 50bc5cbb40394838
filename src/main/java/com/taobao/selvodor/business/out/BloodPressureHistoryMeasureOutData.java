/*
 * One blood pressure reading inside a day's history, selectable through BaseSelectBean and drawn
 * by BloodPressureHistoryMeasureProvider.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.BloodPressureHistoryMeasureProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class BloodPressureHistoryMeasureOutData extends BaseSelectBean implements IMTOPDataObject, IItemBean {
    public String measureTime;
    public int heartRate;
    public int systolicPressure;
    public int diastolicPressure;
    public int status;

    public int backgroundColor;

    /** 0用户自测，1电子血压计 **/
    public String source;

    /** 上传后台的id，血压记录id **/
    public String bloodPressureId;
    /** 与其他血压值的差值，无其他值为0 **/
    public int diffPressure;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return BloodPressureHistoryMeasureProvider.class;
    }

    /**
     * Selection is keyed by the record id, so this returns null until bloodPressureId has been
     * set.
     */
    @Override
    public String getId() {
        return bloodPressureId;
    }
}
