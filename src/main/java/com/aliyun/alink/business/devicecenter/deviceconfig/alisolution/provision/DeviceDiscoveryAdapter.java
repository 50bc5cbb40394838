/*
 * Passes local device-discovery events to the provisioning receiver. Found devices are only
 * logged. When receiving is on and an authed device's MAC equals the receiver's pendingMac, the
 * receiver reports wait-auth and stops.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.devicediscovery.DeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.devicediscovery.DiscoveredDevice;
import com.aliyun.alink.utils.ALog;

class DeviceDiscoveryAdapter implements DeviceDiscoveryListener {

    final ProvisionReceiver receiver;

    DeviceDiscoveryAdapter(ProvisionReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onDeviceFound(DiscoveredDevice device) {
        ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceFound()," + device.toString());
    }

    @Override
    public void onDeviceAuthed(DiscoveredDevice device) {
        ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceReady4Auth()," + device.toString());
        // UdpReceiveTask sets pendingMac when a 1.1 device acks before discovery knows it. The
        // empty checks stop a null or empty MAC from counting as a match.
        if (this.receiver.receiving && !TextUtils.isEmpty(device.mac) && !TextUtils.isEmpty(this.receiver.pendingMac) && this.receiver.pendingMac.equals(device.mac)) {
            ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceReady4Auth(),recv found device");
            this.receiver.notifyWaitAuth(device.mac);
        }

    }
}
