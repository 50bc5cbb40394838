/*
 * Turns resolved mDNS services into DiscoveredDevice entries in the manager's maps and fires
 * listener events. A version 1.0 info record is stored and reported as found at once. Version 1.1
 * needs two records that share a service name: an info record carrying MAC, SN, model and name,
 * and an auth record carrying host and port. Whichever arrives first waits in authWaitDevices;
 * when the second arrives, the merged device moves to devicesByMac and is reported as authed.
 * Other service types and versions are ignored.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.devicediscovery.mdns.ResolveCallback;
import com.aliyun.alink.utils.ALog;

import java.util.Map;

class MdnsServiceListener implements ResolveCallback {

    @Override
    public void onServiceResolved(String registerType, String name, String host, int port, Map txtRecord) {
        ALog.d("AlinkWifiLocalDeviceBusiness", "serviceResolved()");
        // A null TXT map, empty service type or missing version ends handling with no change.
        if (txtRecord != null) {
            String version = (String) txtRecord.get("version");
            if (!TextUtils.isEmpty(registerType) && !TextUtils.isEmpty(version)) {
                if (registerType.equals("_alinkdevice-info._tcp.local.") && ("1.0".equals(version) || "1.1".equals(version))) {
                    ALog.d( "AlinkWifiLocalDeviceBusiness", "serviceResolved(),discover 1.0 or 1.1 device");
                    DiscoveredDevice device = new DiscoveredDevice();
                    device.mac = (String) txtRecord.get("macAddr");
                    device.sn = (String) txtRecord.get("sn");
                    device.model = (String) txtRecord.get("model");
                    device.name = (String) txtRecord.get("devName");
                    device.version = version;
                    device.localName = name;
                    if ("1.0".equals(version)) {
                        // A repeated 1.0 record with the same MAC replaces the stored device and
                        // notifies again.
                        manager.devicesByMac.put(device.mac, device);
                        manager.notifyListeners(1, device);
                    } else if ("1.1".equals(version) && !TextUtils.isEmpty(name)) {
                        // Example for service name dev1: an auth record came first and stored
                        // {authed, ip, port}, so this info record finds authed true, copies ip and
                        // port, stores itself by MAC, removes dev1 and reports authed.
                        if (manager.authWaitDevices.keySet().contains(name)
                                && manager.authWaitDevices.get(name).authed) {
                            //已经在认证设备中发现设备
                            device.authed = true;
                            device.ip = manager.authWaitDevices.get(name).ip;
                            device.port = manager.authWaitDevices.get(name).port;
                            manager.devicesByMac.put(device.mac, device);
                            manager.authWaitDevices.remove(name);
                            manager.notifyListeners(2, device);
                        } else {
                            //还没有在认证设备中发现
                            manager.authWaitDevices.put(name, device);
                        }
                    }
                }

                // Checked separately from the info branch; a service type can match only one of
                // the two.
                if (registerType.equals("_alinkdevice-auth._udp.local.") && "1.1".equals(version)) {
                    ALog.d("AlinkWifiLocalDeviceBusiness", "serviceResolved(),auth device,ver1.1");
                    if (!TextUtils.isEmpty(name)) {
                        // An entry with an empty MAC came from an auth record, so a repeated auth
                        // record just replaces it; only an entry holding a MAC completes the pair
                        // here.
                        if (!manager.authWaitDevices.keySet().contains(name)
                                || TextUtils.isEmpty(manager.authWaitDevices.get(name).mac)) {
                            //没有找到对应设备 缓存在authWaitDevices中
                            DiscoveredDevice device = new DiscoveredDevice();
                            device.authed = true;
                            device.ip = host;
                            device.port = port;
                            manager.authWaitDevices.put(name, device);
                        } else {
                            ALog.d("AlinkWifiLocalDeviceBusiness", "serviceResolved(),authedWaitDevices 中发现设备");
                            DiscoveredDevice device = manager.authWaitDevices.get(name);
                            device.authed = true;
                            device.ip = host;
                            device.port = port;
                            manager.devicesByMac.put(device.mac, device);
                            manager.authWaitDevices.remove(name);
                            manager.notifyListeners(2, device);
                        }
                    }
                }
            }
        }
    }

    /**
     * Manager whose maps this callback changes and whose notifyListeners it calls; set once by the
     * constructor.
     */
    final DeviceDiscoveryManager2 manager;

    MdnsServiceListener(DeviceDiscoveryManager2 managerX) {
        this.manager = managerX;
    }
}
