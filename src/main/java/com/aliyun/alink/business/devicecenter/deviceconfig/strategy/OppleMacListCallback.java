/*
 * Handles the server reply that lists MAC addresses already bound to the user, and gates Opple
 * provisioning on it. On code "1000" it replaces strategy.discoveredDevices with the non-empty
 * "mac" values from the reply array and then calls startDevProvision(). Any other code, a request
 * failure or a parse exception is reported through strategy.callback instead.
 * OppleDiscoveryCallback later reads discoveredDevices to skip those MACs.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.mtop.ApiCallback;
import com.aliyun.alink.business.mtop.AlinkResponse;
import com.aliyun.alink.business.mtop.ApiRequestData;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.utils.ALog;

class OppleMacListCallback implements ApiCallback{

    private static final String TAG = "AlinkDC_OppleConfigStrategy";

    final OppleConfigStrategy strategy;

    OppleMacListCallback(OppleConfigStrategy strategy){
        this.strategy = strategy;
    }


    @Override
    public boolean isMainThread() {
        return false;
    }

    @Override
    public void onSuccess(ApiRequestData request, AlinkResponse response) {
        try {
            ALog.d(TAG, "getDevMacListByUser(),onSuccess,,rsp=" + (response.data != null ? response.data.toString() : " empty data"));
            // If response.data is null, this dereference throws, and the catch reports
            // CONFIG_ERROR rather than CONFIG_FAILURE.
            if (response.data.code.equals("1000")) {
                JSONArray macArray = (JSONArray) response.data.data;
                // The list is cleared before refilling so MACs from an earlier reply do not
                // linger; an array element that is not an object makes getJSONObject throw into
                // the catch.
                strategy.discoveredDevices.clear();
                for (int i = 0; i < macArray.size(); i++) {
                    JSONObject result = macArray.getJSONObject(i);
                    String macAddr = result.getString("mac");
                    if (!TextUtils.isEmpty(macAddr)) {
                        strategy.discoveredDevices.add(macAddr);
                    }
                }
                // Provisioning starts only once the whole list is in place, so later discovery
                // compares found MACs against this reply.
                strategy.startDevProvision();
            } else {
                AlinkHelper.onFailCallbck(strategy.callback,DCErrorCode.CONFIG_FAILURE().setMsg("Opple fail,getDevMacListByUser(),:" + (response.data != null ? response.data.toString() : " empty data")));
            }
        } catch (Exception e) {
            ALog.d(TAG,"getDevMacListByUser(),parse response,get mac error");
            AlinkHelper.onFailCallbck(strategy.callback,DCErrorCode.CONFIG_ERROR().setMsg("Opple config error,getDevMacListByUser(),parse response\uff0c"+e));
        }
    }

    @Override
    public void onFailure(ApiRequestData request, AlinkResponse response) {
        ALog.d(TAG,"getDevMacListByUser(),onFailed()");
        // Here response itself may be null as well; in that case the message ends with " empty
        // data".
        AlinkHelper.onFailCallbck(strategy.callback,DCErrorCode.CONFIG_FAILURE().setMsg("Opple fail,getDevMacListByUser(),onFailure:" + (response != null && response.data != null ? response.data.toString() : " empty data")));
    }

}
