/*
 * Blocks in the UDP loop that resends the given token every second, until its future is cancelled
 * or the pool shuts down; it is skipped when no UDP executor exists.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

/**
 * 发送Auth消息任务
 */
class SendAuthTokenTask implements Runnable {

    final DeviceAuthBusiness business;
    private String token;

    public SendAuthTokenTask(DeviceAuthBusiness task, String token) {
        this.business = task;
        this.token = token;
    }

    @Override
    public void run() {
        if (business.udpExecutor != null) {
            business.udpExecutor.sendBindAuthToken(token);
        }
    }
}
