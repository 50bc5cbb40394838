/*
 * Reports AcquireUUID status, then blocks in the repeating UDP uuid request until its future is
 * cancelled; it is skipped entirely when no UDP executor exists.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

/**
 * 获取Uuid任务
 */
class AcquireUuidTask implements Runnable {

    final DeviceAuthBusiness business;

    AcquireUuidTask(DeviceAuthBusiness task) {
        this.business = task;
    }

    @Override
    public void run() {
        if (business.udpExecutor != null) {
            business.setStatus(AuthStatus.AcquireUUID);
            business.udpExecutor.acquireUuid();
        }
    }
}
