/*
 * Starts two family gateway calls through BaseRemoteBusiness. A shared listener tells their
 * answers apart by the request types declared here.
 */
package com.taobao.selvodor.business;

import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.business.in.BindDeviceUserInData;
import com.taobao.selvodor.business.out.MyFamilyListOutData;

/**
 * The user's family members, and which members own the readings of given devices.
 */
public class MyFamilyBusiness extends BaseRemoteBusiness {
    /**
     * Given back to the listener with each answer, so the two calls can be told apart.
     */
    public static final int TYPE_GET_MY_FAMILY = 101;
    public static final int TYPE_BIND_DEVICE_USER = 102;

    private static final String API_GET_MY_FAMILY = "mtop.selvodor.fmhealth.smart.family.getmyfamily";
    private static final String API_BIND_DEVICE_USER = "mtop.selvodor.fmhealth.smart.device.binddeviceuser";

    public RemoteBusiness getMyFamily() {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_MY_FAMILY);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        // Needs only the session; the answer's data is read into MyFamilyListOutData, whose result
        // holds the members.
        return startRequest(inData, MyFamilyListOutData.class, TYPE_GET_MY_FAMILY);
    }

    /**
     * The caller fills deviceId and userIds. With no out class, a success passes the raw data
     * object.
     */
    public RemoteBusiness bindDeviceUser(BindDeviceUserInData inData) {
        inData.setAPI_NAME(API_BIND_DEVICE_USER);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        return startRequest(inData, null, TYPE_BIND_DEVICE_USER);
    }
}
