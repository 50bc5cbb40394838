/*
 * Parses router info JSON and adds the router to the manager's devices once per MAC. onSuccess
 * reads macAddr, devName and model from the data object and builds a DiscoveredDevice marked as a
 * router. If that MAC is not yet in devicesByMac, it stores the device and notifies listeners of a
 * found device. Parse failures and empty MACs add nothing; failures and errors are only logged.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice.RouterInfoListener;
import com.aliyun.alink.utils.ALog;

class RouterInfoCallback implements RouterInfoListener {
    /**
     * Must be assigned before onSuccess runs; with a null manager the map access throws, and the
     * catch logs it as a parse error.
     */
    DeviceDiscoveryManager2 manager = null;

    @Override
    public void onSuccess(String json) {
        try {
            ALog.d( "AlinkWifiLocalDeviceBusiness", "checkCurrentRouter(),result=" + json);

            String router_mac, router_ssid, router_model;
            JSONObject jo = JSON.parseObject(json);
            // A missing data object makes these calls throw, and the catch below logs it.
            router_mac = jo.getJSONObject("data").getString("macAddr");
            router_ssid = jo.getJSONObject("data").getString("devName");
            router_model = jo.getJSONObject("data").getString("model");

            if (!TextUtils.isEmpty(router_mac)) {
                DiscoveredDevice device0 = new DiscoveredDevice();
                device0.mac = router_mac;
                device0.name = router_ssid;
                device0.model = router_model;
                device0.router = true;
                // An entry already stored for this MAC, from mDNS or an earlier call, is kept and
                // no event fires.
                if (!manager.devicesByMac.containsKey(device0.mac)) {
                    manager.devicesByMac.put(device0.mac, device0);
                    manager.notifyListeners(1, device0);
                }
            }
        } catch (Exception e) {
            ALog.d("AlinkWifiLocalDeviceBusiness", "checkCurrentRouter(),requestRouterNameInfo succ(),parse error");
        }
    }

    @Override
    public void onFailure(String error) {
        ALog.d("AlinkWifiLocalDeviceBusiness", "checkCurrentRouter(),requestRouterNameInfo error()" + error);
    }
}
