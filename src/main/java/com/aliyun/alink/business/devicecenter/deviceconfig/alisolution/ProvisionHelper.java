/*
 * Wraps WifiManager and ConnectivityManager for provisioning: scanning, building and joining
 * networks, finding saved configurations, and holding the multicast lock while device replies are
 * awaited. A WifiInfo snapshot is cached; isConnectedToSsid and getSavedWifiConfig refresh it
 * first, while getWifiInfo returns the cached one and refreshes only when it is null. SSIDs are
 * compared through sameSsid, which accepts both the bare and the quoted form.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aliyun.alink.utils.ALog;

import java.util.ArrayList;
import java.util.List;

/**
 * 配网用到的WIFI操作：扫描、连接、查找已保存的网络、当前连接信息，以及接收设备广播回包时持有的组播锁。
 */
public class ProvisionHelper {
    public static final int TYPE_OPEN = 0;
    public static final int TYPE_WEP = 1;
    public static final int TYPE_WPA = 2;

    public WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private WifiManager.MulticastLock multicastLock;
    private WifiInfo wifiInfo;

    public ProvisionHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        refreshWifiInfo();
    }

    /**
     * 持有组播锁，WIFI不再丢弃发给本机的广播包（设备回包）
     */
    public void start() {
        if (multicastLock == null) {
            multicastLock = wifiManager.createMulticastLock("AlinkProvision");
            // Not reference-counted, so any number of start calls still need only one stop to
            // release the lock.
            multicastLock.setReferenceCounted(false);
        }
        multicastLock.acquire();
    }

    public void stop() {
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        // A null scan list becomes an empty list.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * 新建一个网络配置；type为TYPE_OPEN、TYPE_WEP或TYPE_WPA
     */
    public WifiConfiguration createWifiConfig(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and keys in double quotes: ssid Home becomes "Home"
        // with the quotes.
        config.SSID = "\"" + ssid + "\"";
        switch (type) {
            case TYPE_WEP:
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case TYPE_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            // Any type other than WEP or WPA builds an open network and ignores the password.
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }

    /**
     * 连接到该网络：未保存的先加入，再启用它（同时停用其他网络）并重连
     */
    public void connectWifi(WifiConfiguration config) {
        if (config == null) {
            return;
        }
        int networkId = config.networkId;
        // -1 marks a configuration not yet saved, such as one from createWifiConfig, so it is
        // added first.
        if (networkId == -1) {
            networkId = wifiManager.addNetwork(config);
        }
        ALog.d("AlinkDC_ProvisionHelper", "connectWifi()," + config.SSID + ",id=" + networkId);
        // addNetwork returns -1 on failure, and then nothing is enabled.
        if (networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }
    }

    /**
     * 已保存的该ssid的网络配置，没有时为null
     */
    public WifiConfiguration findWifiConfig(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            // When several saved entries share the SSID, the first in the list wins.
            if (sameSsid(config.SSID, ssid)) {
                return config;
            }
        }
        return null;
    }

    /**
     * 切换网络前保存的配置：当前连着该ssid时取当前网络的配置，否则按ssid查找
     */
    public WifiConfiguration getSavedWifiConfig(String ssid) {
        refreshWifiInfo();
        // Matching by networkId picks the exact network in use when several saved entries share
        // the SSID.
        if (wifiInfo != null && sameSsid(wifiInfo.getSSID(), ssid)) {
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    if (config.networkId == wifiInfo.getNetworkId()) {
                        return config;
                    }
                }
            }
        }
        return findWifiConfig(ssid);
    }

    public void refreshWifiInfo() {
        // Overwrites the cached snapshot; getWifiInfo returns it until the next refresh.
        wifiInfo = wifiManager.getConnectionInfo();
    }

    public WifiInfo getWifiInfo() {
        if (wifiInfo == null) {
            refreshWifiInfo();
        }
        return wifiInfo;
    }

    public NetworkInfo getNetworkInfo() {
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Falls back to the active network when there is no Wi-Fi info; that may be another
        // network type.
        return info != null ? info : connectivityManager.getActiveNetworkInfo();
    }

    public boolean isConnectedToSsid(String ssid) {
        refreshWifiInfo();
        return wifiInfo != null && sameSsid(wifiInfo.getSSID(), ssid);
    }

    private static boolean sameSsid(String current, String ssid) {
        // getSSID returns the name in quotes: a current "Home" with quotes matches ssid Home, and
        // an already quoted ssid matches by plain equality.
        return current != null && ssid != null && (current.equals(ssid) || current.equals("\"" + ssid + "\""));
    }
}
