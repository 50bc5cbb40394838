/*
 * Input for the health tab request; paging is inert, with both getters returning 0 and both
 * setters ignoring their argument.
 */
package com.taobao.alijk.business.in;

import com.taobao.selvodor.mvp.BaseListApiInData;

public class HealthManagerInData extends BaseListApiInData{

    @Override
    public int getPageNum() {
        return 0;
    }

    @Override
    public void setPageNum(int pageNum) {

    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public void setPageSize(int pageSize) {

    }
}
