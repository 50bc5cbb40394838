/*
 * Saves manually entered measurements: blood pressure, weight, a health record, and an update of
 * an existing measurement. Each method stamps the caller's input object with its API name and
 * version "1.0" and starts the request with a null output class under its own request type, 200 to
 * 203.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.HealthRecordInData;
import com.taobao.selvodor.business.in.ManualBloodPressureInData;
import com.taobao.selvodor.business.in.ManualWeightInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

/**
 * @Description: 健康小器具手动录入内容接口列表
 */
public class ManualInputBusiness extends BaseRemoteBusiness {

    /**
     * 录入血压请求
     */
    public static final int INPUT_BLOOD_PRESSURE_REQUEST = 200;
    /**
     * 录入体重称重请求
     */
    public static final int INPUT_WEIGHT_REQUEST = 201;

    /**
     * 添加单一类型请求
     */
    public static final int TYPE_API_CREATE_HEALTH_RECORD = 202;

    /**
     * 更新单一类型请求
     */
    public static final int TYPE_UPDATE_MEASURE_DATA = 203;

    public static final String INPUT_BLOOD_PRESSURE_API = "mtop.selvodor.fmhealth.smart.bloodpressure.createselfmeasuredata";
    public static final String INPUT_WEIGHT_VALUE_API = "mtop.selvodor.fmhealth.smart.weight.createselfmeasuredata";
    public static final String API_GET_FD_CREATE_HEALTH_RECORD_MEMBER = "mtop.fmhealth.diabetes.report.createSelfMeasureDataMember";
    public static final String API_UPDATE_MEASURE_DATA = "mtop.selvodor.fmhealth.diabetes.updatemeasuredata";
    /**
     * Sets no NEED_ECODE flag, unlike the two health-record methods below, so that flag keeps
     * whatever value the input object already holds.
     */
    public RemoteBusiness saveBloodPressureValue(ManualBloodPressureInData pressureInData) {
        pressureInData.setAPI_NAME(INPUT_BLOOD_PRESSURE_API);
        pressureInData.setVERSION("1.0");
        return startRequest(pressureInData, null, INPUT_BLOOD_PRESSURE_REQUEST);
    }

    public RemoteBusiness saveWeightValue(ManualWeightInData weightInData) {
        weightInData.setAPI_NAME(INPUT_WEIGHT_VALUE_API);
        weightInData.setVERSION("1.0");
        return startRequest(weightInData, null, INPUT_WEIGHT_REQUEST);
    }

    public RemoteBusiness saveHealthRecord(HealthRecordInData healthRecordInData) {
        healthRecordInData.setNEED_ECODE(true);
        healthRecordInData.setAPI_NAME(API_GET_FD_CREATE_HEALTH_RECORD_MEMBER);
        healthRecordInData.setVERSION("1.0");
        return startRequest(healthRecordInData, null, TYPE_API_CREATE_HEALTH_RECORD);
    }

    /**
     * Shares the saveHealthRecord input type but targets the update API; the record to update is
     * named by the extra bloodSugerId param.
     */
    public RemoteBusiness updateMeasureData(HealthRecordInData healthRecordInData,String bolldSugerId) {
        healthRecordInData.setNEED_ECODE(true);
        healthRecordInData.setAPI_NAME(API_UPDATE_MEASURE_DATA);
        healthRecordInData.setVERSION("1.0");
        // The param key is spelled bloodSugerId while the argument is bolldSugerId; the value
        // passes through as given, null or empty included.
        healthRecordInData.addDataParam("bloodSugerId",bolldSugerId);
        return startRequest(healthRecordInData, null, TYPE_UPDATE_MEASURE_DATA);
    }
}
