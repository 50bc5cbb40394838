package com.taobao.alijk.base;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.login.LoginUtil;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Base of the app's screens: action-bar title and option menus, the loading spinner and the
 * empty / error / network-error views (whose retry button calls onRefreshBtnClicked), page
 * statistics, and the handling of an expired session (sign in again, then send the failed request
 * again).
 */
public class DdtBaseActivity extends FragmentActivity {
    protected String TAG = getClass().getSimpleName();

    protected LoginUtil mLoginUtil;

    private StateViewHelper mStateViews;
    private LinearLayout mOptionMenuBar;
    private boolean mOptionMenuEnabled = true;
    private RemoteBusiness mPendingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
                        }
                        onLoginSuccess();
                    }
                }
                return true;
            }
        });
        mStateViews = new StateViewHelper(this, new StateViewHelper.RetryListener() {
            @Override
            public void onRetry(View button) {
                onRefreshBtnClicked(button);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isUTEnabled()) {
            UTHelper.pageAppear(getPageName(), getUTParams());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isUTEnabled()) {
            UTHelper.pageDisappear(getPageName());
        }
    }

    public Activity getActivity() {
        return this;
    }

    /** The page's root: the frame that holds the content view. */
    public View getTopView() {
        return findViewById(android.R.id.content);
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    // ---- action bar ----

    public void showActionBar(String title) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setTitle(title);
            bar.show();
        } else {
            setTitle(title);
        }
    }

    public void showActionBar(int titleResId) {
        showActionBar(getString(titleResId));
    }

    public void hideActionBar() {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    /** Shows these views at the right end of the action bar, in order. */
    public void setOptionMenus(View[] menus) {
        ActionBar bar = getActionBar();
        if (bar == null) {
            return;
        }
        if (mOptionMenuBar == null) {
            mOptionMenuBar = new LinearLayout(this);
            mOptionMenuBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            bar.setCustomView(mOptionMenuBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
            bar.setDisplayShowCustomEnabled(true);
        }
        mOptionMenuBar.removeAllViews();
        if (menus != null) {
            for (View menu : menus) {
                if (menu.getParent() != null) {
                    ((ViewGroup) menu.getParent()).removeView(menu);
                }
                mOptionMenuBar.addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        mOptionMenuBar.setVisibility(mOptionMenuEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides one option-menu view, or, for null, all option menus of the page (the
     * action-bar views and the options menu).
     */
    public void setOptionMenuEnabled(View menu, boolean enabled) {
        if (menu != null) {
            menu.setVisibility(enabled ? View.VISIBLE : View.GONE);
            return;
        }
        mOptionMenuEnabled = enabled;
        if (mOptionMenuBar != null) {
            mOptionMenuBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean show = super.onPrepareOptionsMenu(menu);
        return mOptionMenuEnabled && show;
    }

    // ---- loading and exception views ----

    /** Exception views go into this container instead of the page's root. */
    public void setExcptionalViewContainer(ViewGroup container) {
        mStateViews.setContainer(container);
    }

    private StateViewHelper stateViews() {
        if (mStateViews.getContainer() == null) {
            mStateViews.setContainer((ViewGroup) findViewById(android.R.id.content));
        }
        return mStateViews;
    }

    public void showLoading() {
        stateViews().showLoading(null, (ViewGroup) findViewById(android.R.id.content));
    }

    public void dismissLoading() {
        mStateViews.dismissLoading();
    }

    /** A short message to the user. */
    public void showError(String msg) {
        MessageUtils.showToast(this, msg);
    }

    public void showEmptyView() {
        showEmptyView(getString(R.string.framework_empty));
    }

    public void showEmptyView(String text) {
        stateViews().showEmptyView(text);
    }

    public void showErrorView() {
        stateViews().showErrorView(getString(R.string.framework_error));
    }

    public void showNetErrorView() {
        stateViews().showErrorView(getString(R.string.framework_net_error));
    }

    public void hideAllExceptionView() {
        mStateViews.hideAllExceptionView();
    }

    /** Called by the retry button of the error views. */
    public void onRefreshBtnClicked(View view) {
        hideAllExceptionView();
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
        mLoginUtil.reLogin();
        return true;
    }

    /** True when the session had expired: signs in again. */
    public boolean handleSidError(MtopResponse response) {
        return handleSidError(null, response);
    }

    /** Called after a sign-in this page started has succeeded. */
    public void onLoginSuccess() {
        Log.d(TAG, "signed in");
    }

    // ---- statistics and keys ----

    /** The page's name in usage statistics. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    protected boolean isUTEnabled() {
        return true;
    }

    protected Map<String, String> getUTParams() {
        return null;
    }

    /** Gets each key first; true means it was handled. */
    public boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onPanelKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
