/*
 * Receives the outcome of HFSmartlinkService.stopProvison and only logs it, failures at error
 * level and success at debug level. Nothing is passed to any IConfigCallback.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.aliyun.alink.utils.ALog;
import com.hf.smartlink.HFProvisonCallBack;

class HFStopCallback implements HFProvisonCallBack {

    final HFConfigStrategy strategy;

    HFStopCallback(HFConfigStrategy strategy) {
        this.strategy = strategy;
    }

    public void fail(String errMsg) {
        String TAG = "AlinkDC_HFConfigStrategy";
        ALog.e(TAG, "stop provision failed. " + errMsg);
    }

    public void success(String succMsg) {
        String TAG = "AlinkDC_HFConfigStrategy";
        ALog.d(TAG, "stopProvision" + " HF success," + succMsg);

    }
}
