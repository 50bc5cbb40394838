package com.taobao.alijk.model;

import com.taobao.mobile.dipei.login.LoginUtil;

/**
 * The signed-in user's state, read from the sign-in client.
 */
public class UserInfo {
    private static final UserInfo INSTANCE = new UserInfo();

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return LoginUtil.isLogin();
    }
}
