package com.taobao.alijk.mvp.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tmall.wireless.ui.widget.TMListView;

/**
 * The pull-to-refresh list handling that the list activity and list fragment views share. A null
 * list is left alone.
 */
final class PullList {

    private PullList() {
    }

    /** Pull reloads and the end loads the next page, each only if the view opens it. */
    static void wire(PullToRefreshBase list, boolean openRefresh, boolean openLoadMore, Context context,
                     PullToRefreshBase.OnRefreshListener refresh, TMListView.loadMoreListener loadMore) {
        if (list == null) {
            return;
        }
        if (openRefresh) {
            list.setOnRefreshListener(refresh);
        } else {
            list.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        View inner = list.getRefreshableView();
        if (inner instanceof TMListView) {
            if (openLoadMore) {
                ((TMListView) inner).enableAutoLoadMore(context, loadMore);
            } else {
                ((TMListView) inner).disableAutoLoadMore();
            }
        }
    }

    static void setAdapter(PullToRefreshBase list, BaseAdapter adapter) {
        if (list != null && list.getRefreshableView() instanceof AbsListView) {
            ((AbsListView) list.getRefreshableView()).setAdapter(adapter);
        }
    }

    /** A page arrived: the pull ends, and the end loads more only if more follow. */
    static void loaded(PullToRefreshBase list, boolean openLoadMore, boolean hasMore) {
        if (list == null) {
            return;
        }
        list.onRefreshComplete();
        View inner = list.getRefreshableView();
        if (inner instanceof TMListView && openLoadMore) {
            if (hasMore) {
                ((TMListView) inner).loadMoreOnSuccessWithMore();
            } else {
                ((TMListView) inner).loadMoreOnFinish(true);
            }
        }
    }

    /** A page failed: the pull ends, and the end offers to load it again. */
    static void failed(PullToRefreshBase list, boolean openLoadMore) {
        if (list == null) {
            return;
        }
        list.onRefreshComplete();
        View inner = list.getRefreshableView();
        if (inner instanceof TMListView && openLoadMore) {
            ((TMListView) inner).loadMoreOnFail();
        }
    }
}
