/*
 * Batch delete request for one member's measurement records; every id goes in a single string, and
 * category picks the kind of data.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class DelMeasureDataApiInData extends DianApiInData{
	/**
	 * 批量删除数据ID
	 */
    public String ids;
    /**
     * 会员档案userid
     */
    public String memberUserId;//number
    /**
     * 数据类别(3-体温，1-体重，2-血压,4-血糖)
     */
    public int category;
}
