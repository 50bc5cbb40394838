/*
 * Turns HF results into IConfigCallback calls. A failure string is parsed as JSON for its code,
 * which decides whether the caller hears about it. A success string is parsed into a JSONObject
 * and passed on. Any parse error on either path becomes CONFIG_ERROR.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.utils.ALog;
import com.hf.smartlink.HFProvisonCallBack;

/**
 * HF配网回调，转换为IConfigCallback的回调
 */
class HFProvisionCallback implements HFProvisonCallBack {

    final HFConfigStrategy strategy;
    final IConfigCallback callback;

    HFProvisionCallback(HFConfigStrategy strategy, IConfigCallback callback) {
        this.strategy = strategy;
        this.callback = callback;
    }

    public void fail(String statusMsg) {
        JSONObject response = null;
        String TAG = "AlinkDC_HFConfigStrategy";
        ALog.d(TAG, "startConfig(), HF" + " fail," + statusMsg);

        try {
            response = JSON.parseObject(statusMsg);
            // fastjson's getIntValue gives 0 for an absent key, so a failure message with no code
            // still reports a failure.
            int code = response.getIntValue("code");
            // For example {"code":-1} reports nothing, while {"code":2} reports CONFIG_FAILURE
            // carrying the whole message.
            if (code == -1) {// code为-1时不回调失败
                ;
            } else {
                AlinkHelper.onFailCallbck(callback,
                        DCErrorCode.CONFIG_FAILURE().setMsg("HF fail:" + statusMsg));
            }
        } catch (Exception e) {
            ALog.d(TAG, "fail,parse code error" + e);
            e.printStackTrace();
            // Used when the failure string is not JSON, so the caller is still told that something
            // failed.
            AlinkHelper.onFailCallbck(callback,
                    DCErrorCode.CONFIG_ERROR().setMsg("HF fail data format error" + e));
        }

    }

    public void success(String resultMsg) {
        JSONObject response = null;
        String TAG = "AlinkDC_HFConfigStrategy";
        ALog.d(TAG, "startConfig()," + "success," + resultMsg);
        try {
            response = JSON.parseObject(resultMsg);
            // With no callback, a successfully parsed result is dropped after it is logged.
            if (callback == null) {
                return;
            }
            // An exception thrown by the caller's onSuccess is also caught below and reported as
            // CONFIG_ERROR.
            callback.onSuccess(response);
        } catch (Exception e) {
            ALog.d(TAG, "startConfig()," + "success, parse data fail" + e);
            e.printStackTrace();

            AlinkHelper.onFailCallbck(callback, DCErrorCode.CONFIG_ERROR().setMsg("HF succ data format error" + e));
        }

    }
}
