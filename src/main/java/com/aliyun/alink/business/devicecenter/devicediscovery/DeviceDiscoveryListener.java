/*
 * Callback for discovery results: one call when a device is found, another when it has passed auth
 * matching.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

/************************************************
 * 设备发现结果
 *
 */
public interface DeviceDiscoveryListener {

    void onDeviceFound(DiscoveredDevice device);

    void onDeviceAuthed(DiscoveredDevice device);

}
