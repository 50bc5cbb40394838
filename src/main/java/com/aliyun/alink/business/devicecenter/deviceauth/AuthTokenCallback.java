/*
 * Handles the server reply to the token request. On success it stores the token, moves to
 * SendToken, and starts both a 3.1 s send timeout and the repeating UDP send of that token. On
 * failure, code 3086 counts as an existing binding and is reported as success with the stored
 * uuid; any other failure is reported as the parsed server error.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.mtop.AlinkResponse;
import com.aliyun.alink.business.mtop.ApiCallback;
import com.aliyun.alink.business.mtop.ApiRequestData;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.utils.ALog;

import java.util.concurrent.TimeUnit;

/**
 * 请求获取authToken回调
 */
class AuthTokenCallback implements ApiCallback {

    final DeviceAuthBusiness business;

    AuthTokenCallback(DeviceAuthBusiness business) {
        this.business = business;
    }

    @Override
    public void onSuccess(ApiRequestData request, AlinkResponse response) {
        try {
            ALog.d("DeviceAuthBusiness", "requestAuthToken(),onSuccess,rsp="
                    + (response.data != null ? response.data.toString() : " empty data"));
            // A null data field or a payload that is not an object throws here and lands in the
            // catch, which turns a successful call into an AUTH_ERROR failure.
            String authToken = ((JSONObject) response.data.data).getString("authToken");
            //请求成功, 发送authToken给设备
            business.authToken = authToken;
            business.setStatus(AuthStatus.SendToken);
            //3.1s发送超时
            business.sendTokenTimeoutFuture = business.executor.schedule(new SendTokenTimeoutTask(this), 3100, TimeUnit.MILLISECONDS);
            business.sendTokenFuture = business.executor.submit(new SendAuthTokenTask(business, business.authToken));
        } catch (Exception e) {
            ALog.d("DeviceAuthBusiness", "requestAuthToken,onSucc, error," + e);
            business.authFail(DCErrorCode.AUTH_ERROR().setMsg("requestAuthToken succ,but parse error"));
        }
    }

    @Override
    public boolean isMainThread() {
        return false;
    }

    @Override
    public void onFailure(ApiRequestData request, AlinkResponse response) {
        ALog.d("DeviceAuthBusiness", "requestAuthToken(),onFailed,rsp=" + (response.data != null ? response.data.toString() : " empty data"));
        //请求失败
        if (response.data != null && "3086".equals(response.data.code)) {
            //已有绑定关系，成功
            ALog.d("DeviceAuthBusiness", "requestAuthToken(),onFailed, 已有绑定关系");
            business.authSuccess(business.uuid);
        } else {
            business.authFail(DCErrorCode.parseMtopRsp(response));
        }
    }
}
