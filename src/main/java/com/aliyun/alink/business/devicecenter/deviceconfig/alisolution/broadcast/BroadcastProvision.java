/*
 * Holds the shared state for sending a Wi-Fi SSID and password as a series of UDP broadcast
 * packets whose lengths carry the data. encodeFrame packs the credentials into frameBuffer. The
 * runnable tasks then read the flags, timing fields, socket and frameBuffer directly, and the
 * prepare and send tasks both send through sendPacket. A caller can run prepareProvision first to
 * keep packets flowing, then startProvision, which ends preparation, starts the receiver and
 * launches the sync task; that task encodes the frame and starts the send task. stopProvision
 * clears provisioning and interrupts the worker threads that are still flagged.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.broadcast;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.FrameCodec;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision.ProvisionReceiver;
import com.aliyun.alink.utils.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class BroadcastProvision {
    private static BroadcastProvision instance = null;
    private int mode;
    long cycleDelay;
    private long packetDelay;
    long interval;
    private final int preambleLength = 1248 * 1;
    private final int headerLength = 1248 * 1;
    private final int bodyLength = 1248 * 1;
    private final int basePort = 50000;
    private final String broadcastAddress = "255.255.255.255";
    private long syncInterval = 10000L;
    private long dataInterval = 10000L;
    private long syncSleep = 40;
    private long dataSleep = 20;
    private long fastSleep = 100;
    private long syncCycle = 200;
    private long idleCycle = 0L;
    boolean provisioning = false;
    boolean sending = false;
    boolean preparing = false;
    boolean fakeMode = false;
    InetAddress broadcastAddr = null;
    int port;
    DatagramSocket socket;
    private DatagramPacket packet = null;
    /**
     * Holds the encoded frame, where byte 0 is the frame's total length; the send task uses that
     * value as its byte count.
     */
    byte[] frameBuffer = new byte[125 + 3];
    private byte[] sendBuffer = new byte[1500];
    int sequence = 0;
    private boolean useEncoding = false;
    private Thread prepareThread = null;
    private Thread sendThread = null;

    private BroadcastProvision() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BroadcastProvision getInstance() {
        if (instance == null) {
            instance = new BroadcastProvision();
        }

        return instance;
    }

    /**
     * Sets the three timing fields the tasks read. Mode 0 gives a 200 ms cycle gap and 40 ms
     * between packets, and mode 1 gives 200 ms and 20 ms. Mode 2, or any other value, gives no
     * cycle gap and 100 ms between packets. interval is 10000 ms in every mode.
     */
    void setMode(int m) {
        switch (m) {
            case 0:
                this.mode = 0;
                this.cycleDelay = this.syncCycle;
                this.packetDelay = this.syncSleep;
                this.interval = this.syncInterval;
                break;
            case 1:
                this.mode = 1;
                this.cycleDelay = this.syncCycle;
                this.packetDelay = this.dataSleep;
                this.interval = this.syncInterval;
                break;
            case 2:
                this.mode = 2;
                this.cycleDelay = this.idleCycle;
                this.packetDelay = this.fastSleep;
                this.interval = this.dataInterval;
                break;
            default:
                this.mode = 2;
                this.cycleDelay = this.idleCycle;
                this.packetDelay = this.fastSleep;
                this.interval = this.dataInterval;
        }

    }

    /**
     * With an SSID the frame is: total length, header byte, SSID length, password length, SSID
     * bytes, password bytes, then two checksum bytes. Without an SSID, the SSID-length byte and
     * the SSID bytes are dropped. Example with SSID "ab" and password "xy": 'a' and 'b' become 65
     * and 66, 'x' and 'y' become 88 and 89, the length byte is 2+6+2 = 10, and the frame ends at
     * index 9.
     */
    final void encodeFrame(String ssid, String password) {
        int frameLenth = 3;
        int frameLenth1;

        try {
            byte[] passwordBytes = password.getBytes("UTF-8");
            int testInt;
            byte[] ssidBytes;
            if (ssid != null && ssid.length() > 0) {
                // encodeBytes has to run before buildHeaderByte, because it sets useEncoding and
                // the header byte reflects that flag. The branch without an SSID keeps whatever
                // useEncoding was last set.
                ssidBytes = this.encodeBytes(ssid.getBytes("UTF-8"));
                this.frameBuffer[0] = (byte) (ssidBytes.length + 6 + passwordBytes.length);
                this.frameBuffer[1] = this.buildHeaderByte(true);
                this.frameBuffer[2] = (byte) ssidBytes.length;
                this.frameBuffer[3] = (byte) passwordBytes.length;
                frameLenth = 4;

                for (testInt = 0; testInt < ssidBytes.length; ++frameLenth) {
                    this.frameBuffer[frameLenth] = ssidBytes[testInt];
                    ++testInt;
                }

                for (testInt = 0; testInt < passwordBytes.length; ++frameLenth) {
                    // Password bytes are always shifted down by 32 and are never bit-packed,
                    // whatever their values.
                    this.frameBuffer[frameLenth] = (byte) ((passwordBytes[testInt] & 255) - 32);
                    ++testInt;
                }
            } else {
                this.frameBuffer[0] = (byte) (passwordBytes.length + 5);
                this.frameBuffer[1] = this.buildHeaderByte(false);
                this.frameBuffer[2] = (byte) passwordBytes.length;
                frameLenth = 3;

                for (testInt = 0; testInt < passwordBytes.length; ++frameLenth) {
                    this.frameBuffer[frameLenth] = (byte) ((passwordBytes[testInt] & 255) - 32);
                    ++testInt;
                }
            }

            // Checksum over the frame so far, appended as two 7-bit bytes
            short crcCode = 0;

            // The sum is split into bits 7-13 and bits 0-6, so each checksum byte stays below 128;
            // for example, a sum of 300 gives 2 and 44.
            for (int n = 0; n < frameLenth; ++n) {
                crcCode += this.frameBuffer[n] & 255;
            }

            frameLenth1 = frameLenth + 1;
            this.frameBuffer[frameLenth] = (byte) (crcCode >> 7 & 127);
            frameLenth = frameLenth1 + 1;
            this.frameBuffer[frameLenth1] = (byte) (crcCode & 127);
            FrameCodec.processFrame(this.frameBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only values from 32 to 126 pass the check, and a null or empty array counts as printable.
     */
    private boolean isPrintableAscii(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            for (int i = 0; i < bytes.length; ++i) {
                int value = bytes[i] & 255;
                if (value < 32 || value > 126) {
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Sets bit 0 (value 1) when the flag is true, which encodeFrame passes only when an SSID is
     * present. Sets bit 5 (value 32) when the SSID was bit-packed.
     */
    private byte buildHeaderByte(boolean isUtf8) {
        byte headerByte;
        headerByte = (byte) 0;
        if (isUtf8) {
            headerByte = (byte) (headerByte | 1);
        }

        return this.useEncoding ? (byte) (headerByte | 32) : headerByte;
    }

    /**
     * Sends the first length bytes of sendBuffer, so the length itself is the signal. Each call
     * advances sequence, wrapping at 10000, and targets port plus sequence; with port 50000, the
     * first packet after a reset goes to 50001. A send failure is only logged and the sleep still
     * runs. An interrupt during that sleep throws InterruptedException, which is how the tasks'
     * loops are stopped.
     */
    void sendPacket(int length) throws InterruptedException {
        try {
            this.sequence = (this.sequence + 1) % 10000;
            this.packet = new DatagramPacket(this.sendBuffer, length, this.broadcastAddr, this.port + this.sequence);
            this.socket.send(this.packet);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.d("AlinkDC_AlinkBroadcastProvision", "UDP_SEND(),send data fail");
        }

        Thread.sleep(this.packetDelay);
    }

    /**
     * Printable ASCII is shifted down by 32 into the range 0-94. Any other input is spread into
     * bits, least significant first, and regrouped into 6-bit values. Example: 2 bytes give 16
     * bits and (16+5)/6 = 3 groups, with the last group padded by the spare zero entries of
     * binaryBytes.
     */
    private byte[] encodeBytes(byte[] data) {
        int bytesLength;
        byte[] result = null;
        if (data != null && data.length != 0) {
            if (this.isPrintableAscii(data)) {
                this.useEncoding = false;
                result = new byte[data.length];

                for (bytesLength = 0; bytesLength < data.length; ++bytesLength) {
                    result[bytesLength] = (byte) ((data[bytesLength] & 255) - 32);
                }
            } else {
                // Non-printable input: split into bits and repack into 6-bit groups
                this.useEncoding = true;
                byte[] binaryBytes = new byte[data.length * 8 + 7];
                bytesLength = 0;

                int j;
                for (j = 0; j < data.length; ++j) {
                    binaryBytes[bytesLength++] = (byte) (data[j] & 1);
                    binaryBytes[bytesLength++] = (byte) (data[j] >> 1 & 1);
                    binaryBytes[bytesLength++] = (byte) (data[j] >> 2 & 1);
                    binaryBytes[bytesLength++] = (byte) (data[j] >> 3 & 1);
                    binaryBytes[bytesLength++] = (byte) (data[j] >> 4 & 1);
                    binaryBytes[bytesLength++] = (byte) (data[j] >> 5 & 1);
                    binaryBytes[bytesLength++] = (byte) (data[j] >> 6 & 1);
                    binaryBytes[bytesLength++] = (byte) (data[j] >> 7 & 1);
                }

                bytesLength = (data.length * 8 + 5) / 6;
                result = new byte[bytesLength];

                for (j = 0; j < bytesLength; ++j) {
                    result[j] = (byte) (binaryBytes[j * 6] | binaryBytes[j * 6 + 1] << 1 | binaryBytes[j * 6 + 2] << 2 | binaryBytes[j * 6 + 3] << 3 | binaryBytes[j * 6 + 4] << 4 | binaryBytes[j * 6 + 5] << 5);
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Starts a thread only if none is marked as sending; the send task clears the flag when it
     * ends.
     */
    final void startSending() {
        if (!this.sending) {
            this.sending = true;
            this.sendThread = new Thread(new BroadcastSendTask(this));
            this.sendThread.start();
        }

    }

    public void startProvision(Context context, String ssid, String password) {
        if (!this.provisioning) {
            ALog.d("AlinkDC_AlinkBroadcastProvision", "startProvison(),fake=" + this.fakeMode);
            this.provisioning = true;
            // Clearing preparing ends a running prepare loop after its current packet. Clearing
            // sending lets the sync task's startSending launch a fresh send thread.
            this.sending = false;
            this.preparing = false;
            ProvisionReceiver.getInstance().startReceiving(context);
            (new Thread(new BroadcastSyncTask(this, ssid, password))).start();
        }
    }

    public void setFake(boolean b) {
        this.fakeMode = b;
    }

    public void stopProvision() {
        ALog.d("AlinkDC_AlinkBroadcastProvision", "stopProvison()");
        this.provisioning = false;
        // Only threads whose flags are still set are interrupted. The sync task is not
        // interrupted; it ends once its current sleep finishes and it finds provisioning cleared.
        if (this.preparing) {
            this.prepareThread.interrupt();
        }

        if (this.sending) {
            this.sendThread.interrupt();
        }

    }

    /**
     * Ignored while a prepare thread is still marked as running; startProvision or the task itself
     * clears that flag.
     */
    public void prepareProvision() {
        if (!this.preparing) {
            ALog.d("AlinkDC_AlinkBroadcastProvision", "prepareProvision(),ing");
            this.preparing = true;
            this.prepareThread = new Thread(new BroadcastPrepareTask(this));
            this.prepareThread.start();
        }

    }
}
