/*
 * Request for a member's paged blood pressure advice list; both paging fields default to zero.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class BloodPressureAdviceListInData extends DianApiInData {
    public long memberUserId;
    // 当前页
    public int currPage;
    // 每页条数
    public int pageSize;
}
