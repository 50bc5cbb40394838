/*
 * Scheduled 3.1 s after the token send starts and cancelled when the device accepts the token; if
 * it runs, it fails the flow with the send-timeout code through the callback's business.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.utils.ALog;

/**
 * 发送token超时3.1s任务
 */
class SendTokenTimeoutTask implements Runnable {

    final AuthTokenCallback callback;

    SendTokenTimeoutTask(AuthTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ALog.d("DeviceAuthBusiness", "SendToken,timeout");
        callback.business.authFail(DCErrorCode.AUTH_SEND_AUTHCODE_TIMEOUT());
    }
}
