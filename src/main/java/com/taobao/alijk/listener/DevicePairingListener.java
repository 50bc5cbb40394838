/*
 * Callback for network pairing, reporting either the device id or a failure code and message.
 */
package com.taobao.alijk.listener;

public interface DevicePairingListener {
    void onSuccess(String deviceId);

    void onFail(int code, String errorMsg);
}
