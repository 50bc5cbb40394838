/*
 * Request for one device's thermometer readings between a start time and an end time, each sent as
 * a date string.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class ChildrenThermometerInData extends DianApiInData {
	/**
	 * 设备id
	 */
    public String deviceId;
    /**
     * 起始时间 如2012-02-12
     */
    public String startTime;
    /**
     * 结束时间 如2012-02-12
     */
    public String endTime;
}
