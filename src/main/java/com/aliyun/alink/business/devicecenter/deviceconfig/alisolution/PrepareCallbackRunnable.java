/*
 * Carries one prepare result to the UI thread. When run, it calls the owning instance's current
 * prepareCallback with success or with the error code.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

class PrepareCallbackRunnable implements Runnable {


    final AlinkDeviceConfigBiz biz;
    final boolean isSuccess;
    final DCErrorCode error;

    PrepareCallbackRunnable(final AlinkDeviceConfigBiz biz, final boolean isSuccess, final DCErrorCode error){
        this.biz = biz;
        this.isSuccess = isSuccess;
        this.error = error;
    }


    @Override
    public void run() {
        // The error code is passed only on failure; onSuccess takes no arguments.
        if(isSuccess ){
            biz.prepareCallback.onSuccess();
        }else {
            biz.prepareCallback.onFailure(error);
        }
    }

}
