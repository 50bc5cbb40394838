/*
 * Handles the phone side of provisioning once credentials are being sent. startReceiving registers
 * a discovery listener and starts UdpReceiveTask, which waits for the device's UDP report, acks
 * it, stops the SoftAP or broadcast sender and posts status to AlinkDeviceConfigBiz. The receiving
 * flag, pendingMac, statusMap and socket are package-visible state shared across threads with
 * UdpReceiveTask and DeviceDiscoveryAdapter. stopReceiving clears the flag, removes the listener,
 * interrupts the receive thread and stops the helper.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.ProvisionHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.broadcast.BroadcastProvision;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.softap.SoftApProvision;
import com.aliyun.alink.business.devicecenter.devicediscovery.DeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.devicediscovery.DeviceDiscoveryManager2;
import com.aliyun.alink.utils.ALog;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class ProvisionReceiver {
    DatagramSocket socket;
    private final int recvPort = 65123;
    private final int ackPort = 65126;
    /**
     * A single map is reused: every report clears it, refills it and passes the same object to the
     * UI callback.
     */
    Map statusMap = new HashMap();
    private static ProvisionReceiver instance;
    private Thread receiveThread = null;
    private DeviceDiscoveryListener listener = null;
    /**
     * Holds the MAC of a 1.1 device that acked before local discovery found it. While it is
     * non-empty, the UDP loop exits and the discovery adapter waits for that MAC.
     */
    String pendingMac = null;
    boolean receiving = false;
    ProvisionHelper helper;

    private ProvisionReceiver() {
        this.listener = new DeviceDiscoveryAdapter(this);
    }

    public static ProvisionReceiver getInstance() {
        if (instance == null) {
            instance = new ProvisionReceiver();
        }

        return instance;
    }

    /**
     * Reports that the device joined the network and waits for auth, tagged with its MAC and the
     * configured model. It then stops receiving, which also ends the UDP loop and removes the
     * discovery listener.
     */
    void notifyWaitAuth(String mac) {
        this.statusMap.clear();
        this.statusMap.put("step", "CODE_FOUND_WAIT_AUTH_DEVICE ");
        this.statusMap.put("msg", "1.1设备，配网成功，等待Auth");
        this.statusMap.put("mac", mac);
        this.statusMap.put("model", AlinkDeviceConfigBiz.getInstance().getModel());
        AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, this.statusMap, null);
        this.stopReceiving();
    }

    /**
     * Adds status=success to the device's own JSON in place and echoes it back on a new thread. A
     * null root sends nothing.
     */
    final void sendAck(InetAddress addr, JSONObject root) {
        if (root != null) {
            root.put("status", "success");
            String rs1 = root.toJSONString();
            new Thread(new AckSendTask(this, rs1, addr)).start();
        }
    }

    final void stopDataSend() {
        ALog.d("AlinkDC_AlinkProvisionRecv", "stopDataSend()");
        switch (AlinkDeviceConfigBiz.getInstance().getMode()) {
            case SoftAP:
                SoftApProvision.getInstance().stop();
                break;
            case Broadcast:
                BroadcastProvision.getInstance().stopProvision();
                break;
            default:
                break;
        }

    }

    public void startReceiving(Context context) {
        ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),call");

        // A call made while already receiving is ignored. pendingMac is reset so that the new UDP
        // loop does not exit at once.
        if (!this.receiving) {
            this.receiving = true;
            this.pendingMac = null;
            ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving,ing");
            if (this.helper == null) {
                this.helper = new ProvisionHelper(context.getApplicationContext());
            }

            DeviceDiscoveryManager2.getInstance().clearDevices();
            DeviceDiscoveryManager2.getInstance().setContext(context);
            DeviceDiscoveryManager2.getInstance().restartDiscovery();
            DeviceDiscoveryManager2.getInstance().addListener(this.listener, false);
            this.receiveThread = new Thread(new UdpReceiveTask(this));
            this.receiveThread.start();
        }
    }

    public void stopReceiving() {
        ALog.d("AlinkDC_AlinkProvisionRecv", "stopReceiving()");
        this.receiving = false;
        if (this.listener != null) {
            DeviceDiscoveryManager2.getInstance().removeListener(this.listener);
        }

        if (this.receiveThread != null) {
            this.receiveThread.interrupt();
        }

        if (this.helper != null) {
            this.helper.stop();
        }

    }
}
