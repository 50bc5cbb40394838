/*
 * Receives the result of a KonkeUtil stopProvision call made by XkConfigStrategy.stop() and only
 * logs it. Neither outcome is passed on to any config callback.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.aliyun.alink.utils.ALog;
import com.konke.kalilib.IProvisionCallback;

class XkStopCallback implements IProvisionCallback {

    private static final String TAG = "AlinkDC_XKConfigStrategy";

    XkStopCallback(XkConfigStrategy strategy){
        this.strategy = strategy;
    }
    final XkConfigStrategy strategy;


    /**
     * A stop failure is logged at error level only.
     */
    @Override
    public void fail(String errorMsg) {
        ALog.e(TAG, "stop config failed. " + errorMsg);
    }

    @Override
    public void success(String rspMsg) {
        ALog.i(TAG, "stop config succeed. " + rspMsg );

    }
}
