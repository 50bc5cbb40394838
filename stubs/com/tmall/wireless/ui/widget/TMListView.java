package com.tmall.wireless.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the UI kit's list view (outside framework code): a ListView that, with auto load
 * enabled, asks its listener for more rows when the last row (or, with preloading, one of the last
 * few rows) scrolls into view, shows a footer meanwhile, and waits for the answer before asking
 * again. A list with no rows yet (its first page is the screen's own load) asks for none.
 */
public class TMListView extends ListView {
    private static final int PRELOAD_ROWS = 3;

    /** Asked to load the next page. */
    public interface loadMoreListener {
        void onLoadMore();
    }

    private loadMoreListener mLoadMoreListener;
    private boolean mPreLoad = true;
    private boolean mLoading;
    private boolean mHasMore = true;
    private TextView mLoadMoreFooter;

    public TMListView(Context context) {
        this(context, null);
    }

    public TMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int margin = mPreLoad ? PRELOAD_ROWS : 0;
                int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - margin) {
                    loadMore();
                }
            }
        });
    }

    public void disablePreLoadOnScroll(boolean disable) {
        mPreLoad = !disable;
    }

    public void enableAutoLoadMore(Context context, loadMoreListener listener) {
        mLoadMoreListener = listener;
        mHasMore = true;
        mLoading = false;
        if (mLoadMoreFooter == null) {
            mLoadMoreFooter = new TextView(context);
            mLoadMoreFooter.setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            mLoadMoreFooter.setPadding(0, pad, 0, pad);
            mLoadMoreFooter.setText("加载中…");
            mLoadMoreFooter.setVisibility(View.GONE);
            mLoadMoreFooter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHasMore = true;
                    loadMore();
                }
            });
            addFooterView(mLoadMoreFooter, null, false);
        }
    }

    public void disableAutoLoadMore() {
        mLoadMoreListener = null;
        mLoading = false;
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.setVisibility(View.GONE);
        }
    }

    /** The page arrived and more pages follow. */
    public void loadMoreOnSuccessWithMore() {
        mLoading = false;
        mHasMore = true;
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.setVisibility(View.GONE);
        }
    }

    /** The page arrived; noMore tells that it was the last one. */
    public void loadMoreOnFinish(boolean noMore) {
        mLoading = false;
        mHasMore = !noMore;
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.setVisibility(View.GONE);
        }
    }

    /** The page failed; the footer offers a retry. */
    public void loadMoreOnFail() {
        mLoading = false;
        mHasMore = false;
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.setText("加载失败，点击重试");
            mLoadMoreFooter.setVisibility(View.VISIBLE);
        }
    }

    private void loadMore() {
        if (mLoadMoreListener == null || mLoading || !mHasMore) {
            return;
        }
        mLoading = true;
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.setText("加载中…");
            mLoadMoreFooter.setVisibility(View.VISIBLE);
        }
        mLoadMoreListener.onLoadMore();
    }
}
