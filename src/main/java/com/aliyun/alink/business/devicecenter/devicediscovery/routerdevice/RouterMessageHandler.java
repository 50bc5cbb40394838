/*
 * Runs on RouterBizLogic's handler thread and routes each message by what. A value of 1 goes to
 * dispatchNameResult and 2 goes to dispatchUuidResult, with arg1 as the success flag. An obj that
 * is not a Map is passed on as null, and other what values are ignored.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

class RouterMessageHandler extends Handler {
    final RouterBizLogic logic;

    RouterMessageHandler(RouterBizLogic logic) {
        this.logic = logic;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Map hm = msg.obj instanceof Map ? (Map) msg.obj : null;
            this.logic.dispatchNameResult(msg.arg1, hm);
        } else if (msg.what == 2) {
            Map hm = msg.obj instanceof Map ? (Map) msg.obj : null;
            this.logic.dispatchUuidResult(msg.arg1, hm);
        }

    }
}
