package com.taobao.mobile.dipei.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import backend.SignIn;

/**
 * Stand-in for the host's sign-in client (outside framework code), backed by the sign-in
 * stand-in. reLogin signs in and then hands the callback message 1 (success) or 0 (failure) on
 * the main thread; loginState tells whether a sign-in this client started is still being
 * reported.
 */
public class LoginUtil {
    public static final int LOGIN_FAIL = 0;
    public static final int LOGIN_SUCCESS = 1;

    private final Handler mHandler;
    private volatile boolean mLoginState;

    public LoginUtil() {
        this(null);
    }

    public LoginUtil(Handler.Callback callback) {
        mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    public void reLogin() {
        reLogin(true);
    }

    /**
     * Signs in again; showUI asks for the sign-in page, which the stand-in does not need.
     */
    public void reLogin(boolean showUI) {
        mLoginState = true;
        SignIn.signIn();
        Message.obtain(mHandler, SignIn.session() != null ? LOGIN_SUCCESS : LOGIN_FAIL).sendToTarget();
    }

    public boolean loginState() {
        return mLoginState;
    }

    public void setLoginState(boolean state) {
        mLoginState = state;
    }

    public static boolean isLogin() {
        return SignIn.session() != null;
    }
}
