package com.aliyun.alink.business.devicecenter.deviceauth;

public enum AuthStatus {
    /**
     * init
     * 获取设备UUID
     */
    AcquireUUID,

    /**
     * 授权
     * 获取authToken
     */
    RequestToken,

    /**
     * 下发authToken到设备
     */
    SendToken,

    /**
     * 等待结果
     */
    WaitResult,
}
