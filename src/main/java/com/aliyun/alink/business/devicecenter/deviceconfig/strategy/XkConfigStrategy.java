/*
 * Runs Wi-Fi provisioning through the KonkeUtil library. start() checks that the library class is
 * loadable. It then creates a KonkeUtil bound to an XkProvisionCallback and passes it the SSID and
 * password, and results reach the caller through that callback. No KonkeUtil is kept between
 * calls.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.ConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.utils.ALog;
import com.konke.kalilib.KonkeUtil;

public class XkConfigStrategy implements ConfigStrategy {

    private static final String TAG = "AlinkDC_XKConfigStrategy";

    private final String connectorClassName = "com.konke.kalilib.KonkeUtil";
    private Context context;

    public XkConfigStrategy (Context context){
        this.context = context;
    }

    @Override
    public void stop() {
        ALog.d(TAG, "stopConfig(),call");
        try {
            // stop() builds its own KonkeUtil with an XkStopCallback, so the outcome of stopping
            // is only logged and never reaches the start callback.
            KonkeUtil konke = new KonkeUtil(context,new XkStopCallback(this));
            konke.stopProvision(context);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(TAG, "stopConfig(),error," + e);
        }
    }

    @Override
    public void start(IConfigCallback callback, DCConfigParams params) {
        ALog.d(TAG, "startConfig(),call,params=" + params);
        if(!isConnectorAvailable(callback)){
            return;
        }
        if(!isParamsValid(callback,params)){
            return;
        }

        try {
            // The caller's IConfigCallback is wrapped here, and this KonkeUtil delivers
            // provisioning results to it.
            XkProvisionCallback iProvisionCallback = new XkProvisionCallback(this,callback);
            KonkeUtil konkeUtil = new KonkeUtil(context,iProvisionCallback);
            // A null params throws here and lands in the catch, which stops provisioning and
            // reports CONFIG_ERROR.
            konkeUtil.startProvision(params.ssid,params.password,context);
        } catch (Exception e) {
            ALog.d(TAG, "startConfig(),error," + e);
            e.printStackTrace();
            // Stopping comes before the error report so any provisioning already begun is halted
            // first.
            this.stop();
            AlinkHelper.onFailCallbck(callback,DCErrorCode.CONFIG_ERROR().setMsg("XK config error,"+e));
        }

    }

    /**
     * Accepts every input; bad values only surface when startProvision is called.
     */
    public boolean isParamsValid(IConfigCallback callback, DCConfigParams params) {
        return true;

    }


    /**
     * Sends CONFIG_CLASS_NOT_FOUND and returns false when KonkeUtil cannot be loaded.
     */
    public boolean isConnectorAvailable(IConfigCallback callback) {
        boolean result = true;
        if (!AlinkHelper.isClassExist(connectorClassName)){
            AlinkHelper.onFailCallbck(callback,DCErrorCode.CONFIG_CLASS_NOT_FOUND());
            result = false;
        }
        return result;
    }

}
