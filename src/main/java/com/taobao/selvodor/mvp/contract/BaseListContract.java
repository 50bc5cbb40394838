package com.taobao.selvodor.mvp.contract;

import java.util.List;

/**
 * Contract of a paged list screen.
 */
public interface BaseListContract {

    /** The answer of a paged list request. */
    interface IListApiOutData<T> {
        int getTotalCount();

        List getListData();
    }
}
