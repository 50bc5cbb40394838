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

    /** A list screen; T is the type of its adapter. */
    interface IListView<T> extends BaseContract.IView {
        void setAdapter(T adapter);

        /** Whether pulling the list down reloads it. */
        boolean openRefresh();

        /** Whether scrolling to the end loads the next page. */
        boolean openLoadMore();

        /** A page arrived; hasMore tells whether more follow. */
        void onListLoaded(boolean hasMore);

        /** A page failed to load. */
        void onListLoadFailed();
    }

    /** A list screen's presenter. */
    interface IListPresenter extends BaseContract.IPresenter {
        /** Loads the next page. */
        void requestMoreData();
    }

    /** A list screen's model: the rows loaded so far. */
    interface IListModel<T, DL, SL> extends BaseContract.IModel<DL, SL> {
        T getItem(int position);

        List<T> getListData();

        int getCount();

        void requestMoreData();
    }

    /** Told the outcome of each page. */
    interface IListDataListener extends BaseContract.IDataListener {
        void notifyListDataChange(boolean hasMore);
    }
}
