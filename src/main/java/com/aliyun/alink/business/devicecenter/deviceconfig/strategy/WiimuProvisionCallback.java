/*
 * Turns EasylinkConnector provisioning results into IConfigCallback calls. A library failure
 * becomes CONFIG_FAILURE. A success message has its embedded JSON object cut out and parsed, then
 * passed to onSuccess; extraction or parse problems become CONFIG_ERROR.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.utils.ALog;
import com.androidwiimusdk.library.smartlinkver2.IProvisionCallback;

class WiimuProvisionCallback implements IProvisionCallback {

    private static final String TAG = "AlinkDC_WiimuConfigStrategy";

    WiimuProvisionCallback(WiimuConfigStrategy strategy,IConfigCallback callback){
        this.strategy = strategy;
        this.callback = callback;
    }
    final WiimuConfigStrategy strategy;
    final IConfigCallback callback;

    @Override
    public void fail(String errorMsg) {
        ALog.e(TAG, "startConfig failed. " + errorMsg);
        AlinkHelper.onFailCallbck(callback,DCErrorCode.CONFIG_FAILURE().setMsg("Wiimu fail:"+errorMsg));
    }

    @Override
    public void success(String rspMsg) {
        //开始获取数据
        try {
            ALog.d(TAG, "dev rsp = " + rspMsg);
            // Takes the text from the first "{ marker to the first }" marker, keeping the braces
            // but dropping the quotes. For example, x"{"a":1}"y gives start 1+1=2 and end 8+1=9,
            // so substring(2,9) is {"a":1}.
            String str = rspMsg.substring(rspMsg.indexOf("\"{") + 1, rspMsg.indexOf("}\"") + 1);
            JSONObject msg = JSON.parseObject(str);
            // A null parse result is turned into an exception so it takes the same CONFIG_ERROR
            // path instead of reaching onSuccess.
            if (msg == null) {
                throw new IllegalArgumentException("no JSON object in reply");
            }
            if(callback != null){
                callback.onSuccess(msg);
            }
        } catch (Exception e) {
            ALog.d(TAG, "startConfig(),success, parse data fail" + e);
            e.printStackTrace();
            AlinkHelper.onFailCallbck(callback,DCErrorCode.CONFIG_ERROR().setMsg("Wiimu succ, data parse error" + e));
        }
    }
}
