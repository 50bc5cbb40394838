package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/**
 * Pressure and heart rate travel as strings, for example "120" over "80"; every field but
 * memberUserId is required.
 */
public class ManualBloodPressureInData extends DianApiInData {
	/**
	 * 测量日期
	 * @required
	 */
    public String measureDate;
    /**
     * 测量时间 13:29:26
     * @required
     */
    public String measureTime;
    /**
     * 收缩压
     * @required
     */
    public String systolicPressure;
    /**
     * 舒张压
     * @required
     */
    public String diastolicPressure;
    /**
     * 心率
     * @required
     */
    public String heartRate;
    /**
     * 会员档案userid
     */
    public String memberUserId;
}
