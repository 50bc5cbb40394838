package com.taobao.alijk.mvp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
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
        L list = getListView();
        if (list == null) {
            return;
        }
        if (openRefresh()) {
            list.setOnRefreshListener(this);
        } else {
            list.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        View inner = list.getRefreshableView();
        if (inner instanceof TMListView) {
            if (openLoadMore()) {
                ((TMListView) inner).enableAutoLoadMore(this, this);
            } else {
                ((TMListView) inner).disableAutoLoadMore();
            }
        }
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
        L list = getListView();
        if (list != null && list.getRefreshableView() instanceof AbsListView) {
            ((AbsListView) list.getRefreshableView()).setAdapter(adapter);
        }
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
        L list = getListView();
        if (list == null) {
            return;
        }
        list.onRefreshComplete();
        View inner = list.getRefreshableView();
        if (inner instanceof TMListView && openLoadMore()) {
            if (hasMore) {
                ((TMListView) inner).loadMoreOnSuccessWithMore();
            } else {
                ((TMListView) inner).loadMoreOnFinish(true);
            }
        }
    }

    @Override
    public void onListLoadFailed() {
        L list = getListView();
        if (list == null) {
            return;
        }
        list.onRefreshComplete();
        View inner = list.getRefreshableView();
        if (inner instanceof TMListView && openLoadMore()) {
            ((TMListView) inner).loadMoreOnFail();
        }
    }
}
