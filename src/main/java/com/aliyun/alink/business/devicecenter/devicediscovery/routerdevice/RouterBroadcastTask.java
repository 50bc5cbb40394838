/*
 * Sends the host's request body once to a multicast group on port 12588, then listens on that
 * socket and forwards each response the host accepts to its handler as message 1, with the text
 * under "datas". The group address comes from the alink.lan.address system property and defaults
 * to 225.0.0.88. Listening goes on while host.started stays true and stops at the first receive
 * error. host.closeConnection then runs, and if nothing was accepted, message 2 carries the
 * gathered error text under "errormsg".
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import android.os.Bundle;
import android.os.Message;

import com.aliyun.alink.utils.ALog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class RouterBroadcastTask implements Runnable {
    final RouterTcpClient host;

    RouterBroadcastTask(RouterTcpClient host) {
        this.host = host;
    }

    @Override
    public void run() {
        String errorMessage = "";
        boolean received = false;

        try {
            this.host.multicastSocket = new MulticastSocket(12588);
            InetAddress groupAddress = InetAddress.getByName(System.getProperty("alink.lan.address", "225.0.0.88"));
            this.host.multicastSocket.joinGroup(groupAddress);
            this.host.multicastSocket.setLoopbackMode(false);
            DatagramPacket requestPacket = new DatagramPacket(this.host.requestBody.getBytes(), this.host.requestBody.getBytes().length, InetAddress.getByName(System.getProperty("alink.lan.address", "225.0.0.88")), 12588);
            this.host.multicastSocket.send(requestPacket);
            // The timeout applies to each receive, so 2000 ms of silence ends listening through
            // the inner catch.
            this.host.multicastSocket.setSoTimeout(2000);

            while(this.host.started) {
                try {
                    // Each packet gets a new 4096-byte buffer, and a longer datagram is cut to
                    // that size.
                    byte[] buffer = new byte[4096];
                    DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
                    this.host.multicastSocket.receive(responsePacket);
                    String response = new String(buffer, 0, responsePacket.getLength());
                    if(response.length() > 0) {
                        if(this.host.isValidResponse(response)) {
                            Message message = new Message();
                            message.what = 1;
                            Bundle data = new Bundle();
                            data.putString("datas", response);
                            message.setData(data);
                            this.host.handler.sendMessage(message);
                            received = true;
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, not just a timeout, ends the loop.
                    ALog.e("RoterInfos", "Timeout...");
                    e.printStackTrace();
                    errorMessage = errorMessage + "->broadcast read timeout  ";
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures skip listening entirely, and an exception with no message appends the
            // text null.
            errorMessage = errorMessage + e.getMessage();
        }

        this.host.closeConnection();
        if(!received) {
            Message errorMsg = new Message();
            errorMsg.what = 2;
            Bundle errorData = new Bundle();
            errorData.putString("errormsg", errorMessage);
            errorMsg.setData(errorData);
            this.host.handler.sendMessage(errorMsg);
        }

    }
}
