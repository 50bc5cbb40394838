/*
 * Device bind request: a device info string plus linkType, which is sent as 0 unless set.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class IcBindDeviceInData extends DianApiInData {
	/**
     * 设备信息
     * @required
     */
    public String deviceInfo;
    /**
     * 是否连接
     */
    public int linkType=0;
}
