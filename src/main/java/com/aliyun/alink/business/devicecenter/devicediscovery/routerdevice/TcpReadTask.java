/*
 * Runs on the client's read thread. It connects to the gateway on TCP port 12588, sends the
 * request body, and reads up to 4096 bytes at a time while the client is listening. Each non-empty
 * chunk is decoded as GB2312 and posted to the client's handler as what=1. If no chunk was posted,
 * it sends what=0 with the last error text, which makes the handler start the connect phase.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import android.os.Bundle;
import android.os.Message;

import com.aliyun.alink.utils.ALog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

class TcpReadTask implements Runnable {
    final RouterTcpClient client;

    TcpReadTask(RouterTcpClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // A null gateway makes the InetSocketAddress constructor throw. The catch below handles
        // it, and the task ends with a what=0 message.
        String gateway = this.client.getGateway();
        boolean succeeded = false;
        String errormsg = "";

        try {
            InetSocketAddress addr = new InetSocketAddress(gateway, 12588);
            this.client.tcpSocket = new Socket();
            // Allows 4 s to connect, then each read waits at most 2 s. A timeout throws inside the
            // loop and ends it.
            this.client.tcpSocket.connect(addr, 4000);
            this.client.tcpSocket.setSoTimeout(2000);
            InputStream inputStream = this.client.tcpSocket.getInputStream();
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            OutputStream outputStream = this.client.tcpSocket.getOutputStream();
            if (this.client.requestBody != null) {
                // The body is encoded with the platform charset, while replies are decoded as
                // GB2312.
                byte[] bodyBuffer = this.client.requestBody.getBytes();
                outputStream.write(bodyBuffer);
                outputStream.flush();
            }

            byte[] recvBuffer = new byte[4096];
            int read;

            while (this.client.listening) {
                try {
                    read = dataInputStream.read(recvBuffer);
                } catch (Exception e) {
                    // 读取失败或超时时结束读取
                    break;
                }

                // A negative count means the router closed the connection.
                if (read < 0) {
                    break;
                }

                // A zero-byte read is skipped and the loop reads again.
                if (read > 0) {
                    try {
                        String response = new String(recvBuffer, 0, read, "gb2312");
                        if (this.client.handler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("datas", response);
                            msg.setData(bundle);
                            this.client.handler.sendMessage(msg);
                            // Set only when a chunk was actually handed to the handler, so a reply
                            // suppresses the what=0 fallback.
                            succeeded = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errormsg = e.getMessage();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            errormsg = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            errormsg = e.getMessage();
        }

        // The socket is closed on every path, including after errors, and the shared field is
        // cleared.
        try {
            if (this.client.tcpSocket != null) {
                this.client.tcpSocket.close();
                this.client.tcpSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // errormsg stays empty when the loop ended by timeout or end of stream, since those paths
        // do not set it. The handler then adds no error text.
        if (!succeeded) {
            Message msg2 = new Message();
            msg2.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("errormsg", errormsg);
            msg2.setData(bundle);
            this.client.handler.sendMessage(msg2);
            ALog.e("RoterInfos", "tcp disconnt");
        }

    }
}
