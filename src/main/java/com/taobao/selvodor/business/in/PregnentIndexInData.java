/*
 * Request carrying cycle length, period days, the last start date, the couple's user id and a
 * device id; the two counts are ints whose ranges are stated only in comments.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class PregnentIndexInData extends DianApiInData {
	/**
	 * 月经周期 {21,22,......32,33}
	 */
    public int cycle;
    /**
     * 月经行经天数 {3,4,......6,7}
     */
    public int days;
    /**
     * 末次月经开始日 2017-12-01
     */
    public String beginDate;
    /**
     * 夫妇userid
     */
    public String memberUserId;
    /**
     * 设备ID
     */
    public String deviceId;
}
