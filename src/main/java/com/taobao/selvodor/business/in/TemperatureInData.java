package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/**
 * value is a float, such as 36.5. isCheck stays 0 unless set, which is neither of the two listed
 * states.
 */
public class TemperatureInData extends DianApiInData {
	/**
	 * 主键
	 */
    public String pkId;
    /**
     * 体温
     * @required
     */
    public float value;
    /**
     * 测量方式
     * @required
     */
    public String status;
    /**
     * 测量日期
     * @required
     */
    public String measureDay;
    /**
     * 有无设备id
     * @required
     */
    public String deviceId;
    /**
     * 会员档案userid
     */
    public String memberUserId;
    /**
     * 是否已验证 1：已验证 2：未验证
     */
    public int isCheck;

}
