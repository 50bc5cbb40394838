/*
 * Sends one UDP acknowledgement: the payload is encoded as UTF-8 and sent to the given address on
 * port 65126 three times, 100 ms apart, from a new unbound socket. ProvisionReceiver.sendAck
 * builds the payload and runs this task on its own thread, so the sleeps never hold up the receive
 * loop.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision;

import com.aliyun.alink.utils.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class AckSendTask implements Runnable {
    final ProvisionReceiver owner;
    final String payload;
    final InetAddress address;

    AckSendTask(ProvisionReceiver owner, String payload, InetAddress address) {
        this.owner = owner;
        this.payload = payload;
        this.address = address;
    }

    @Override
    public void run() {
        try {
            byte[] buffer = this.payload.getBytes("UTF-8");
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, this.address, 65126);
            DatagramSocket socket = new DatagramSocket();
            try {
                // UDP does not guarantee delivery, so sending the same datagram three times gives
                // the device three chances to get the ack.
                socket.send(packet);
                Thread.sleep(100L);
                socket.send(packet);
                Thread.sleep(100L);
                socket.send(packet);
                Thread.sleep(100L);
                ALog.d("AlinkDC_AlinkProvisionRecv", "ack(),sent,3times,rsp=" + this.payload);
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            ALog.d("AlinkDC_AlinkProvisionRecv", "ack(),error");
            e.printStackTrace();
        }

    }
}
