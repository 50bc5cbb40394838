/*
 * Carries one config result to the UI thread. When run, it calls the owning instance's current
 * configCallback with either the result map or the error code.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.Map;

class ConfigCallbackRunnable implements Runnable {

    final AlinkDeviceConfigBiz biz;
    final boolean isSuccess;
    final Map result;
    final DCErrorCode error;

    ConfigCallbackRunnable(final AlinkDeviceConfigBiz biz, final boolean isSuccess, final Map result, final DCErrorCode error){
        this.biz = biz;
        this.isSuccess = isSuccess;
        this.result = result;
        this.error = error;
    }


    @Override
    public void run() {
        // The result map is used only on success and the error code only on failure. Each branch
        // reads biz.configCallback at run time.
        if (isSuccess) {
            biz.configCallback.onSuccess(result);
        } else {
            biz.configCallback.onFailure(error);
        }
    }
}
