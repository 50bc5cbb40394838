/*
 * Wraps a callback payload together with its posting handler, so AuthHandler can recognise its own
 * messages by their type.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

public class AuthMessage {

    final AuthHandler handler;
    public Object payload;

    public AuthMessage(AuthHandler handler, Object payload) {
        this.handler = handler;
        this.payload = payload;
    }
}
