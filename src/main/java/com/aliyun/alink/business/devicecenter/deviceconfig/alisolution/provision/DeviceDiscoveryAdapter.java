package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.devicediscovery.DeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.devicediscovery.DiscoveredDevice;
import com.aliyun.alink.utils.ALog;

class DeviceDiscoveryAdapter implements DeviceDiscoveryListener {

    final ProvisionReceiver this_outer;

    DeviceDiscoveryAdapter(ProvisionReceiver receiver) {
        this.this_outer = receiver;
    }

    @Override
    public void onDeviceFound2(DiscoveredDevice device) {
        ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceFound()," + device.toString());
    }

    @Override
    public void onDeviceAuthed(DiscoveredDevice device) {
        ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceReady4Auth()," + device.toString());
        if (this.this_outer.receiving && !TextUtils.isEmpty(device.mac) && !TextUtils.isEmpty(this.this_outer.pendingMac) && this.this_outer.pendingMac.equals(device.mac)) {
            ALog.d("AlinkDC_AlinkProvisionRecv", "onDeviceReady4Auth(),recv found device");
            this.this_outer.notifyWaitAuth(device.mac);
        }

    }
}
