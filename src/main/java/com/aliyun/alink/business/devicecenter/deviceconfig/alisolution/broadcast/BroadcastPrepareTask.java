/*
 * Runs on its own thread to keep broadcast traffic flowing before provisioning starts. It switches
 * the shared provisioner to mode 1, opens a socket that it also stores in the shared field, and
 * sends 1248-byte packets until the preparing flag is cleared or the thread is interrupted. Any
 * failure other than an interrupt is reported through the prepare callback as a system error.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.broadcast;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.utils.ALog;

import java.net.DatagramSocket;
import java.net.InetAddress;

class BroadcastPrepareTask implements Runnable {
    final BroadcastProvision outer;

    BroadcastPrepareTask(BroadcastProvision broadcastProvision) {
        this.outer = broadcastProvision;
    }

    public void run() {
        outer.setMode(1);

        DatagramSocket socket = null;
        try {
            // The target comes from the alink.lan.address system property and defaults to the
            // limited broadcast address.
            outer.broadcastAddr = InetAddress.getByName(System.getProperty("alink.lan.address", "255.255.255.255"));
            socket = new DatagramSocket();
            outer.socket = socket;
            outer.socket.setBroadcast(true);
            outer.socket.setReuseAddress(true);

            while (outer.preparing) {
                outer.sendPacket(1248);
            }

            ALog.d("AlinkDC_AlinkBroadcastProvision", "prepareProvision(),finish");
        } catch (InterruptedException e) {
            ALog.d("AlinkDC_AlinkBroadcastProvision", "prepareProvision(),thread Interrupted!");
        } catch (Exception e) {
            e.printStackTrace();
            ALog.d("AlinkDC_AlinkBroadcastProvision", "prepareProvision(),error!");

            AlinkDeviceConfigBiz.getInstance().uiTHreadPrepareCallback(false,
                    DCErrorCode.SYSTEM_ERROR().setMsg("borcast prepare error," + e));
        } finally {
            // Closing the local reference closes the socket this task opened, even if another task
            // has since replaced the shared field.
            if (socket != null) {
                socket.close();
            }
        }

        outer.preparing = false;
    }
}
