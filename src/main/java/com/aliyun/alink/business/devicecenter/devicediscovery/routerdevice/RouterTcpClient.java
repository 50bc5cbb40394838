/*
 * Sends one JSON request to the router over TCP and reports the reply through a
 * RouterResultCallback. startRequest stores the callback and body and starts TcpReadTask on a new
 * thread. That task connects to the gateway, writes the body, and posts replies to
 * TcpMessageHandler, which runs the callback on the handler's thread. If the read yields nothing,
 * the handler stops reading and startConnect runs RouterBroadcastTask on its own thread. The
 * listening and started flags guard these two phases, and errors collects failure text across
 * both.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import android.app.Application;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.utils.ALog;
import com.alibaba.fastjson.JSONException;

import java.net.MulticastSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RouterTcpClient {
    /**
     * Set by startConnect and cleared only by closeConnection, so startConnect starts at most one
     * connect thread until closeConnection runs.
     */
    Boolean started = false;
    MulticastSocket multicastSocket = null;
    Thread connectThread = null;
    RouterResultCallback callback = null;
    /**
     * Read by TcpReadTask's loop on another thread. Clearing it ends the loop once the current
     * read returns.
     */
    boolean listening = false;
    private Thread readThread = null;
    Socket tcpSocket = null;
    String requestBody = "";
    /**
     * Collects error text across the read and connect phases. It is cleared only when startRequest
     * begins a new read.
     */
    List errors = new ArrayList();
    private Runnable readTask = new TcpReadTask(this);
    /**
     * Built through Handler's no-argument constructor, so the client must be created on a thread
     * with a Looper. Replies are handled on that thread.
     */
    Handler handler = new TcpMessageHandler(this);
    private Runnable connectTask = new RouterBroadcastTask(this);
    private Application application;

    public RouterTcpClient(Application application) {
        this.application = application;
    }

    /**
     * Does nothing unless listening. A blocking socket read ignores interrupts, so the read thread
     * actually ends after its current read returns or hits the 2 s timeout.
     */
    final void stopReading() {
        if (this.listening) {
            this.listening = false;

            try {
                if (this.readThread != null) {
                    this.readThread.interrupt();
                    this.readThread = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A response is valid when code is present and 0, and data holds a non-empty macAddr or
     * uuidSec. For example, {"code":0,"data":{"macAddr":"x"}} gives true. Non-JSON text, empty
     * input that parses to null, or a missing data object give false.
     */
    final boolean isValidResponse(String response) {
        boolean ret = false;

        try {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.isEmpty()) {
                return false;
            }

            if (!jsonObject.containsKey("code")) {
                return false;
            }

            int code = jsonObject.getIntValue("code");
            if (code != 0) {
                return false;
            }

            JSONObject dataJson = jsonObject.getJSONObject("data");
            if (dataJson != null && (!TextUtils.isEmpty(dataJson.getString("macAddr")) || !TextUtils.isEmpty(jsonObject.getJSONObject("data").getString("uuidSec")))) {
                ret = true;
                return ret;
            }

            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The alink.lan.address system property takes precedence over the DHCP gateway, which
     * IpAddressConverter turns into text. Returns null if the Wi-Fi service is unavailable or any
     * step throws.
     */
    final String getGateway() {
        String gateway = null;

        try {
            WifiManager wifiManager = (WifiManager)this.application.getSystemService("wifi");
            if (wifiManager != null) {
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                gateway = System.getProperty("alink.lan.address", IpAddressConverter.toIpString(dhcpInfo.gateway));
            }
        } catch (Exception e) {
            ALog.d("RoterInfos", "getGateway fail");
        }

        return gateway;
    }

    /**
     * Keeps the stored callback and body when both are set, and takes the arguments only if the
     * stored callback is null or the body is empty.
     */
    final void startConnect(RouterResultCallback callback, String requestBody) {
        if (!this.started) {
            try {
                this.started = true;
                if (this.callback == null || TextUtils.isEmpty(this.requestBody)) {
                    this.callback = callback;
                    this.requestBody = requestBody;
                }

                this.connectThread = new Thread(this.connectTask);
                this.connectThread.start();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Clears started so startConnect can run again, and closes the multicast socket if one is
     * stored.
     */
    final void closeConnection() {
        if (this.started) {
            this.started = false;

            try {
                if (this.multicastSocket != null) {
                    this.multicastSocket.close();
                    this.multicastSocket = null;
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * If a read is in progress, it is stopped and the call repeats. The repeat takes the else
     * branch because stopReading cleared listening. The return value is always true.
     */
    public boolean startRequest(RouterResultCallback callback, String requestBody) {
        boolean result = true;
        if (this.listening) {
            this.stopReading();
            result = this.startRequest(callback, requestBody);
        } else {
            this.callback = callback;
            this.requestBody = requestBody;
            // Errors from an earlier request are dropped, so failure reports cover only this one.
            this.errors.clear();
            this.listening = true;
            this.readThread = new Thread(this.readTask);
            this.readThread.start();
        }

        return result;
    }
}
