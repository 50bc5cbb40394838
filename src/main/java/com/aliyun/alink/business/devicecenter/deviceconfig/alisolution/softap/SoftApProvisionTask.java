/*
 * Runs one soft AP provisioning attempt on its own thread, reading and writing the owning
 * SoftApProvision's fields. It captures the home network's details, then scans and polls
 * connectToAp once a second until an open prefixed network is found. After waiting for that
 * connection, it sends the home ssid, bssid and password to the device through SoftApTcpClient and
 * then waits to rejoin the home network. Each wait loop ends early when the owner's running flag
 * clears or stopped is set. Each successful step is reported through uiThreadConfigCallback, and
 * after the last step the provision receiver is restarted.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.softap;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision.ProvisionReceiver;
import com.aliyun.alink.utils.ALog;

import java.util.HashMap;
import java.util.Map;

class SoftApProvisionTask implements Runnable {
    final Context context;
    final SoftApProvision owner;

    SoftApProvisionTask(SoftApProvision owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        // Preset name: the model appended to the prefix and cut to 32 characters, the SSID length
        // limit. connectToAp replaces it with the name it actually finds.
        owner.connectSsid = "alink_" + AlinkDeviceConfigBiz.getInstance().getModel();
        if (owner.connectSsid.length() > 32) {
            owner.connectSsid = owner.connectSsid.substring(0, 32);
        }

        owner.wifiController.refreshWifiInfo();
        // Built before leaving the home network, because afterwards getWifiInfo describes the soft
        // AP and the bssid would no longer be the home one.
        Map<String, String> callBackValue = new HashMap<>();
        callBackValue.put("ssid", owner.ssid);
        callBackValue.put("bssid", owner.wifiController.getWifiInfo().getBSSID());
        callBackValue.put("passwd", owner.password);
        // Kept so that restoreWifi can reconnect with the exact home configuration.
        owner.savedConfig = owner.wifiController.getSavedWifiConfig(owner.ssid);

        //1.切换至soft AP
        ALog.d("AlinkDC_AlinkSoftAPProvision", "准备切换至soft AP");
        owner.wifiController.startScan();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Microseconds since boot, the same unit as ScanResult.timestamp, which lets
            // connectToAp tell results of this scan from older ones.
            owner.scanTimestamp = SystemClock.elapsedRealtimeNanos() / 1000;
            ALog.d("AlinkDC_AlinkSoftAPProvision", "cur timestamp (since booted)=" + owner.scanTimestamp);
        }
        owner.connectAttempts = 0;

        //2.寻找并连接soft AP
        while (owner.running && !owner.stopped) {
            // Polls once a second; exceptions are logged and the loop continues.
            if (!owner.apFound) {
                try {
                    owner.connectToAp();
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.d("AlinkDC_AlinkSoftAPProvision", "connect ap error," + e);
                }
            } else {
                break;
            }
        }

        // Reached after a stop, or when the loop ended without an AP being found; stop also
        // reconnects the home network.
        if (owner.stopped || !owner.running) {
            owner.stop();
            return;
        }

        //3.等待soft AP 连接成功
        ALog.d("AlinkDC_AlinkSoftAPProvision", "等待soft ap 连接ok,ssid=" + owner.connectSsid);
        Boolean isConnectedSsid = owner.wifiController.isConnectedToSsid(owner.connectSsid);
        int checkIfConnecttedCount = 0;
        int closeOpenCount = 0;
        while (!isConnectedSsid && !owner.stopped && owner.running) {
            // After every seven one-second checks without a connection, a recovery step runs and
            // alternates. The first round calls connectAgain; the second turns Wi-Fi off and on
            // and resets closeOpenCount, so the pattern repeats every 14 checks.
            if (checkIfConnecttedCount == 7) {
                closeOpenCount++; // close open close open
                try {
                    if (closeOpenCount == 2) {
                        ALog.d("AlinkDC_AlinkSoftAPProvision", "close wifi");
                        owner.wifiController.wifiManager.setWifiEnabled(false);
                        Thread.sleep(1000);
                        ALog.d("AlinkDC_AlinkSoftAPProvision", "open wifi");
                        owner.wifiController.wifiManager.setWifiEnabled(true);
                        Thread.sleep(1000);
                        closeOpenCount = 0;
                    } else {
                        owner.connectAgain();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The counter is still 7, so the recovery step is retried on the next pass.
                    continue;
                }
                checkIfConnecttedCount = 0;
            }
            try {
                Thread.sleep(1000);
                NetworkInfo.State state = owner.wifiController.getNetworkInfo().getState();
                ALog.d("AlinkDC_AlinkSoftAPProvision", "State:" + state + ", detailState=" + owner.wifiController.getNetworkInfo().getDetailedState().toString());
                isConnectedSsid = owner.wifiController.isConnectedToSsid(owner.connectSsid);
                // Connected to a network other than the soft AP, for example after the phone
                // rejoined the home network, so the soft AP is requested again.
                if (state.equals(NetworkInfo.State.CONNECTED) && !isConnectedSsid) {
                    owner.connectAgain();
                }
                checkIfConnecttedCount++;
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (owner.stopped || !owner.running) {
            owner.stop();
            return;
        } else {
            ALog.d("AlinkDC_AlinkSoftAPProvision", "soft ap 连接ok!");
            owner.callbackData.clear();
            owner.callbackData.put("step", "CONNECTED_SOFTAP");
            owner.callbackData.put("msg", "已切换至SoftAP WIFI");
            // A copy is passed so that later edits to callbackData do not change what the UI
            // receives.
            AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, new HashMap(owner.callbackData), null);
        }

        //4.通过TCP发送WIFI信息给设备
        try {
            // connect sends callBackValue as JSON and waits for the device's reply. Any failure
            // reports CONFIG_FAILURE, then stops the run and reconnects the home network.
            SoftApTcpClient tcpClient = new SoftApTcpClient(owner.softApIp, callBackValue);
            tcpClient.connect();

            // callbackData still holds the previous step; its keys are overwritten rather than
            // cleared.
            owner.callbackData.put("step", "SOFTAP_SENDDATA");
            owner.callbackData.put("msg", "soft AP tcp发送数据完成,设备已收到ssid psw");
            AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, new HashMap(owner.callbackData), null);
        } catch (Exception e) {
            ALog.d("AlinkDC_AlinkSoftAPProvision", "TCP error," + e);
            e.printStackTrace();
            AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(false, null,
                    DCErrorCode.CONFIG_FAILURE().setMsg("soft AP tcp发送数据失败," + e));
            owner.stop();
            return;
        }

        //5.恢复原WIFI
        owner.restoreWifi();
        if (!owner.running || owner.stopped) {
            return;
        } else {
            System.out.println("AlinkDC_AlinkSoftAPProvision" + "success");
        }

        //6.等待原WIFI 连接成功
        isConnectedSsid = owner.wifiController.isConnectedToSsid(owner.ssid);
        checkIfConnecttedCount = 0;
        while (!isConnectedSsid && !owner.stopped && owner.running) {
            // After every ten checks without reaching the home ssid, Wi-Fi is turned off and on;
            // an interrupt makes the toggle run again on the next pass.
            if (checkIfConnecttedCount == 10) {
                try {
                    ALog.d("AlinkDC_AlinkSoftAPProvision", "close wifi");
                    owner.wifiController.wifiManager.setWifiEnabled(false);
                    Thread.sleep(1000);
                    ALog.d("AlinkDC_AlinkSoftAPProvision", "open wifi");
                    owner.wifiController.wifiManager.setWifiEnabled(true);
                    Thread.sleep(1000);
                    checkIfConnecttedCount = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
            }
            try {
                NetworkInfo.State state = owner.wifiController.getNetworkInfo().getState();
                ALog.d("AlinkDC_AlinkSoftAPProvision", "State:" + state + ", detailState=" + owner.wifiController.getNetworkInfo().getDetailedState().toString());
                isConnectedSsid = owner.wifiController.isConnectedToSsid(owner.ssid);
                // Joined a network other than the home one, so restoreWifi is asked again.
                if (state.equals(NetworkInfo.State.CONNECTED) && !isConnectedSsid) {
                    owner.restoreWifi();
                }
                Thread.sleep(1000);
                checkIfConnecttedCount++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (owner.stopped || !owner.running) {
            return;
        } else {
            ALog.d("AlinkDC_AlinkSoftAPProvision", "已恢复");
            /**
             * notice UI.
             */
            owner.callbackData.clear();
            // Reported only once the home ssid is connected; the provision receiver is then
            // started again on the task's context.
            owner.callbackData.put("step", "SOFTAP_RESTOREWIFI");
            owner.callbackData.put("msg", "soft AP 恢复wifi");
            AlinkDeviceConfigBiz.getInstance().uiThreadConfigCallback(true, new HashMap(owner.callbackData), null);

            // device configured, restart the provision receiver
            ProvisionReceiver.getInstance().startReceiving(context);
        }
    }
}
