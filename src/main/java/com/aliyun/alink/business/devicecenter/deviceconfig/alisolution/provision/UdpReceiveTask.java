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
    final ProvisionReceiver this_outer;

    UdpReceiveTask(ProvisionReceiver receiver) {
        this.this_outer = receiver;
    }

    @Override
    public void run() {
        this.this_outer.helper.start();

        while(true) {
            if (this.this_outer.receiving && TextUtils.isEmpty(this.this_outer.pendingMac)) {
                try {
                    ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),recving...");
                    if (Thread.interrupted()) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),interrupted!");
                        return;
                    }

                    this.this_outer.socket = new DatagramSocket((SocketAddress)null);
                    this.this_outer.socket.setReuseAddress(true);
                    this.this_outer.socket.bind(new InetSocketAddress(65123));
                    this.this_outer.socket.setSoTimeout(10000);
                    ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),recv start");
                    byte[] buffer = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                    try {
                        this.this_outer.socket.receive(packet);
                    } catch (Exception e) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "recv empty," + e);
                        this.this_outer.socket.close();
                        continue;
                    }

                    if (!this.this_outer.receiving) {
                        if (this.this_outer.socket != null && !this.this_outer.socket.isClosed()) {
                            this.this_outer.socket.close();
                        }
                        return;
                    }

                    String recv = new String(packet.getData(), packet.getOffset(), packet.getLength());
                    if (recv != null && recv.length() != 0) {
                        ALog.d("AlinkDC_AlinkProvisionRecv", "startReceiving(),recv = " + recv);
                        JSONObject root = JSONObject.parseObject(recv);
                        if (root == null) {
                            this.this_outer.socket.close();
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
                            if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(sn) && TextUtils.isEmpty(ip)) {
                                this.this_outer.socket.close();
                                continue;
                            }

                            this.this_outer.stopDataSend2();
                            this.this_outer.sendAck(packet.getAddress(), root);
                            this.this_outer.statusMap.clear();
                            this.this_outer.statusMap.put("state", "CONFIG_SUCCESS");
                            this.this_outer.statusMap.put("msg", "设备已连上路由器");
                            this.this_outer.statusMap.put("model", model);
                            if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(sn)) {
                                if (!TextUtils.isEmpty(ip) && port != 0) {
                                    ALog.d("AlinkDC_AlinkProvisionRecv", "1.0, get ip and port, to connect");
                                    AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, this.this_outer.statusMap, null);
                                    TcpClient.getInstance().connect(ip, port);
                                }
                            } else {
                                ALog.d("AlinkDC_AlinkProvisionRecv", "1.0, get mac or sn");
                                this.this_outer.statusMap.put("mac", mac);
                                this.this_outer.statusMap.put("sn", sn);
                                AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, this.this_outer.statusMap, null);
                            }

                            this.this_outer.receiving = false;
                        } else if ("1.1".equals(version)) {
                            String macAddr = root.getString("macAddr");
                            if (!TextUtils.isEmpty(macAddr) && !TextUtils.isEmpty(model)
                                    && (model.equals(AlinkDeviceConfigBiz.getInstance().getModel())
                                    || model.equals(AlinkDeviceConfigBiz.getInstance().getModelX()))) {
                                this.this_outer.stopDataSend2();
                                this.this_outer.sendAck(packet.getAddress(), root);
                                if (DeviceDiscoveryManager2.getInstance().getDevice(macAddr) == null) {
                                    // wait until local discovery reports the device
                                    ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol, wait Local Device finding");
                                    this.this_outer.pendingMac = macAddr;
                                } else {
                                    ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol, succ");
                                    this.this_outer.notifyWaitAuth(macAddr);
                                }
                            } else {
                                ALog.d("AlinkDC_AlinkProvisionRecv", "1.1 protocol,but macAddr or model not correct");
                                this.this_outer.socket.close();
                                continue;
                            }
                        } else {
                            ALog.d("AlinkDC_AlinkProvisionRecv", "Protocol cannot match！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.d("AlinkDC_AlinkProvisionRecv", "reving,error" + e);
                }
            } else {
                if (this.this_outer.socket != null && !this.this_outer.socket.isClosed()) {
                    this.this_outer.socket.close();
                }
                return;
            }

            if (this.this_outer.socket != null && !this.this_outer.socket.isClosed()) {
                this.this_outer.socket.close();
            }
        }

    }
}
