/*
 * Receives one run's outcome; onSuccess gets the id reported by the device, or the stored uuid
 * when the server reports an existing binding.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IDeviceAuthListener {
    void onSuccess(String uuid);
    void onFail(DCErrorCode error);
    void onStatusChange(AuthStatus status);
}
