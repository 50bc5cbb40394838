/*
 * A pull may start when the list is empty or has no child views, else only when item 0 shows with
 * its top at or below the padding.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.tmall.wireless.ui.widget.TMListView;

/**
 * Stand-in for the pull-to-refresh list (outside framework code): pull-to-refresh over a
 * TMListView, handing list calls on to it.
 */
public class TMPullToRefreshListView extends PullToRefreshBase<TMListView> {

    public TMPullToRefreshListView(Context context) {
        super(context);
    }

    public TMPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TMListView createRefreshableView(Context context, AttributeSet attrs) {
        TMListView list = new TMListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        TMListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void addHeaderView(View view) {
        getRefreshableView().addHeaderView(view);
    }

    public int getHeaderViewsCount() {
        return getRefreshableView().getHeaderViewsCount();
    }

    public void addFooterView(View view) {
        getRefreshableView().addFooterView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
