/*
 * Implemented by the caller of startDeviceConfig; AlinkHelper.onFailCallbck invokes its onFailure
 * on the main thread.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.Map;

/**
 * 配网回调：进度和结果都经onSuccess返回（见DCAliStep），失败经onFailure返回。
 */
public interface IConfigCallback {
    void onSuccess(Map result);

    void onFailure(DCErrorCode error);
}
