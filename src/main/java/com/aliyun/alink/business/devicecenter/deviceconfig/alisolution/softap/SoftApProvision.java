/*
 * Drives soft AP provisioning as one shared instance. start records the home network's ssid and
 * password, resets the flags and launches a SoftApProvisionTask thread. That task calls
 * connectToAp repeatedly until an open network with the wanted prefix is found, then uses
 * connectAgain and restoreWifi to move between networks. The volatile running, stopped and apFound
 * flags are shared between the caller's thread and the task thread, and clearing running makes
 * each task loop exit at its next check. wifiController is created on the first start and reused
 * for every later run.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.softap;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.ProvisionHelper;
import com.aliyun.alink.utils.ALog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 使用软AP方式配网
 * 1.  扫描周边WIFI的AP，寻找软AP
 * 2.  切换网络，连接到软AP，使用socket将WIFI信息发送给设备
 * 3.  恢复原WIFI
 * 4.  重新启动ProvisionReceiver
 */
public class SoftApProvision
{

    public final String emptyValue = "";
    /**
     * Default device address on the soft AP, overridable through the alink.lan.address system
     * property; the task sends its TCP payload to this address.
     */
    public final String softApIp = System.getProperty("alink.lan.address", "172.31.254.250");
    ProvisionHelper wifiController;
    String ssid;
    String password;
    String connectSsid;
    /**
     * 连接soft ap 的ssid前缀，默认为alink_
     */
    private String ssidPrefix;
    /**
     * provision task is running
     */
    volatile boolean running = false;
    /**
     * provision task is stopped
     */
    volatile boolean stopped = false;
    /**
     * soft ap is found
     */
    volatile boolean apFound = false;
    /**
     * 开始扫描时的时间戳，不小于此时间戳的扫描结果认为是新扫描到的
     */
    long scanTimestamp = -1;
    /**
     * 重试连接次数
     */
    int connectAttempts = 0;
    /**
     * 定时器
     */
    private Timer timer;
    private Context context;
    /**
     * 原WIFI的配置，用于恢复连接
     */
    WifiConfiguration savedConfig = null;
    /**
     * Reused by the task for each progress step: cleared, filled with step and msg, then copied
     * into a new map before each UI callback.
     */
    Map callbackData = new HashMap<>();

    private SoftApProvision() {
    }

    private static SoftApProvision instance;

    /**
     * Created lazily on the first call; later calls return the same object, so fields left by one
     * run are still set when the next start begins.
     */
    public static SoftApProvision getInstance() {
        if (instance == null) {
            instance = new SoftApProvision();
        }
        return instance;
    }

    /**
     * 连接到匹配的soft ap
     */
    @TargetApi(17)
    void connectToAp() {
        // Counts calls made during the task's scan loop; the task resets it to 0 before the first
        // scan.
        connectAttempts++;
        ALog.d("AlinkDC_AlinkSoftAPProvision", "connectToAp()" + connectAttempts);
        List<ScanResult> results = wifiController.getScanResults();
        apFound = false;
        String prefix = "alink_";
        if (!TextUtils.isEmpty(ssidPrefix)) {
            prefix = ssidPrefix;
        }
        // Leaves the loop early if running goes false mid-scan, so apFound stays false.
        for (int i = 0; i < results.size() && running; i++) {
            boolean found = true;
            final String ssid = results.get(i).SSID;
            final String capabilities = results.get(i).capabilities;
            ALog.d("AlinkDC_AlinkSoftAPProvision", "ssid=" + ssid + " capabilities = " + capabilities);
            /**
             * 重试5次后，不再区分完全新扫描的vap、还是旧的vap
             */
            if (connectAttempts < 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && scanTimestamp != -1) {
                long curTimestamp = results.get(i).timestamp;
                ALog.d("AlinkDC_AlinkSoftAPProvision", "cur SSID timestamp=" + curTimestamp);
                if (curTimestamp - scanTimestamp < 0) {
                    ALog.d("AlinkDC_AlinkSoftAPProvision", "cur scan is old");
                    found = false;
                }
            }
            // Only open networks match: capabilities such as "[WPA2-PSK-CCMP][ESS]" are rejected
            // and "[ESS]" is accepted; the first match wins and overwrites connectSsid.
            if (ssid.startsWith(prefix) && found &&
                !(capabilities.contains("WPA") || capabilities.contains("wpa") || capabilities.contains("WEP")
                    || capabilities.contains("wep"))) {
                apFound = true;
                connectSsid = ssid;
                break;
            }
        }
        // When nothing matches, the task calls this method again after its one-second sleep.
        if (!apFound) {
            // alink_ not found,go on next loop
        } else if (running) {
            WifiConfiguration configuration = wifiController.createWifiConfig(connectSsid, emptyValue, ProvisionHelper.TYPE_OPEN);
            wifiController.connectWifi(configuration);
        }
    }

