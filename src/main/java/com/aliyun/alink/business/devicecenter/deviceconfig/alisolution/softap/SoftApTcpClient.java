/*
 * Sends one JSON message to a device over TCP and returns its reply. connect makes up to
 * maxRetries socket attempts to host on the fixed port. exchange then writes the JSON form of the
 * data map, reads the reply in chunks into a string and closes the streams and socket. The client
 * serves one exchange only, because everything is closed after the reply.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.softap;

import com.aliyun.alink.utils.ALog;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

public class SoftApTcpClient {

    /**
     * * socket port
     */
    public final int port = 65125;

    /**
     * * 最大连接次数
     */
    public final int maxRetries = 5;

    /**
     * * 当前数据源
     */
    private Map data;

    /**
     * * socket client
     */
    private Socket socket;

    /**
     * * input
     */
    private InputStream input;

    /**
     * * output
     */
    private OutputStream output;

    /**
     * * read
     */
    private byte[] buffer;

    /**
     * * host
     */
    private String host = "";

    /**
     * The map is logged here and serialized with fastjson when sent; the 1024-byte buffer bounds
     * the size of each read.
     */
    public SoftApTcpClient(String host,
                           Map data) {
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "data=" + JSON.toJSONString(data));
        this.buffer = new byte[1024];
        this.host = host;
        this.data = data;
    }

    /**
     * 发送数据并读取响应
     */
    private String exchange() throws IOException {
        // Reached when every connect attempt failed, because each failure closes the socket; the
        // IOException then propagates out of connect.
        if (null == this.socket || this.socket.isClosed()) {
            ALog.d("AlinkDC_AlinkSoftAPTCPClient", "writeAndRead(),socket is null or close");
            throw new IOException("socket is null or close");
        }
        try {
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();

            // getBytes without an argument encodes with the platform default charset.
            this.output.write(JSON.toJSONString(this.data).getBytes());
        } catch (IOException e) {
            this.close();
            throw e;
        }
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "writeAndRead(),write done");

        // Reads until the stream ends, a read fails, or a chunk ends with "}", which is taken as
        // the end of the JSON reply. For example, chunks {"a": and then 1} stop the loop after the
        // second chunk.
        StringBuilder sb = new StringBuilder();
        int len = 0;
        while ((len = this.readFromSocket()) > 0) {
            String pack = new String(buffer, 0, len);
            ALog.d("AlinkDC_AlinkSoftAPTCPClient", "read,data=" + pack);
            sb.append(pack);
            if (pack.endsWith("}")) {
                break;
            }
        }

        // close!
        this.close();

        return sb.toString();
    }

    /**
     * 读取数据，出错时返回-1
     */
    private int readFromSocket() {
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "readFromSocket()");
        try {
            // The value -1 signals end of stream or an error, and either one ends the read loop in
            // exchange.
            return this.input.read(this.buffer);
        } catch (Exception e) {
            ALog.d("AlinkDC_AlinkSoftAPTCPClient", "readFromSocket(),e" + e);
        }
        return -1;
    }

    /**
     * link
     */
    public String connect() throws IOException {
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect begin!");
        int time = 0;
        // Makes up to five attempts, each with a 10-second connect timeout and a 1.5-second pause
        // after a failure; the first success breaks out of the loop.
        while (time < maxRetries) {
            ++time;
            try {
                // Each attempt uses a new Socket, because close has already shut the one from a
                // failed attempt.
                this.socket = new Socket();
                this.socket.setReuseAddress(true);
                InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(this.host), this.port);
                this.socket.connect(socketAddress, 10000);
                ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect ok");
                break;
            } catch (Exception e) {
                e.printStackTrace();
                ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect fail,time = " + time);
                this.close();
                ALog.d("AlinkDC_AlinkSoftAPTCPClient", "connect fail,closeStream");
                try {
                    Thread.sleep(1500);
                } catch (Exception sle) {
                }
            }
        }
        String rsp = this.exchange();
        ALog.d("AlinkDC_AlinkSoftAPTCPClient", "rsp=" + rsp);
        return rsp;
    }

    /**
     * close
     */
    public void close() throws IOException {
        // Closes output, input and socket in that order, skipping fields that were never set; an
        // IOException from any of them propagates to the caller.
        if (null != this.output) {
            this.output.close();
        }
        if (null != this.input) {
            this.input.close();
        }
        if (null != this.socket && !this.socket.isClosed()) {
            this.socket.close();
        }
    }

}
