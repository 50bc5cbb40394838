/*
 * Owns one UDP socket bound to the given port and sends every request to the host on that same
 * port, so device replies come back to the listening socket. Whichever method runs first creates
 * the socket. The send methods repeat each second until their thread is interrupted, recvData
 * blocks and passes text to a listener, and close ends the blocking receive.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.utils.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * UDP 配网socket抽象
 */
public class UdpExecutor {

    private String host = null;

    /**
     * Holds -1 until set; checkArgs accepts 0 to 65535 inclusive.
     */
    private int port = -1;

    private DatagramSocket socket;

    private InetAddress address = null;

    private DatagramPacket sendPacket = null;
    private DatagramPacket recvPacket = null;

    /**
     * 构建函数
     *
     * @param host host
     * @param port port
     */
    public UdpExecutor(String host, int port) {
        this.host = host;
        this.port = port;

        // checkArgs throws on a bad host or port, so construction fails early and the business
        // catches it. Example: port 70000 throws "port error".
        if (!this.checkArgs()) {
        }
    }

    private boolean checkArgs() {
        if (TextUtils.isEmpty(this.host)) {
            throw new RuntimeException("DeviceAuthUDPExecutor,host empty");
        }

        if (this.port < 0 || this.port > 65535) {
            throw new RuntimeException("DeviceAuthUDPExecutor,port error");
        }

        return true;
    }

    /**
     * 初始化socket
     */
    private synchronized void initSocket() {
        // Synchronized, with a null recheck, because the receive task and the uuid task start
        // together and both may reach this point; only one socket is created.
        if (this.socket != null) {
            return;
        }

        ALog.d("DeviceAuthUDPExecutor", "initSocket()");

        boolean argsPass = this.checkArgs();
        if (!argsPass) {
            return;
        }

        try {
            this.address = InetAddress.getByName(this.host);

            // The socket is created unbound so that SO_REUSEADDR can be set first, since the
            // option only takes effect when set before binding.
            this.socket = new DatagramSocket(null);
            this.socket.setReuseAddress(true);
            this.socket.bind(new InetSocketAddress(this.port));

            ALog.d("DeviceAuthUDPExecutor", "initSocket(),init done");
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor", "initSocket(),error" + e);
            // Every caller calls initSocket outside its own try block, so this exception ends the
            // calling task instead of being logged there.
            throw new RuntimeException(e);
        }

    }

    /**
     * 发送消息，获取UUID,阻塞
     */
    public void acquireUuid() {
        ALog.d("DeviceAuthUDPExecutor", "acquireUUID");

        if (this.socket == null) {
            this.initSocket();
        }

        try {
            //请求uuid
            String sendStr = "{\"method\":\"getUuid\"}";
            byte[] sendData = sendStr.getBytes("UTF-8");
            // Example: within the 10 s timeout, about ten requests go out at 0, 1, ... 9 s, unless
            // a uuid reply cancels the task first.
            this.sendPacket = new DatagramPacket(sendData, sendData.length,
                    this.address, this.port);
            while (true) {
                this.socket.send(this.sendPacket);
                ALog.d("DeviceAuthUDPExecutor", "send 1 time");
                // An interrupt throws InterruptedException here and is caught below; that is how
                // cancel(true) and shutdownNow stop the loop, while a closed socket stops it by
                // making send throw.
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor", "acquireUUID(),error," + e);
        }
    }

    /**
     * 接收消息（阻塞模式）
     *
     * @param receiveListener 接收事件回调
     */
    public void recvData(UdpReceiveListener receiveListener) {
        ALog.d("DeviceAuthUDPExecutor", "recvData()");

        if (receiveListener == null) {
        	return;
        }

        boolean argsPass = this.checkArgs();
        if (!argsPass) {
            return;
        }

        if (this.socket == null) {
            this.initSocket();
        }

        try {
            // A datagram longer than 1024 bytes is cut to the buffer size, so a longer JSON reply
            // fails to parse.
            byte[] recvBuf = new byte[1024];
            this.recvPacket = new DatagramPacket(recvBuf, recvBuf.length);

            while (true) { //NOSONAR
                try {
                    ALog.d("DeviceAuthUDPExecutor", "recvData(),recv...");
                    // Blocks until a datagram arrives. close makes this throw and the isClosed
                    // check below turns that into the loop exit; other receive errors just retry.
                    this.socket.receive(this.recvPacket);
                } catch (Exception e) {
                    ALog.d("DeviceAuthUDPExecutor", "recvData(),recv error," + e);
                    if (this.socket.isClosed()) {
                        break;
                    }
                    continue;
                }

                // Decodes with the platform default charset, using the packet's offset and the
                // received length.
                String recv = new String(this.recvPacket.getData(),
                        this.recvPacket.getOffset(),
                        this.recvPacket.getLength());
                if (!TextUtils.isEmpty(recv)) {
                    ALog.d("DeviceAuthUDPExecutor", "recvData(),recv=" + recv);
                    // The listener runs on this thread, so the next receive waits until it
                    // returns.
                    receiveListener.onRecv(recv);
                }
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor", "recvData(),error," + e);
        }
    }

    public void sendBindAuthToken(String authToken) {
        ALog.d("DeviceAuthUDPExecutor", "sendBindAuthToken(),authToken=" + authToken);

        // An empty token throws before any socket work is done.
        if (TextUtils.isEmpty(authToken)) {
            throw new RuntimeException("DeviceAuthUDPExecutor,authToken is empty!");
        }

        if (this.socket == null) {
            this.initSocket();
        }

        try {
            //send authToken to device

            Map<String, Object> deviceAuthData = new HashMap<>();
            deviceAuthData.put("method", "setBindingAuthToken");
            deviceAuthData.put("authToken", authToken);
            JSONObject deviceAuthJSON = new JSONObject(deviceAuthData);
            String sendStr = deviceAuthJSON.toJSONString();

            ALog.d("DeviceAuthUDPExecutor", "sendAuthToken(),sendStr = " + sendStr);

            byte[] authTokenData = sendStr.getBytes("UTF-8");
            this.sendPacket = new DatagramPacket(authTokenData, authTokenData.length,
                    this.address, this.port);
            // Resends every second until the device's accept reply cancels the task or destroy
            // shuts the pool down.
            while (true) {

                this.socket.send(this.sendPacket);
                ALog.d("DeviceAuthUDPExecutor", "send 1 time");
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor", "sendBindAuthToken(),error," + e);
        }
    }

    /**
     * 关闭socket，结束阻塞的接收
     */
    public synchronized void close() {
        if (this.socket != null) {
            // The field is not cleared, so a later initSocket call finds a socket and returns, and
            // any later send throws on the closed socket and is logged.
            this.socket.close();
        }
    }

    /**
     * 确认绑定结果
     */
    public void ackBindResult() {
        ALog.d("DeviceAuthUDPExecutor", "ackBindResul");

        if (this.socket == null) {
            this.initSocket();
        }

        try {
            byte[] sendData;
            //notifyBindingResultResponse
            String sendStr = "{\"method\":\"notifyBindingResultResponse\",\"code\":\"0\"}";
            sendData = sendStr.getBytes("UTF-8");
            this.sendPacket = new DatagramPacket(sendData, sendData.length,
                    this.address, this.port);
            // Sent twice, 100 ms apart, and then done; unlike the other sends, there is no loop.
            this.socket.send(this.sendPacket);
            //延时100ms，重复发送一次
            Thread.sleep(100);
            this.socket.send(this.sendPacket);
        } catch (Exception e) {
            ALog.d("DeviceAuthUDPExecutor", "ackBindResul(),error," + e);
        }
    }

}
