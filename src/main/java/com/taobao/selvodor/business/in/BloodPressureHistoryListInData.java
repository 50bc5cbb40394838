/*
 * Request for a member's blood pressure history between a start date and an end date, paged;
 * paging fields default to zero.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class BloodPressureHistoryListInData extends DianApiInData {
    public long memberUserId;
    public String startDate;
    public String endDate;
    // 当前页
    public int currPage;
    // 每页条数
    public int pageSize;
}
