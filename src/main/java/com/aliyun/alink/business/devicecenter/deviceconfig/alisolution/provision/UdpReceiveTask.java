/*
 * This receive loop runs on ProvisionReceiver's thread while receiving is on and no pendingMac is
 * set. Each pass binds a fresh UDP socket on port 65123, waits for one datagram, parses it as JSON
 * and handles it by protocol version. A report with no version (1.0) is acked, reported as
 * CONFIG_SUCCESS, may pass an IP and port to TcpClient, and ends receiving. A 1.1 report for the
 * configured model is acked and then either reports wait-auth or records pendingMac for discovery
 * to finish.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.devicediscovery.DeviceDiscoveryManager2;
import com.aliyun.alink.utils.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

class UdpReceiveTask implements Runnable {
    final ProvisionReceiver receiver;

    UdpReceiveTask(ProvisionReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // startReceiving creates helper before starting this thread, and it starts once here,
        // before the loop.
        this.receiver.helper.start();

        while(true) {
            // This is checked at the top of each pass. If stopReceiving cleared receiving, or a
            // 1.1 report set pendingMac, the pass closes the socket and returns.
            if (this.receiver.receiving && TextUtils.isEmpty(this.receiver.pendingMac)) {
                try {
                    ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),recving...");
                    // Thread.interrupted also clears the flag. stopReceiving's interrupt is seen
                    // only here, between passes, after a blocked receive has returned or timed
                    // out.
                    if (Thread.interrupted()) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),interrupted!");
                        return;
                    }

                    // A socket created with a null address starts unbound, so SO_REUSEADDR can be
                    // set before bind.
                    this.receiver.socket = new DatagramSocket((SocketAddress)null);
                    this.receiver.socket.setReuseAddress(true);
                    this.receiver.socket.bind(new InetSocketAddress(65123));
                    // Because of the 10000 ms timeout, receive throws about every 10 s, so the
                    // loop can recheck receiving and the interrupt flag.
                    this.receiver.socket.setSoTimeout(10000);
                    ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),recv start");
                    byte[] buffer = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                    try {
                        this.receiver.socket.receive(packet);
                    } catch (Exception e) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "recv empty," + e);
                        this.receiver.socket.close();
                        continue;
                    }

                    // stopReceiving may have run while receive was blocked. A datagram that
                    // arrives then is dropped without an ack.
                    if (!this.receiver.receiving) {
                        if (this.receiver.socket != null && !this.receiver.socket.isClosed()) {
                            this.receiver.socket.close();
                        }
                        return;
                    }

                    String recv = new String(packet.getData(), packet.getOffset(), packet.getLength());
                    if (recv != null && recv.length() != 0) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),recv = " + recv);
                        JSONObject root = JSONObject.parseObject(recv);
                        // A null parse result closes the socket and waits again. A parse exception
                        // goes to the outer catch, and the loop continues.
                        if (root == null) {
                            this.receiver.socket.close();
                            continue;
                        }

                        String model = root.getString("model");
                        String version = root.getString("version");
                        if (TextUtils.isEmpty(version)) {
                            // devices without a version field speak protocol 1.0
                            ALog.d("AlinkDC_AlinkProvisionRecv", "version empty");
                            String sn = root.getString("sn");
                            String mac = root.getString("mac");
                            String ip = root.getString("ip");
                            int port = root.getIntValue("port");
                            // A 1.0 report needs at least one of mac, sn or ip. With none of them
                            // it is ignored and no ack is sent.
                            if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(sn) && TextUtils.isEmpty(ip)) {
                                this.receiver.socket.close();
                                continue;
                            }

                            this.receiver.stopDataSend();
                            this.receiver.sendAck(packet.getAddress(), root);
                            this.receiver.statusMap.clear();
                            this.receiver.statusMap.put("state", "CONFIG_SUCCESS");
                            this.receiver.statusMap.put("msg", "设备已连上路由器");
                            this.receiver.statusMap.put("model", model);
                            // With neither mac nor sn, an ip and a non-zero port are passed to
                            // TcpClient. For example, ip set with port 0 makes no callback, but
                            // receiving still ends.
                            if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(sn)) {
                                if (!TextUtils.isEmpty(ip) && port != 0) {
                                    ALog.d("AlinkDC_AlinkProvisionRecv", "1.0, get ip and port, to connect");
                                    AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, this.receiver.statusMap, null);
                                    TcpClient.getInstance().connect(ip, port);
                                }
                            } else {
                                ALog.d("AlinkDC_AlinkProvisionRecv", "1.0, get mac or sn");
                                this.receiver.statusMap.put("mac", mac);
                                this.receiver.statusMap.put("sn", sn);
                                AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, this.receiver.statusMap, null);
                            }

                            // This makes the next pass return. The discovery listener and the
                            // helper are left running.
                            this.receiver.receiving = false;
                        } else if ("1.1".equals(version)) {
                            String macAddr = root.getString("macAddr");
                            // The report is accepted only if it has a macAddr and a model equal to
                            // one of the two configured model values.
                            if (!TextUtils.isEmpty(macAddr) && !TextUtils.isEmpty(model)
                                    && (model.equals(AlinkDeviceConfigBiz.getInstance().getModel())
                                    || model.equals(AlinkDeviceConfigBiz.getInstance().getModelX()))) {
                                this.receiver.stopDataSend();
                                this.receiver.sendAck(packet.getAddress(), root);
                                // If discovery already knows macAddr, wait-auth is reported now,
                                // which stops receiving. Otherwise pendingMac ends this loop and
                                // DeviceDiscoveryAdapter reports wait-auth once the device is
                                // authed.
                                if (DeviceDiscoveryManager2.getInstance().getDevice(macAddr) == null) {
                                    // wait until local discovery reports the device
                                    ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol, wait Local Device finding");
                                    this.receiver.pendingMac = macAddr;
                                } else {
                                    ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol, succ");
                                    this.receiver.notifyWaitAuth(macAddr);
                                }
                            } else {
                                ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol,but macAddr or model not correct");
                                this.receiver.socket.close();
                                continue;
                            }
                        } else {
                            // Any other version is only logged. The socket is closed below and
                            // listening continues.
                            ALog.d("AlinkDC_AlinkProvisionRecv", "Protocol cannot match！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.d("AlinkDC_AlinkProvisionRecv", "reving,error" + e);
                }
            } else {
                if (this.receiver.socket != null && !this.receiver.socket.isClosed()) {
                    this.receiver.socket.close();
                }
                return;
            }

            // Each pass closes its socket so that the next pass can bind port 65123 again.
            if (this.receiver.socket != null && !this.receiver.socket.isClosed()) {
                this.receiver.socket.close();
            }
        }

    }
}
