/*
 * Paged history request with a member id and a date range, starting at page 1 with 20 rows; it
 * keeps two page fields, currPage and curPage, and getPageNum reads currPage.
 */
package com.taobao.selvodor.business.in;

import com.taobao.selvodor.mvp.BaseListApiInData;

public class BaseHistoryInData extends BaseListApiInData {
    public String memberUserId;
    public String startDate;
    public String endDate;
    public int currPage = 1;
    public int curPage = 1;
    public int pageSize = 20;

    /**
     * Writes both page fields, so the two names never diverge when the page is set through here.
     */
    public void setPageNum(int pageNum) {
        this.currPage = pageNum;
        this.curPage = pageNum;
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
