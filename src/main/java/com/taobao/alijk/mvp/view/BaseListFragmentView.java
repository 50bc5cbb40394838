package com.taobao.alijk.mvp.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.taobao.alijk.base.BaseFragment;
import com.taobao.alijk.model.UserInfo;
import com.taobao.selvodor.mvp.contract.BaseListContract;
import com.tmall.wireless.ui.widget.TMListView;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Base of the list fragments built as view, presenter and model: makes the content view and the
 * presenter when its view is first made, wires the pull-to-refresh list (pull reloads, the end
 * loads the next page, each if the fragment opens it). The fragment starts loading itself (e.g. in
 * onResume); the retry button loads again, after signing in or with a network when the fragment
 * needs them.
 */
public abstract class BaseListFragmentView<P extends BaseListContract.IListPresenter, L extends PullToRefreshBase>
        extends BaseFragment
        implements BaseListContract.IListView<BaseAdapter>, PullToRefreshBase.OnRefreshListener, TMListView.loadMoreListener {
    private P mPresenter;
    private LayoutInflater mInflater;
    private View mContentView;

    protected abstract L getListView();

    protected abstract P producePresenter();

    protected abstract boolean requireNetWorkAtLoaing();

    protected abstract boolean requireLogin();

    protected abstract View getContentView();

    @Override
    public abstract boolean openRefresh();

    @Override
    public abstract boolean openLoadMore();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mInflater = inflater;
            mContentView = getContentView();
            PullList.wire(getListView(), openRefresh(), openLoadMore(), getActivity(), this, this);
            mPresenter = producePresenter();
        } else if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    /** Loads the data, once the sign-in and network needs are met. */
    protected void load() {
        if (requireLogin() && !UserInfo.getInstance().isLogin()) {
            if (mLoginUtil != null) {
                mLoginUtil.reLogin();
            }
            return;
        }
        if (requireNetWorkAtLoaing() && !isNetworkAvailable()) {
            showNetErrorView();
            return;
        }
        hideAllExceptionView();
        if (mPresenter != null) {
            mPresenter.requestData();
        }
    }

    /** After a sign-in this fragment started. */
    @Override
    public void retryRequest() {
        load();
    }

    @Override
    protected void onRefreshBtnClick() {
        load();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = getActivity() == null ? null
                : (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    public P getPresenter() {
        return mPresenter;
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

    @Override
    public void showContent(boolean show) {
        if (mContentView != null) {
            mContentView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The error view, and the server's message as a hint. */
    @Override
    public void showErrorView(MtopResponse response) {
        showErrorView();
        if (response != null && !TextUtils.isEmpty(response.getRetMsg())) {
            showToastHint(response.getRetMsg());
        }
    }

    @Override
    public void showToastHint(String hint) {
        showError(hint);
    }
}
