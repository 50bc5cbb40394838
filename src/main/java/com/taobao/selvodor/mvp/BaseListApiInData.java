/*
 * Abstract request data for paged lists; BaseListModel sets the page number and size and raises
 * the number after each page.
 */
package com.taobao.selvodor.mvp;

import com.taobao.ecoupon.network.DianApiInData;

/**
 * Request data of a paged list.
 */
public abstract class BaseListApiInData extends DianApiInData {
    public abstract int getPageNum();

    public abstract void setPageNum(int pageNum);

    public abstract int getPageSize();

    public abstract void setPageSize(int size);
}
