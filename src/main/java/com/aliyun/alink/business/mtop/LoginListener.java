package com.aliyun.alink.business.mtop;

/**
 * Mtop登录监听
 *
 */
public interface LoginListener {
    /**
     * 会话超时，登录失效
     */
    void onSessionInvalid();

    /**
     * 获取登录令牌，沙箱环境下随请求发送
     * @return String 登录令牌
     */
    String getToken();
}
