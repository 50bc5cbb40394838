/*
 * Receives each scanned device that passes the model filter, with its model, MAC address and
 * source.
 */
package com.taobao.alijk.listener;

public interface DeviceScanListener {
    void onSuccess(String deviceModel, String macAddress, int deviceSource);
}
