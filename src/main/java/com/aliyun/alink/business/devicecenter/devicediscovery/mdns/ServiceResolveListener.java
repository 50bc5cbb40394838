/*
 * Handles JmDNS service events for the two service types that WifiMdnsExecutor registers. When a
 * service is added, it asks the executor's shared JmDNS instance to resolve it. When resolution
 * completes, it parses the TXT bytes into a key-value map, takes the first address, and passes the
 * type, name, IP, port and map to the executor's ResolveCallback. Removals only produce a log
 * line.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.mdns;

import com.aliyun.alink.utils.ALog;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

class ServiceResolveListener implements ServiceListener {
    final WifiMdnsExecutor executor;

    ServiceResolveListener(WifiMdnsExecutor executor) {
        this.executor = executor;
    }

    /**
     * Walks DNS TXT data, where each entry is one length byte followed by that many bytes. For
     * bytes {3,'a','=','b'}, length 3 reads "a=b" and stores a→b; startPos then becomes 4 and the
     * loop ends. An empty array returns null, not an empty map. A later duplicate key overwrites
     * an earlier one.
     */
    private Map parseTxtRecord(byte[] txtRecord) {
        if (txtRecord.length > 0) {
            Map recordMap = new HashMap();
            int startPos = 0;
            while (startPos < txtRecord.length) {
                int keyLen = txtRecord[startPos] & 0xFF;

                // A zero length, or an entry that would run past the array, stops parsing and
                // keeps the entries already read.
                if (keyLen == 0 || (startPos + keyLen) >= txtRecord.length) {
                    break;
                }

                try {
                    String keyValueStr = new String(txtRecord, startPos + 1, keyLen, "UTF-8");
                    // Only text that splits into exactly two parts is kept, so "a=b=c" and "a="
                    // are dropped. A decoding failure only skips this entry.
                    if (keyValueStr.contains("=") && keyValueStr.split("=").length == 2) {
                        recordMap.put(keyValueStr.split("=")[0], keyValueStr.split("=")[1]);
                    }
                } catch (Exception e) {
                    ALog.e("AlinkWifiLocalMDNSExecutor", "parseTxtRecord,error", e);
                }
                // 跳过长度字节和本条记录
                startPos += keyLen + 1;
            }

            return recordMap;
        }

        return null;
    }

    @Override
    public void serviceAdded(ServiceEvent serviceEvent) {
        ALog.e("AlinkWifiLocalMDNSExecutor", "serviceAdded,type=" + serviceEvent.getType() + ",name=" + serviceEvent.getName());
        try {
            // Waits 200 ms on the event thread before requesting resolution. An interrupt only
            // cuts the wait short.
            Thread.sleep(200);
        } catch (Exception e) {
            ALog.e("AlinkWifiLocalMDNSExecutor", "serviceAdded,sleep error");
        }
        // The third argument asks JmDNS to keep resolving. The result arrives later through
        // serviceResolved on this same listener.
        executor.jmdns.requestServiceInfo(serviceEvent.getType(), serviceEvent.getName(), true);
    }

    @Override
    public void serviceRemoved(ServiceEvent serviceEvent) {

        ALog.e("AlinkWifiLocalMDNSExecutor", "lost,type=" + serviceEvent.getType());

    }

    @Override
    public void serviceResolved(ServiceEvent serviceEvent) {

        // The raw TXT text is decoded only for the log line. A decoding failure leaves it null.
        String recordStr = null;
        try {
            recordStr = new String(serviceEvent.getInfo().getTextBytes(), "UTF-8");
        } catch (Exception e) {
        }
        ALog.e("AlinkWifiLocalMDNSExecutor",
                "serviceResolved,type=" + serviceEvent.getType() + ", name=" + serviceEvent.getName()
                        + ", txtRecord = " + recordStr);
        // records is null when the TXT bytes are empty, and that null is still passed to the
        // callback.
        Map records = parseTxtRecord(serviceEvent.getInfo().getTextBytes());
        InetAddress[] addresses = serviceEvent.getInfo().getInetAddresses();
        String ip = null;
        // Only the first address is reported. With no addresses, ip stays null and is still passed
        // on.
        if (addresses != null && addresses.length > 0) {
            ip = addresses[0].getHostAddress();
        }
        ALog.d("AlinkWifiLocalMDNSExecutor",
                "serviceResolved(),name=" + serviceEvent.getName() + ", ip=" + ip + ",port="
                        + serviceEvent.getInfo().getPort());
        // Resolved services are dropped when setResolveCallback has not supplied a callback.
        if (executor.resolveCallback != null) {
            executor.resolveCallback.onServiceResolved(serviceEvent.getType(), serviceEvent.getName(), ip,
                    serviceEvent.getInfo().getPort(), records);
        }
    }
}
