/*
 * Contract for a host that connects to a device, shows or hides a device bar, reports its current
 * device and binds one.
 */
package com.taobao.alijk.imp;

import com.taobao.selvodor.domain.SmartDeviceInfo;

public interface IDeviceContainer {

    void startConnect();

    void showDeviceBar();

    void hidDeviceBar();

    SmartDeviceInfo getCurrentDevice();

    void bindDevice(String model, String macAddress, String deviceId, String wifiSSID);
}
