/*
 * Maps KonkeUtil provisioning results onto the caller's IConfigCallback. A library failure is
 * reported as CONFIG_FAILURE. A success message is parsed whole as a JSON object and passed to
 * onSuccess, and any parse exception is reported as CONFIG_ERROR.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.utils.ALog;
import com.konke.kalilib.IProvisionCallback;

class XkProvisionCallback implements IProvisionCallback {

    private static final String TAG = "AlinkDC_XKConfigStrategy";

    XkProvisionCallback(XkConfigStrategy strategy,IConfigCallback callback){
        this.strategy = strategy;
        this.callback = callback;
    }
    final XkConfigStrategy strategy;
    final IConfigCallback callback;

    @Override
    public void fail(String errorMsg) {
        ALog.e(TAG, "startConfig failed. " + errorMsg);
        AlinkHelper.onFailCallbck(callback,DCErrorCode.CONFIG_FAILURE().setMsg("XK fail:"+errorMsg));
    }

    @Override
    public void success(String rspMsg) {
        //开始获取数据
        ALog.d(TAG, "config success: " + rspMsg );
        try {
            // Unlike the Wiimu reply, the whole message is expected to be a JSON object, with no
            // surrounding text cut away.
            JSONObject msg = JSONObject.parseObject(rspMsg);
            if(callback != null){
                callback.onSuccess(msg);
            }
        } catch (Exception e) {
            ALog.d(TAG, "startConfig(),success, parse data fail" + e);
            e.printStackTrace();
            AlinkHelper.onFailCallbck(callback,DCErrorCode.CONFIG_ERROR().setMsg("XK succ, data parse error" + e));
        }

    }
}
