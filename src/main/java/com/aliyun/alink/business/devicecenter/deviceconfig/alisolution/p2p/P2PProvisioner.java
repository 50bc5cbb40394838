/*
 * Broadcasts the Wi-Fi credentials frame as UDP packet lengths on a background sender thread until
 * stopProvision. encode builds the frame, and send rereads the shared volatile frame every round,
 * so a later startProvision while the thread runs only swaps in the new frame. Only the full start
 * also starts ProvisionReceiver.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.p2p;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision.ProvisionReceiver;
import com.aliyun.alink.utils.ALog;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * 配网协议v2：帧的每个字节用两个UDP包的长度发出，先是位置（256+序号），再是值（512+字节），
 * 每轮以两个长度1024的包开头。设备只听到部分包时也能按位置拼出整帧。
 * 帧：[标志][ssid长][密码长][ssid][密码][校验和高7位][校验和低7位]，标志位0表示带密码。
 * prepare时只发ssid（不带密码），start时发整帧并开始接收设备回包。
 */
public class P2PProvisioner {
    public static final int PORT = 65124;
    static final int SYNC_LENGTH = 1024;
    static final int INDEX_BASE = 256;
    static final int VALUE_BASE = 512;

    private static P2PProvisioner instance;

    private volatile boolean running = false;
    private volatile byte[] frame;
    private Thread sendThread;

    private P2PProvisioner() {
    }

    public static synchronized P2PProvisioner getInstance() {
        if (instance == null) {
            instance = new P2PProvisioner();
        }
        return instance;
    }

    /**
     * 预配网：只知道ssid
     */
    public void startProvision(Context context, String ssid) {
        ALog.d("AlinkDC_P2PProvisioner", "startProvision(),prepare,ssid=" + ssid);
        frame = encode(ssid, null);
        startSending();
    }

    public void startProvision(Context context, String ssid, String password) {
        ALog.d("AlinkDC_P2PProvisioner", "startProvision(),ssid=" + ssid);
        frame = encode(ssid, password == null ? "" : password);
        ProvisionReceiver.getInstance().startReceiving(context);
        startSending();
    }

    /**
     * 没有开始时什么也不做
     */
    public void stopProvision() {
        // Clearing running ends the loop at its next check; the interrupt wakes a thread in
        // Thread.sleep, which then ends with InterruptedException.
        running = false;
        Thread thread = sendThread;
        if (thread != null) {
            ALog.d("AlinkDC_P2PProvisioner", "stopProvision()");
            thread.interrupt();
            sendThread = null;
        }
    }

    static byte[] encode(String ssid, String password) {
        byte[] ssidBytes = (ssid == null ? "" : ssid).getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // First byte: 1 when a password is given, even an empty one from the full start, 0 for the
        // prepare frame with none.
        out.write(password == null ? 0 : 1);
        // Each length takes one byte; write keeps only its low eight bits.
        out.write(ssidBytes.length);
        out.write(passwordBytes.length);
        out.write(ssidBytes, 0, ssidBytes.length);
        out.write(passwordBytes, 0, passwordBytes.length);
        int sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b & 0xFF;
        }
        // The checksum is the sum of all bytes so far, split into two 7-bit bytes. Example: flag
        // 0, lengths 2 and 0, ssid "ab" (97, 98) sum to 197, giving 1 and 69 and a 7-byte frame.
        out.write(sum >> 7 & 0x7F);
        out.write(sum & 0x7F);
        return out.toByteArray();
    }

    private synchronized void startSending() {
        if (running && sendThread != null) {
            return;
        }
        running = true;
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                send();
            }
        }, "alink-p2p-provision");
        sendThread.start();
    }

    private void send() {
        // Packet contents are the zeroed buffer; only lengths carry data, and 1024 bytes covers
        // the longest packet, the sync one (a value packet is at most 767).
        byte[] buffer = new byte[SYNC_LENGTH];
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            InetAddress address = InetAddress.getByName(System.getProperty("alink.lan.address", "255.255.255.255"));
            // The sendThread check makes a replaced thread exit even after a restart has set
            // running true again.
            while (running && sendThread == Thread.currentThread()) {
                byte[] current = frame;
                // Per round: two sync packets, then an index packet and a value packet for each
                // byte; the 7-byte frame above sends 16 packets, e.g. index 259 then value 609 for
                // byte 3 ('a').
                send(socket, buffer, SYNC_LENGTH, address);
                send(socket, buffer, SYNC_LENGTH, address);
                for (int i = 0; i < current.length && running; i++) {
                    send(socket, buffer, INDEX_BASE + i, address);
                    send(socket, buffer, VALUE_BASE + (current[i] & 0xFF), address);
                }
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            ALog.d("AlinkDC_P2PProvisioner", "send(),stopped");
        } catch (Exception e) {
            ALog.e("AlinkDC_P2PProvisioner", "send(),error", e);
        }
    }

    private static void send(DatagramSocket socket, byte[] buffer, int length, InetAddress address) throws Exception {
        socket.send(new DatagramPacket(buffer, length, address, PORT));
        // 5 ms after each packet plus 50 ms per round, so the 16-packet round takes about 130 ms.
        Thread.sleep(5);
    }
}
