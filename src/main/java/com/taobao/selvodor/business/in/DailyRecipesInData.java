/*
 * Request for daily recipes by an integer type and a member user id string.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class DailyRecipesInData extends DianApiInData {
	/**
	 * 类型
	 */
    public int type;
    /**
     * 会员档案userid
     */
    public String memberUserId;
}