    /**
     * 连接soft ap 失败，重新连接soft ap
     */
    void connectAgain() {
        ALog.d("AlinkDC_AlinkSoftAPProvision", "connectAgain()");
        // Looks up the configuration that connectToAp created for connectSsid instead of building
        // a new one; if none is stored, it only logs.
        WifiConfiguration configuration = wifiController.findWifiConfig(connectSsid);
        if (configuration != null) {
            wifiController.connectWifi(configuration);
        } else {
            ALog.d("AlinkDC_AlinkSoftAPProvision", "cannot found config for SSID=" + connectSsid);
        }
    }

    /**
     * 开始配网
     *
     * @param context
     * @param ssid
     * @param password
     * @param ssidPrefix
     */
    @TargetApi(17)
    public void start(Context context, String ssid, String password, String ssidPrefix) {
        // A second start during an active run is ignored, and the earlier ssid, password and
        // prefix are kept.
        if (running) {
            return;
        }
        if (wifiController == null) {
            wifiController = new ProvisionHelper(context.getApplicationContext());
        }
        this.context = context;
        running = true;
        apFound = false;
        stopped = false;
        this.ssid = ssid;
        this.password = password;
        this.ssidPrefix = ssidPrefix;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The value -1 turns off the timestamp filter in connectToAp until the task records the
        // real scan start.
        scanTimestamp = -1;
        new Thread(new SoftApProvisionTask(this, context)).start();
    }

    /**
     * 停止配网
     */
    public void stop() {
        // Clearing running ends the task loops. The home network is reconnected here, so each stop
        // call made by the task also performs this reconnect.
        running = false;
        this.restoreWifi();
    }

    /**
     * 配网完成，连回用户自己的wifi
     */
    public void restoreWifi() {
        ALog.d("AlinkDC_AlinkSoftAPProvision", "restoreWifi()");
        // Skipped when the device is already on the home ssid.
        if (needRestoreWifi()) {
            WifiConfiguration configuration = null;
            // The task captures savedConfig before it leaves the home network; the lookup by ssid
            // is the fallback when that capture is null.
            if (savedConfig != null) {
                configuration = savedConfig;
            } else {
                configuration = wifiController.findWifiConfig(ssid);
            }
            if (configuration != null) {
                wifiController.connectWifi(configuration);
            } else {
                ALog.d("AlinkDC_AlinkSoftAPProvision", "cannot found config for SSID=" + ssid);
            }
        }
    }

    /**
     * 是否需重连原WIFI
     *
     * @return
     */
    public Boolean needRestoreWifi() {
        ALog.d("AlinkDC_AlinkSoftAPProvision", "needRestoreWifi()");
        wifiController.refreshWifiInfo();
        // getSSID can return the name wrapped in double quotes, so the quoted and bare forms both
        // count as a match; a null ssid means a restore is needed.
        String curSsid = wifiController.getWifiInfo().getSSID();
        Boolean needRestore = true;
        if (curSsid == null || !(curSsid.equals("\"" + this.ssid + "\"") || curSsid.equals(this.ssid))) {
        } else {
            needRestore = false;
            ALog.d("AlinkDC_AlinkSoftAPProvision", "dont need");
        }
        if (needRestore) {
            ALog.d("AlinkDC_AlinkSoftAPProvision", "need");
        }
        return needRestore;
    }


}
