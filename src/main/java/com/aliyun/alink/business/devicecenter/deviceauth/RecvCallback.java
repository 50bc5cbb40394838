/*
 * Parses each received datagram as JSON and routes it by its method field to the matching
 * RecvDataTask handler, on the receiving thread. Unknown methods, text that is not JSON, and
 * datagrams that arrive after destroy are dropped.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.utils.ALog;

class RecvCallback implements UdpReceiveListener {

    final RecvDataTask task;

    RecvCallback(RecvDataTask task) {
        this.task = task;
    }

    @Override
    public void onRecv(String recv) {
        ALog.d("DeviceAuthBusiness", "recvTask,onRecv," + recv);
        if (task.business.destroyed) {
            //已销毁
            return;
        }
        try {
            // All newlines and spaces are removed before parsing, including any inside string
            // values.
            recv = recv.replace("\n", "");
            recv = recv.replace(" ", "");
            JSONObject result = JSON.parseObject(recv);
            if (result == null) {
                return;
            }
            String method = result.getString("method");
            if ("getUuidResult".equals(method)) {
                //获取UUID结果
                task.handleUuidResult(result);
            } else if ("setBindingAuthTokenResult".equals(method)) {
                //下发authToken结果
                task.handleBindingAuthResult(result);
            } else if ("notifyBindingResult".equals(method)) {
                task.handleBindingResult(result);
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthBusiness", "onRecv,parse error" + e);
        }
    }
}
