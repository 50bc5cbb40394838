package com.taobao.alijk.base;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.login.LoginUtil;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Base of the app's fragments: the loading spinner and the empty / error / network-error views
 * (whose retry button calls onRefreshBtnClick), the host's action-bar title, page statistics, and
 * the handling of an expired session (sign in again, then send the failed request again).
 */
public class BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();

    public LoginUtil mLoginUtil;

    private StateViewHelper mStateViews;
    private boolean mSkipUT;
    private RemoteBusiness mPendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginUtil = new LoginUtil(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (mLoginUtil.loginState()) {
                    mLoginUtil.setLoginState(false);
                    if (msg.what == LoginUtil.LOGIN_SUCCESS) {
                        RemoteBusiness pending = mPendingRequest;
                        mPendingRequest = null;
                        if (pending != null) {
                            pending.asyncRequest();
                        } else {
                            retryRequest();
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mSkipUT) {
            UTHelper.pageAppear(getPageName(), null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mSkipUT) {
            UTHelper.pageDisappear(getPageName());
        }
    }

    @Override
    public void onDestroyView() {
        if (mStateViews != null) {
            mStateViews.dismissLoading();
            mStateViews.hideAllExceptionView();
            if (mStateViews.getContainer() == getView()) {
                mStateViews.setContainer(null);
            }
        }
        super.onDestroyView();
    }

    public Context getContext() {
        return getActivity();
    }

    /** The page's name in usage statistics. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** A fragment inside another page leaves the statistics to that page. */
    public void skipUT(boolean skip) {
        mSkipUT = skip;
    }

    public void showActionBar(String title) {
        if (getActivity() instanceof DdtBaseActivity) {
            ((DdtBaseActivity) getActivity()).showActionBar(title);
        } else if (getActivity() != null) {
            ActionBar bar = getActivity().getActionBar();
            if (bar != null) {
                bar.setTitle(title);
                bar.show();
            } else {
                getActivity().setTitle(title);
            }
        }
    }

    /** Removes the message-box entry from the options menu; the pages here have no message box. */
    public void disableMessageBoxEnter(Menu menu) {
        if (menu == null) {
            return;
        }
        for (int i = menu.size() - 1; i >= 0; i--) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.framework_menu_message_box) {
                menu.removeItem(item.getItemId());
            }
        }
    }

    // ---- loading and exception views ----

    /** Exception views go into this container instead of the fragment's root view. */
    public void setExcptionalViewContainer(ViewGroup container) {
        states().setContainer(container);
    }

    private StateViewHelper states() {
        if (mStateViews == null) {
            mStateViews = new StateViewHelper(getActivity(), new StateViewHelper.RetryListener() {
                @Override
                public void onRetry(View button) {
                    hideAllExceptionView();
                    onRefreshBtnClick();
                }
            });
        }
        if (mStateViews.getContainer() == null && getView() instanceof ViewGroup) {
            mStateViews.setContainer((ViewGroup) getView());
        }
        return mStateViews;
    }

    private ViewGroup activityContent() {
        return getActivity() == null ? null : (ViewGroup) getActivity().findViewById(android.R.id.content);
    }

    /** Shows the spinner over the given view when it can hold it, else over the page. */
    public void showLoading(View view) {
        if (getActivity() == null) {
            return;
        }
        states().showLoading(view instanceof ViewGroup ? (ViewGroup) view : null, activityContent());
    }

    public void showLoading() {
        showLoading(getView());
    }

    public void dismissLoading() {
        if (mStateViews != null) {
            mStateViews.dismissLoading();
        }
    }

    /** A short message to the user. */
    public void showError(String msg) {
        MessageUtils.showToast(getActivity(), msg);
    }

    public void showEmptyView() {
        if (getActivity() != null) {
            states().showEmptyView(getString(R.string.framework_empty));
        }
    }

    public void showErrorView() {
        if (getActivity() != null) {
            states().showErrorView(getString(R.string.framework_error));
        }
    }

    public void showNetErrorView() {
        if (getActivity() != null) {
            states().showErrorView(getString(R.string.framework_net_error));
        }
    }

    public void hideAllExceptionView() {
        if (mStateViews != null) {
            mStateViews.hideAllExceptionView();
        }
    }

    /** Called by the retry button of the error views. */
    protected void onRefreshBtnClick() {
        retryRequest();
    }

    /** Loads the page's data again; called after a sign-in this fragment started. */
    public void retryRequest() {
        Log.d(TAG, "retryRequest");
    }

    /** Whether a page that needs a sign-in shows the signed-out view. */
    protected boolean isNotLoginViewEnabled() {
        return false;
    }

    // ---- gateway answers ----

    /** True when the request failed for want of a network. */
    public boolean ErrorNetCheck(MtopResponse response) {
        return response == null || response.isNetworkError();
    }

    /**
     * True when the session had expired: signs in again and, once signed in, sends the request
     * again (its listener gets the new answer).
     */
    public boolean handleSidError(RemoteBusiness business, MtopResponse response) {
        if (response == null || !response.isSessionInvalid()) {
            return false;
        }
        mPendingRequest = business;
        if (mLoginUtil != null) {
            mLoginUtil.reLogin();
        }
        return true;
    }

    /** True when the session had expired: signs in again, then calls retryRequest. */
    public boolean handleSidError(MtopResponse response) {
        return handleSidError(null, response);
    }
}
