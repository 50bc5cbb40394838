/*
 * Listener for prepareDeviceConfig; AlinkHelper.onFailCallbck invokes its onFailure on the main
 * thread.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

/**
 * 预配网回调
 */
public interface IPrepareCallback {
    void onSuccess();

    void onFailure(DCErrorCode error);
}
