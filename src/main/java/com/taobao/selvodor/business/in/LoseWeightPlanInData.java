/*
 * Request for a plan's recipes, given by an integer type and a date string.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class LoseWeightPlanInData extends DianApiInData {
	/**
	 * 类型
	 */
    public int type;
    /**
     * 日期 2012-02-11
     */
    public String recipeDate;
}
