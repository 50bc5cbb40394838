/*
 * Implements the JmDNS service-type listener that WifiMdnsExecutor registers in startDiscovery.
 * Both callbacks, for new service types and for new subtypes, only write the event's type to a
 * debug log and change no state.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.mdns;

import com.aliyun.alink.utils.ALog;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceTypeListener;

class ServiceTypeEventListener implements ServiceTypeListener {
    final WifiMdnsExecutor executor;

    ServiceTypeEventListener(WifiMdnsExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void serviceTypeAdded(ServiceEvent event) {
        ALog.d("AlinkWifiLocalMDNSExecutor", "serviceTypeAdded,type=" + event.getType());
    }

    @Override
    public void subTypeForServiceTypeAdded(ServiceEvent event) {
        ALog.d("AlinkWifiLocalMDNSExecutor", "subTypeForServiceTypeAdded,type=" + event.getType());
    }
}
