/*
 * Builds the two gateway requests for a device's owners and starts them through
 * BaseRemoteBusiness, so each answer reaches the listener tagged with IcMainPageBusiness's request
 * codes.
 */
package com.taobao.selvodor.business;

import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.business.in.IcChangeDeviceBelongInData;
import com.taobao.selvodor.business.out.DeviceBelongOutData;

/**
 * The owners of a device: query and change. Request codes as IcMainPageBusiness declares them.
 */
public class IcDeviceUsageBusiness extends BaseRemoteBusiness {
    private static final String API_QUERY_DEVICE_BELONG_USER = "mtop.selvodor.fmhealth.smart.device.querybelonguser";
    private static final String API_CHANGE_DEVICE_BELONG_USER = "mtop.selvodor.fmhealth.smart.device.changebelonguser";

    /**
     * The answer's data is read into DeviceBelongOutData, whose model lists the members with their
     * owner flags.
     */
    public RemoteBusiness queryDeviceBelongUser(String deviceId) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_QUERY_DEVICE_BELONG_USER);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.addDataParam("deviceId", deviceId);
        return startRequest(inData, DeviceBelongOutData.class, IcMainPageBusiness.IC_QUERY_DEVICE_BELONG_USER);
    }

    /**
     * The caller fills deviceId, userIds and roleRelation, and this sets only the API fields. With
     * no out class, a success hands the listener the raw data object.
     */
    public RemoteBusiness changeDeviceBelongUser(IcChangeDeviceBelongInData inData) {
        inData.setAPI_NAME(API_CHANGE_DEVICE_BELONG_USER);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        return startRequest(inData, null, IcMainPageBusiness.IC_CHANGE_DEVICE_BELONG_USER);
    }
}
