/*
 * Polling step, run every 2 s after the device accepts the token, that asks the server whether the
 * binding exists; if a run throws, the fixed-delay schedule stops all further runs.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.aliyun.alink.utils.ALog;

/**
 * 调用mtop检查绑定关系任务
 */
class AuthCheckTask implements Runnable {

    final DeviceAuthBusiness business;

    AuthCheckTask(DeviceAuthBusiness task) {
        this.business = task;
    }

    @Override
    public void run() {
        ALog.d("DeviceAuthBusiness", "AuthCheckFinishTask, run()");
        business.checkBindingAuthorized();
    }
}
