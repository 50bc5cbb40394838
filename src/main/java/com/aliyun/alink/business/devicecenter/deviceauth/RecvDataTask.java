/*
 * Runs the blocking UDP receive loop and holds the three reply handlers that advance the flow. A
 * uuid reply starts the token request, an accepted token starts server polling, and a binding
 * notice ends the run. The handlers run on the receive thread and work on the shared business
 * fields.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.utils.ALog;

import java.util.concurrent.TimeUnit;

/**
 * udp接收数据任务
 */
class RecvDataTask implements Runnable {

    final DeviceAuthBusiness business;

    RecvDataTask(DeviceAuthBusiness task) {
        this.business = task;
    }

    final void handleUuidResult(JSONObject result) {
        // The device answers every uuid broadcast. Example: replies to the 0 s and 1 s sends both
        // arrive; the first moves status to RequestToken, and the second returns here.
        if (business.status != AuthStatus.AcquireUUID) {
            //已经收到result，忽略
            return;
        }
        String uuid = result.getString("uuid");
        if (!TextUtils.isEmpty(uuid)) {
            //取消任务
            business.uuid = uuid;
            business.setStatus(AuthStatus.RequestToken);
            // cancel(true) interrupts the broadcast loop's sleep, and that ends the loop.
            business.acquireUuidTimeoutFuture.cancel(true);
            business.acquireUuidFuture.cancel(true);
            business.requestAuthToken(uuid);
        } else {
            String code = result.getString("code");
            String desc = result.getString("desc");
            ALog.d("DeviceAuthBusiness", "getUuidResult(),code=" + code + ",desc=" + desc);
        }
    }

    final void handleBindingAuthResult(JSONObject result) {
        String error_code = result.getString("code");
        if ("0".equals(error_code)) {
            //接收成功，取消下发authToken任务
            business.sendTokenFuture.cancel(true);
            business.sendTokenTimeoutFuture.cancel(true);
            //启动授权任务
            business.setStatus(AuthStatus.WaitResult);
            // From now on the server is polled every 2 s until destroy shuts the pool down; no
            // other step cancels this schedule.
            business.executor.scheduleWithFixedDelay(new AuthCheckTask(business),
                    0, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * The device is acknowledged first, whatever the code. Codes other than 0 and 3204 change
     * nothing else and leave the run to the 20 s timeout.
     */
    final void handleBindingResult(JSONObject result) {
        //确认绑定结果
        business.executor.execute(new AckBindResultTask(business));

        String error_code = result.getString("code");
        String uuid = result.getString("uuid");
        if ("0".equals(error_code)) {
            //已绑定
            ALog.d("DeviceAuthBusiness", "success");
            business.udid = uuid;
            business.authSuccess(business.udid);
        } else if ("3204".equals(error_code)) {
            DCErrorCode errorCode = DCErrorCode.SERVER_FAIL();
            errorCode.id = 3204;
            errorCode.extra = result.toJSONString();
            business.authFail(errorCode);
        }
    }

    @Override
    public void run() {
        if (business.udpExecutor != null) {
            business.udpExecutor.recvData(new RecvCallback(this));
        }
    }
}
