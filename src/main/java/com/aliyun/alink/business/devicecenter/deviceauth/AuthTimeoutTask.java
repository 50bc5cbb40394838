/*
 * Scheduled 20 s after start, and never cancelled by any later step; it stops only when destroy
 * shuts the pool down, and otherwise fails the flow with the overall timeout code.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.utils.ALog;

/**
 * auth 整体超时20s任务
 */
class AuthTimeoutTask implements Runnable {

    final DeviceAuthBusiness business;

    AuthTimeoutTask(DeviceAuthBusiness task) {
        this.business = task;
    }

    @Override
    public void run() {
        ALog.d("DeviceAuthBusiness", "auth 整体 20s超时");
        business.authFail(DCErrorCode.AUTH_TIMEOUT());
    }
}
