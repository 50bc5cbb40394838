package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/**
 * New owners of a device: member ids "a,b" and, for two-button devices, "id:role,id:role".
 */
public class IcChangeDeviceBelongInData extends DianApiInData {
    public String deviceId;
    public String userIds;
    public String roleRelation;
}
