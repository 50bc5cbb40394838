/*
 * Scheduled 10 s after start and cancelled once a uuid reply arrives; if it still runs, it fails
 * the flow with the uuid-timeout code.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.utils.ALog;

/**
 * 获取UUID超时10s任务
 */
class AcquireUuidTimeoutTask implements Runnable {

    final DeviceAuthBusiness business;

    AcquireUuidTimeoutTask(DeviceAuthBusiness task) {
        this.business = task;
    }

    @Override
    public void run() {
        ALog.d("DeviceAuthBusiness", "AcquireUUID,10s timeout");
        business.authFail(DCErrorCode.AUTH_ACQUIRE_UUID_TIMEOUT());
    }
}
