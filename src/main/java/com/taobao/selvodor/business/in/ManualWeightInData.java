/*
 * Manual weight entry request: a measure date and time, the weight as text, and the member user
 * id.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class ManualWeightInData extends DianApiInData {
	/**
	 * 测量日期
	 */
    public String measureDate;
    /**
     * 测量时间 13:29:26
     */
    public String measureTime;
    /**
     * 体重值
     */
    public String weight;
    /**
     * 会员档案userid
     */
    public String memberUserId;
}
