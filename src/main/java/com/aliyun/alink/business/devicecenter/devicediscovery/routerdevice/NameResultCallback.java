/*
 * Turns the TCP client's result for the router-name request into a message on RouterBizLogic's
 * handler. what=1 marks a name result, and arg1 is 1 for success or 0 for failure.
 * RouterMessageHandler then calls dispatchNameResult on the handler's thread, with the possibly
 * null map carried as msg.obj.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.utils.ALog;

import java.util.Map;

class NameResultCallback implements RouterResultCallback {
    final RouterBizLogic logic;

    NameResultCallback(RouterBizLogic logic) {
        this.logic = logic;
    }

    @Override
    public void onSuccess(Map map) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 1;
        msg.obj = map;
        logic.handler.sendMessage(msg);
    }

    @Override
    public void onFailure(Map map) {
        ALog.e("RouterBizLogic", map != null ? "获取路由器名称失败！可能是其他路由器。" + JSON.toJSONString(map) : "获取路由器名称失败！可能是其他路由器。");
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        msg.obj = map;
        logic.handler.sendMessage(msg);
    }
}
