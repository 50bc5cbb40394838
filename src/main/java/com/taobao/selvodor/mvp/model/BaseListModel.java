/*
 * Keeps the rows of a paged list on top of BaseModel. prepareApiInData resets paging and marks the
 * next main answer as the first page. onSuccess clears the old rows on that first answer, appends
 * each page's rows and raises the page number. requestMoreData sends the same request data again.
 * mFirstPage links these steps, and the page number lives in the request data, so paging continues
 * only from data that request() built.
 */
package com.taobao.selvodor.mvp.model;

import android.os.Bundle;

import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.business.BaseRemoteBusiness;
import com.taobao.selvodor.mvp.BaseListApiInData;
import com.taobao.selvodor.mvp.contract.BaseContract;
import com.taobao.selvodor.mvp.contract.BaseListContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list models: request() loads the first page afresh, requestMoreData() the
 * next; each page's rows are added to the list, and the data listener hears whether more pages
 * follow (fewer rows than the answer's total) or that the list is empty.
 */
public abstract class BaseListModel<T, B extends BaseRemoteBusiness, DL extends BaseListContract.IListDataListener,
        SL extends BaseContract.ISessionListener, IN extends BaseListApiInData>
        extends BaseModel<B, DL, SL, IN> implements BaseListContract.IListModel<T, DL, SL> {

    private List<T> mListData = new ArrayList<>();
    /**
     * Set by prepareApiInData and cleared by the first main answer, so a new request replaces the
     * old rows only when its first page arrives; the list is not emptied at request time.
     */
    private boolean mFirstPage;

    public BaseListModel(DL dataListener, SL sessionListener, Bundle bundle) {
        super(dataListener, sessionListener, bundle);
    }

    protected int getPageSize() {
        return 20;
    }

    protected int getInitPageNum() {
        return 1;
    }

    @Override
    protected void prepareApiInData(IN inData) {
        if (inData != null) {
            inData.setPageNum(getInitPageNum());
            inData.setPageSize(getPageSize());
        }
        mFirstPage = true;
    }

    @Override
    public void requestMoreData() {
        // With no request data no first page was ever asked for, so this starts from the first
        // page instead of sending nothing.
        if (getApiInData() == null) {
            request();
        } else {
            send();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(RemoteBusiness business, Object context, int requestType, Object outData) {
        if (requestType != getMainRequestType()) {
            super.onSuccess(business, context, requestType, outData);
            return;
        }
        saveRequestData(business, context, requestType, outData);
        if (mFirstPage) {
            mListData.clear();
            mFirstPage = false;
        }
        boolean hasMore = false;
        if (outData instanceof BaseListContract.IListApiOutData) {
            BaseListContract.IListApiOutData page = (BaseListContract.IListApiOutData) outData;
            List rows = page.getListData();
            if (rows != null) {
                mListData.addAll(rows);
            }
            // Example: total 45, page size 20. After pages 1 and 2 the list holds 40, and 40 < 45
            // gives true. After page 3 it holds 45 and gives false. A null or empty page also
            // gives false, whatever the total says.
            hasMore = rows != null && !rows.isEmpty() && mListData.size() < page.getTotalCount();
            if (getApiInData() != null) {
                getApiInData().setPageNum(getApiInData().getPageNum() + 1);
            }
        }
        if (getDataListener() == null) {
            return;
        }
        // Emptiness is judged on all rows held, not on this page, so an empty later page after
        // earlier rows still reports a change with hasMore false.
        if (getCount() == 0) {
            getDataListener().notifyDataEmpty();
        } else {
            getDataListener().notifyListDataChange(hasMore);
        }
    }

    protected void setListData(List<T> listData) {
        // Null becomes an empty list, so getCount and getItem work on it. A given list is kept as
        // the backing list, so later pages are appended to that same list.
        mListData = listData == null ? new ArrayList<T>() : listData;
    }

    @Override
    public List<T> getListData() {
        return mListData;
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < mListData.size() ? mListData.get(position) : null;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }
}
