/*
 * Interface that receives one resolved mDNS service: its type, name, IP address, port and parsed
 * TXT entries.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.mdns;

import java.util.Map;

public interface ResolveCallback {
    void onServiceResolved(String serviceType, String serviceName, String ip, int port, Map txtRecords);
}
