/*
 * Turns libsmartlink results into IConfigCallback calls. A failure string becomes a
 * CONFIG_FAILURE. A success string is parsed with fastjson and handed on as a JSONObject.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.utils.ALog;

import net.broadbox.toywifi.app.MyCallback;

/**
 * DL配网回调，转换为IConfigCallback的回调
 */
class DLProvisionCallback implements MyCallback {

    final DLConfigStrategy strategy;
    final IConfigCallback callback;

    DLProvisionCallback(DLConfigStrategy strategy, IConfigCallback callback) {
        this.strategy = strategy;
        this.callback = callback;
    }


    public void onFail(String s) {
        String TAG = "AlinkDC_DLConfigStrategy";
        ALog.e(TAG, "startConfig failed. " + s);

        // The library's string is appended unchanged after the "DL fail:" prefix.
        AlinkHelper.onFailCallbck(callback,
                DCErrorCode.CONFIG_FAILURE().setMsg("DL fail:" + s));
    }

    public void onSuccess(String message) {
        JSONObject response = null;
        String TAG = "AlinkDC_DLConfigStrategy";
        ALog.d(TAG, "config success" + message);
        try {
            // Parsing happens before the null check, so a message that is not JSON is reported as
            // CONFIG_ERROR even when no callback will receive a success.
            response = JSONObject.parseObject(message);
            if (callback == null) {
                return;
            }
            // An exception thrown by the caller's onSuccess is caught below as well and turned
            // into a CONFIG_ERROR.
            callback.onSuccess(response);
        } catch (Exception e) {
            ALog.d(TAG, "parse dl data fail" + e);
            e.printStackTrace();

            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR()
                    .setMsg("XK succ, data parse error" + e));
        }
    }
}
