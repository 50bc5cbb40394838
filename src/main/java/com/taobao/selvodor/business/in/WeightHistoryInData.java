/*
 * Paged weight history request for one member, starting at page 1 with 20 rows; unlike
 * BaseHistoryInData, it has a single page field and no date range.
 */
package com.taobao.selvodor.business.in;

import com.taobao.selvodor.mvp.BaseListApiInData;

public class WeightHistoryInData extends BaseListApiInData {
    public String memberUserId;
    public int currPage = 1;
    public int pageSize = 20;

    public void setPageNum(int pageNum) {
        this.currPage = pageNum;
    }

    public void setPageSize(int size) {
        this.pageSize = size;
    }

    public int getPageNum() {
        return this.currPage;
    }

    public int getPageSize() {
        return this.pageSize;
    }

}
