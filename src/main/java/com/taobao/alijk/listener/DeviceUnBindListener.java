/*
 * Callback for an unbind request: a plain success, or a failure with a message.
 */
package com.taobao.alijk.listener;

public interface DeviceUnBindListener {
    void onSuccess();

    void onFail(String errorMsg);
}
