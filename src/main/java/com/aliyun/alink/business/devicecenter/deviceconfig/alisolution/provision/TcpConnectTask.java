/*
 * Runs a device connection for TcpClient on its own thread. It makes up to five connect attempts,
 * wraps the socket's streams, then reads while the client is running and forwards each JSON object
 * to AlinkDeviceConfigBiz's UI callback. A state of GOT_UUID stops the whole configuration.
 * running is cleared on exit, which lets connect start again.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.utils.ALog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class TcpConnectTask implements Runnable {
    final TcpClient client;

    TcpConnectTask(TcpClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            // Each failure closes the client's streams and sleeps 1500 ms before the next try. The
            // first success breaks out early.
            for(int i = 0; i < this.client.maxConnectAttempts; ++i) {
                try {
                    this.client.socket = new Socket();
                    this.client.socket.setReuseAddress(true);
                    InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(this.client.host), this.client.port);
                    this.client.socket.connect(socketAddress, 3000);
                    ALog.d("AlinkDC_AlinkBindTCPClient", "connect ok");
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.d("AlinkDC_AlinkBindTCPClient", "connect fail,time = " + (i + 1));
                    this.client.closeStreams();
                    ALog.d("AlinkDC_AlinkBindTCPClient", "connect fail,closeStream");

                    try {
                        Thread.sleep(1500L);
                    } catch (Exception ignored) {
                    }
                }
            }

            // This step runs even if every attempt failed. In that case getting streams from the
            // socket throws, the streams are closed, and the read loop ends on its first empty
            // read.
            try {
                this.client.input = new DataInputStream(this.client.socket.getInputStream());
                this.client.output = new DataOutputStream(this.client.socket.getOutputStream());
            } catch (Exception e) {
                ALog.e("alink input stream", "get socket input stream failed.");
                this.client.closeStreams();
            }

            while(this.client.running) {
                String recv = this.client.readResponse();
                if (recv == null || recv.length() == 0) {
                    ALog.d("AlinkDC_AlinkBindTCPClient", "connection closed or not available");
                    break;
                }
                if (recv != null && recv.length() > 0) {
                    ALog.d("AlinkDC_AlinkBindTCPClient", "get rsp=" + recv);
                    // Newlines and spaces are removed, then the text is split at each '}' and the
                    // brace is appended again. For example, {"a":1}{"b":2} becomes {"a":1} and
                    // {"b":2}.
                    recv = recv.trim().replace("\n", "").replace(" ", "");
                    String[] recvs = recv.split("\\}");

                    for(int j = 0; j < recvs.length; ++j) {
                        String recvx = recvs[j] + "}";

                        try {
                            JSONObject jsonRecv = JSONObject.parseObject(recvx);
                            // Each object is reported before its state is checked, so the GOT_UUID
                            // message itself still reaches the UI.
                            AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, jsonRecv, null);
                            String state = jsonRecv.getString("state");
                            if (state != null && state.equals("GOT_UUID")) {
                                AlinkDeviceConfigBiz.getInstance().stopConfig();
                            }
                        } catch (Exception e) {
                            // A piece that fails to parse is logged and skipped. Later pieces are
                            // still tried.
                            ALog.d("AlinkDC_AlinkBindTCPClient", "recv parse error," + recvx + ",e=" + e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.client.running = false;
    }
}
