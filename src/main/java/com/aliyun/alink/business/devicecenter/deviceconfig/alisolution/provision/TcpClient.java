/*
 * Keeps one TCP connection to a device that reported an IP and port. connect stores the host and
 * port and starts TcpConnectTask. That task opens the socket, fills input and output, and reads
 * until running turns false or a read returns nothing. disconnect and the task's failure paths
 * both use closeStreams.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision;

import com.aliyun.alink.utils.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class TcpClient {
    public static TcpClient instance;
    Socket socket;
    String host;
    int port;
    private byte[] buffer;
    InputStream input;
    OutputStream output;
    private Map attributes;
    boolean running;
    /**
     * This is the number of attempts TcpConnectTask makes. Each attempt has a 3000 ms timeout, and
     * each failure is followed by a 1500 ms pause.
     */
    public final int maxConnectAttempts = 5;

    private TcpClient() {
        this.attributes = new HashMap();
        this.running = false;
    }

    public static TcpClient getInstance() {
        if (instance == null) {
            instance = new TcpClient();
        }

        return instance;
    }

    /**
     * Appends 1024-byte chunks until a chunk ends with '}' or a read returns 0 or less. A chunk
     * that ends mid-object keeps the loop reading. If the first read fails, the result is an empty
     * string.
     */
    final String readResponse() {
        StringBuffer package_recv = new StringBuffer();

        while (true) {
            int length = this.readChunk();
            if (length > 0) {
                String str_recv = new String(this.buffer, 0, length);
                if (str_recv.endsWith("}")) {
                    package_recv.append(str_recv);
                    break;
                }

                package_recv.append(str_recv);
            } else {
                break;
            }
        }

        return package_recv == null ? null : package_recv.toString();
    }

    /**
     * Any read error, including input still being null, returns -1, so readResponse treats it like
     * end of stream.
     */
    private int readChunk() {
        this.buffer = new byte[1024];
        int length = -1;

        try {
            length = this.input.read(this.buffer);
            return length;
        } catch (Exception e) {
            return length;
        }
    }

    final void closeStreams() {
        if (this.output != null) {
            try {
                this.output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.input != null) {
            try {
                this.input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.socket != null && !this.socket.isClosed()) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void connect(String host, int port) {
        if (!this.running) {
            ALog.d("AlinkDC_AlinkBindTCPClient", "connect begin!");
            this.running = true;
            this.host = host;
            this.port = port;
            Thread thread = new Thread(new TcpConnectTask(this));
            thread.start();
        }
    }

    /**
     * running is cleared before closing so that the connect task's read loop stops. Closing the
     * socket also ends its pending read.
     */
    public void disconnect() {
        this.running = false;
        this.closeStreams();
    }
}
