/*
 * Handles the read task's messages on the client's handler thread. what=0 means the TCP read
 * delivered nothing: the error text is recorded, reading stops, and startConnect begins the
 * connect phase with the same callback and body. what=1 carries a reply string, which reaches
 * onSuccess as a parsed JSON map. what=2 reports final failure with all collected errors and
 * interrupts the connect thread.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

class TcpMessageHandler extends Handler {
    final RouterTcpClient client;

    TcpMessageHandler(RouterTcpClient client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            Bundle datas = msg.getData();
            if (datas != null) {
                String milliseconds = datas.getString("errormsg");
                // Empty text is skipped, so errors holds only real messages.
                if (!TextUtils.isEmpty(milliseconds)) {
                    this.client.errors.add(milliseconds);
                }
            }

            this.client.stopReading();
            // The stored callback and body are both set here, so startConnect keeps them.
            this.client.startConnect(this.client.callback, this.client.requestBody);
        } else if (msg.what == 1) {
            Bundle datas1 = msg.getData();
            if (datas1 != null && this.client.callback != null) {
                String dataObj = datas1.getString("datas");

                try {
                    JSONObject jsonException = JSON.parseObject(dataObj);
                    this.client.callback.onSuccess(jsonException);
                } catch (Exception e) {
                    e.printStackTrace();
                    HashMap hashMap = new HashMap();
                    hashMap.put("datas", dataObj);
                    this.client.callback.onSuccess(hashMap);
                }
            } else if (this.client.callback != null) {
                this.client.callback.onFailure((Map) null);
            }

            // Stopping after a reply makes the read loop end once its current read returns.
            this.client.stopReading();
        } else if (msg.what == 2) {
            Bundle datas2 = msg.getData();
            if (datas2 != null) {
                String milliseconds1 = datas2.getString("errormsg");
                if (!TextUtils.isEmpty(milliseconds1)) {
                    this.client.errors.add(milliseconds1);
                }
            }

            if (this.client.callback != null) {
                // With no collected errors the failure carries a null map. Otherwise the map's
                // errormsg key holds the whole errors list.
                if (this.client.errors.isEmpty()) {
                    this.client.callback.onFailure((Map) null);
                } else {
                    HashMap hashMap1 = new HashMap();
                    hashMap1.put("errormsg", this.client.errors);
                    this.client.callback.onFailure(hashMap1);
                }
            }

            // Exceptions while interrupting are ignored, since the failure has already been
            // reported.
            try {
                if (this.client.connectThread != null) {
                    this.client.connectThread.interrupt();
                }
            } catch (Exception e) {
            }
        }

    }
}
