/*
 * Wi-Fi change event linking a device id to its new SSID. The no-arg constructor leaves both
 * fields null.
 */
package com.taobao.selvodor.event;

/**
 * @desc ：Wifi 设置改变事件
 */
public class WifiResetEvent {

    public String deviceId; // 设备id
    public String newWifiSsid; // wifi ssid

    public WifiResetEvent() {

    }

    public WifiResetEvent(String deviceId, String newWifiSsid) {
        this.deviceId = deviceId;
        this.newWifiSsid = newWifiSsid;
    }
}
