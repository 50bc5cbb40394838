/*
 * Thermometer page data: temperature range, device id and alias, a link to the baby's case record,
 * a request URL and a hot answer.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ThermometerMeasureOutData implements IMTOPDataObject {
    /**
     * 体温范围
     */
    public String tempRange;
    /**
     * 设备ID
     */
    public String deviceId;
    /**
     * 设备别名
     */
    public String deviceAlias;
    /**
     * 跳转到宝宝的病历本
     */
    public String babyHisLinkUrl;
    /**
     * 请求地址
     */
    public String requestUrl;

    /**
     * 热门问题，若无热门问题则为空
     */
    public CareHotAnswerOutData hotAnswer;
}
