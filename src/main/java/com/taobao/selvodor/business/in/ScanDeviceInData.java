/*
 * Request identifying a scanned device by its model and MAC address, both sent as strings.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class ScanDeviceInData extends DianApiInData {
	/**
     * 设备型号
     */
    public String deviceModel;
    /**
     * MAC地址
     * @required
     */
    public String macAddress;
}
