/*
 * Connects a screen's pull-to-refresh list to its presenter. onCreate passes the list, both
 * switches, and this screen (as context and as both listeners) to PullList.wire. A pull calls
 * requestData and reaching the end calls requestMoreData. The presenter answers through
 * onListLoaded or onListLoadFailed, which end the pull and set the footer through PullList. A null
 * list from getListView is skipped there, so the screen stays unwired.
 */
package com.taobao.alijk.mvp.view;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.selvodor.mvp.contract.BaseListContract;
import com.tmall.wireless.ui.widget.TMListView;

/**
 * Base of the list screens built as view, presenter and model: a pull-to-refresh list whose pull
 * reloads and whose end loads the next page (each unless the screen turns it off).
 */
public abstract class BaseListActivityView<P extends BaseListContract.IListPresenter, L extends PullToRefreshBase>
        extends BaseActivityView<P>
        implements BaseListContract.IListView<BaseAdapter>, PullToRefreshBase.OnRefreshListener, TMListView.loadMoreListener {

    protected abstract L getListView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; when openRefresh is false, PullList disables the pull mode
        // instead of adding a listener.
        PullList.wire(getListView(), openRefresh(), openLoadMore(), this, this, this);
    }

    @Override
    public boolean openRefresh() {
        return true;
    }

    @Override
    public boolean openLoadMore() {
        return true;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        PullList.setAdapter(getListView(), adapter);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (mPresenter != null) {
            mPresenter.requestData();
        }
    }

    @Override
    public void onLoadMore() {
        if (mPresenter != null) {
            mPresenter.requestMoreData();
        }
    }

    @Override
    public void onListLoaded(boolean hasMore) {
        PullList.loaded(getListView(), openLoadMore(), hasMore);
    }

    @Override
    public void onListLoadFailed() {
        PullList.failed(getListView(), openLoadMore());
    }
}
