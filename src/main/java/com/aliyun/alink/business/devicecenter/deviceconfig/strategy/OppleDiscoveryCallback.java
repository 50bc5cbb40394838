package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.utils.ALog;
import com.app.opple.dao.DeviceDiscoveryManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives discovery results and reports at most one device not already in discoveredDevices.
 */
class OppleDiscoveryCallback implements DeviceDiscoveryManager.IDiscoverCallback {

    private static final String TAG = "AlinkDC_OppleConfigStrategy";

    OppleDiscoveryCallback(OppleConfigStrategy strategy){
        this.strategy = strategy;
    }
    final OppleConfigStrategy strategy;

    @Override
    public void fail(String s) {
        ALog.d(TAG,"OppleDiscovery,fail(),msg = "+s);
        AlinkHelper.onFailCallbck(strategy.callback,DCErrorCode.CONFIG_FAILURE().setMsg("Opple fail:" + s));

    }

    @Override
    public void success(List list) {
        // Reporting happens only while stopped is true; it is set back to false after the first
        // report, so later results are ignored.
        if (strategy.stopped) {
            ALog.d(TAG,"OppleDiscovery,success(),list = "+list.toString());
            // report the first MAC that was not already bound to the user
            for(Object node: list){
                String mac = (String)node;
                // The upper-case, lower-case and raw MAC are checked because the list keeps the case
                // the server sent; the report is always upper case, e.g. "aa:bb" becomes "AA:BB".
                boolean notExist = !(strategy.discoveredDevices.contains(mac.toUpperCase()) || strategy.discoveredDevices.contains(mac.toLowerCase()) || strategy.discoveredDevices.contains(mac));
                if (notExist) {
                    Map device = new HashMap();
                    device.put("mac", mac.toUpperCase());
                    if(strategy.callback != null){
                        strategy.callback.onSuccess(device);
                    }
                    strategy.stopped = false;
                    break;
                }
            }
        }
    }
}
