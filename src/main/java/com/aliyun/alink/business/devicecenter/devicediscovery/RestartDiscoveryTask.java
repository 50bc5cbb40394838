/*
 * Runs on the manager's executor to restart mDNS discovery. It marks discovery as running, stops
 * any existing client, creates one from the manager's context with the resolve callback when none
 * exists, then starts it.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

import com.aliyun.alink.business.devicecenter.devicediscovery.mdns.WifiMdnsExecutor;
import com.aliyun.alink.utils.ALog;

class RestartDiscoveryTask implements Runnable {
    final DeviceDiscoveryManager2 manager;

    RestartDiscoveryTask(DeviceDiscoveryManager2 managerX) {
        this.manager = managerX;
    }

    @Override
    public void run() {
        ALog.d("AlinkWifiLocalDeviceBusiness", "MDNSRestartDiscoveryTask,run");
        manager.discoveryRunning = true;
        // With neither a client nor a context, the task only sets the flag.
        if (manager.mdnsClient != null || manager.context != null) {
            // 先停下,再开始
            ALog.d("AlinkWifiLocalDeviceBusiness", "MDNSRestartDiscoveryTask,stop");
            if (manager.mdnsClient != null) manager.mdnsClient.stopDiscovery();
            // 如果被reset了,重新创建
            if (manager.mdnsClient == null) {
                ALog.d("AlinkWifiLocalDeviceBusiness", "MDNSRestartDiscoveryTask,mdn new");
                // Reaching this point with no client means the context is set, because the outer
                // check needed one of the two.
                manager.mdnsClient = new WifiMdnsExecutor(manager.context);
                manager.mdnsClient.setResolveCallback(manager.serviceListener);
            }
            // 开始
            ALog.d("AlinkWifiLocalDeviceBusiness", "MDNSRestartDiscoveryTask,start");
            // Starts the new or existing client; resolved services come back through the manager's
            // MdnsServiceListener.
            manager.mdnsClient.startDiscovery();
        }
    }
}
