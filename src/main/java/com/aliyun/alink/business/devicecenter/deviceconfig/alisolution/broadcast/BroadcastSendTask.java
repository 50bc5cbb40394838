/*
 * Repeats the broadcast of the encoded frame on its own thread until provisioning or sending is
 * cleared. Each cycle resets the port and sequence and sends six 1248-byte preamble packets. It
 * then sends one packet per frame byte, adds a pair of marker packets after every eighth byte, and
 * sleeps for cycleDelay, which the sync task keeps switching. Fake mode skips the preamble and the
 * markers and leaves out the last two frame bytes, which hold the checksum.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.broadcast;

import com.aliyun.alink.utils.ALog;

import java.net.DatagramSocket;
import java.net.InetAddress;

class BroadcastSendTask implements Runnable {
    final BroadcastProvision outer;

    BroadcastSendTask(BroadcastProvision broadcastProvision) {
        this.outer = broadcastProvision;
    }

    public void run() {
        ALog.d("AlinkDC_AlinkBroadcastProvision", "send!");
        try {
            outer.broadcastAddr = InetAddress.getByName(System.getProperty("alink.lan.address", "255.255.255.255"));
            outer.socket = new DatagramSocket();
            outer.socket.setBroadcast(true);
            outer.socket.setReuseAddress(true);
            while (outer.provisioning && outer.sending) {
                outer.port = 50000;
                outer.sequence = 0;
                int frameLength;
                int groupCount;
                if (!outer.fakeMode) {
                    for (frameLength = 0; frameLength < 6; ++frameLength) {
                        outer.sendPacket(1248);
                    }
                }
                frameLength = outer.frameBuffer[0];
                if (outer.fakeMode) {
                    frameLength -= 2;
                }

                int slot = 2;
                groupCount = 0;
                int index = 0;

                int value;
                while (index < frameLength) {
                    // Each frame byte is sent as a packet length: slot * 128 + byte value
                    value = slot * 128 + (outer.frameBuffer[index] & 255);
                    outer.sendPacket(value);
                    if (index % 8 == 7) {
                        ++groupCount;
                        // The markers after bytes 8, 16 and so on have lengths 993, 994 and
                        // upward, counting completed groups of eight.
                        value = 992 + groupCount;
                        if (!outer.fakeMode) {
                            outer.sendPacket(value);
                            outer.sendPacket(value);
                        }

                        if (!outer.provisioning) {
                            break;
                        }
                    }

                    ++slot;
                    if (slot == 10) {
                        slot = 2;
                    }

                    ++index;
                }
                if (!outer.provisioning) {
                    break;
                }

                Thread.sleep(outer.cycleDelay);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes whatever socket the shared field holds on exit, then clears sending so that
        // startSending can launch a new thread.
        if (outer.socket != null && !outer.socket.isClosed()) {
            outer.socket.close();
        }
        outer.sending = false;
    }
}
