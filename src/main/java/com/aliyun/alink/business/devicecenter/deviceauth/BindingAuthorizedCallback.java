/*
 * Handles each poll of the binding check. Success is reported only when the reply carries a
 * non-empty udid and the same authToken this flow sent. Any other reply, a parse error or a failed
 * call is only logged, and the next poll 2 s later tries again.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.mtop.AlinkResponse;
import com.aliyun.alink.business.mtop.ApiCallback;
import com.aliyun.alink.business.mtop.ApiRequestData;
import com.aliyun.alink.utils.ALog;

/**
 * 检查绑定关系回调
 */
class BindingAuthorizedCallback implements ApiCallback {

    final DeviceAuthBusiness business;

    BindingAuthorizedCallback(DeviceAuthBusiness business) {
        this.business = business;
    }

    @Override
    public void onSuccess(ApiRequestData request, AlinkResponse response) {
        ALog.d("DeviceAuthBusiness", "isBindingAuthorized(),onSuccess,,rsp="
                + (response.data != null ? response.data.toString() : " empty data"));
        //成功
        try {
            String authToken = ((JSONObject) response.data.data).getString("authToken");
            String udid = ((JSONObject) response.data.data).getString("udid");
            // Example: a reply token "abc" while the business holds "abd" fails the equals test,
            // so the flow keeps waiting for a later poll or the 20 s timeout.
            if (!TextUtils.isEmpty(udid) && !TextUtils.isEmpty(authToken) && authToken.equals(business.authToken)) {
                ALog.d("DeviceAuthBusiness", "onCommand, auth succ");
                business.udid = udid;
                business.authSuccess(business.udid);
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthBusiness", "isBindingAuthorized(),succ, but parse error," + e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean isMainThread() {
        return false;
    }

    @Override
    public void onFailure(ApiRequestData request, AlinkResponse response) {
        ALog.d("DeviceAuthBusiness", "isBindingAuthorized(),onFailed,rsp=" + (response.data != null ? response.data.toString() : " empty data"));
        //失败
    }
}
