package com.taobao.alijk.mvp.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.alijk.model.UserInfo;
import com.taobao.alijk.view.CustomActionBar;
import com.taobao.selvodor.mvp.contract.BaseContract;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Base of the screens built as view, presenter and model. onCreate asks, in this order, for the
 * title, the content view and the presenter, then loads: after signing in when the screen needs
 * it, and only with a network when it needs one (else the network-error view, whose retry loads
 * again).
 */
public abstract class BaseActivityView<P extends BaseContract.IPresenter> extends DdtBaseActivity
        implements BaseContract.IView {
    protected P mPresenter;
    private LayoutInflater mInflater;
    private View mContentView;
    private boolean mWaitingForLogin;

    protected abstract P producePresenter();

    protected abstract String getActionBarTitle();

    protected abstract boolean requireLogin();

    protected abstract boolean requireNetWorkAtLoaing();

    protected abstract CustomActionBar.Style getActionBarType();

    protected abstract View getContentView();

    /** Hook to set up views after the content view is in place. */
    protected void initCustomView() {
    }

    /** Where the loading and exception views go; null for the page's root. */
    protected ViewGroup getExceptionalViewContainer() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        String title = getActionBarTitle();
        if (getActionBarType() == CustomActionBar.Style.NONE) {
            hideActionBar();
        } else {
            showActionBar(title);
        }
        mContentView = getContentView();
        if (mContentView != null) {
            setContentView(mContentView);
        }
        ViewGroup container = getExceptionalViewContainer();
        if (container != null) {
            setExcptionalViewContainer(container);
        }
        initCustomView();
        mPresenter = producePresenter();
        load();
    }

    /** Loads the screen's data, once the sign-in and network needs are met. */
    protected void load() {
        if (requireLogin() && !UserInfo.getInstance().isLogin()) {
            mWaitingForLogin = true;
            mLoginUtil.reLogin();
            return;
        }
        if (requireNetWorkAtLoaing() && !isNetworkAvailable()) {
            showNetErrorView();
            return;
        }
        hideAllExceptionView();
        showLoading();
        if (mPresenter != null) {
            mPresenter.requestData();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        if (mWaitingForLogin) {
            mWaitingForLogin = false;
            load();
        }
    }

    @Override
    public void onRefreshBtnClicked(View view) {
        super.onRefreshBtnClicked(view);
        load();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public Context getContext() {
        return this;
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
