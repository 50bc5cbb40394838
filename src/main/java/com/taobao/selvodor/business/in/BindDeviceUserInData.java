package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/**
 * Members "a,b" who own the readings of the devices "x,y".
 */
public class BindDeviceUserInData extends DianApiInData {
    public String deviceId;
    public String userIds;
}
