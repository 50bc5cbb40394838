/*
 * Runnable that sends the bind-result acknowledgement once over the shared UDP executor, and does
 * nothing when that executor failed to build.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

/**
 * 确认绑定结果任务
 */
class AckBindResultTask implements Runnable {

    final DeviceAuthBusiness business;

    AckBindResultTask(DeviceAuthBusiness task) {
        this.business = task;
    }

    @Override
    public void run() {
        if (business.udpExecutor != null) {
            business.udpExecutor.ackBindResult();
        }
    }
}
