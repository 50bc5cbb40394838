/*
 * Runs the HF smartlink method through the HFSmartlinkService singleton, which is fetched once and
 * then kept. start checks that the class exists, then starts provisioning with ssid, password and
 * context. It passes an HFProvisionCallback that relays results to the caller. If that throws,
 * start calls stop and reports CONFIG_ERROR. stop passes an HFStopCallback, so the outcome of
 * stopping is only logged.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.ConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.utils.ALog;
import com.hf.smartlink.HFSmartlinkService;

/**
 * 使用hf方式进行配网
 */
public class HFConfigStrategy implements ConfigStrategy {

    /**
     * Name passed to AlinkHelper.isClassExist before the service is used.
     */
    private final String className = "com.hf.smartlink.HFSmartlinkService";
    private Context context = null;
    /**
     * Fetched on the first start, then reused by later starts and stop.
     */
    private HFSmartlinkService hfService = null;

    public HFConfigStrategy(Context context) {
        this.context = context;
    }

    @Override
    public void stop() {
        String TAG = "AlinkDC_HFConfigStrategy";
        ALog.d(TAG, "stopConfig()," + "call");
        try {
            // Without a prior start nothing is stopped, but success is still logged.
            if (hfService != null) {
                ALog.d(TAG, "stopConfig()," + "stop");
                hfService.stopProvison(new HFStopCallback(this));
            }
            ALog.d(TAG, "config stopped success.");
        } catch (Exception e) {
            ALog.e(TAG, "stopConfig()," + "error" + "," + e);
        }
    }

    @Override
    public void start(IConfigCallback icb, DCConfigParams configParams) {
        String TAG = "AlinkDC_HFConfigStrategy";
        ALog.d(TAG, "startConfig()," + "call" + ",params=" + configParams);

        if (!checkClassExists(icb)) {
            return;
        }
        if (!validateParams(icb, configParams)) {
            return;
        }

        try {
            if (hfService == null) {
                hfService = com.hf.smartlink.HFSmartlinkService.getInstence();
            }
            // Both ssid and password are sent, together with the context given to the constructor.
            hfService.startProvison(new HFProvisionCallback(this, icb), configParams.ssid, configParams.password, context);
        } catch (Exception e) {
            ALog.d(TAG, "startConfig()," + "error" + "," + e);
            e.printStackTrace();
            // Errors inside stop are only logged, so the CONFIG_ERROR below is still delivered.
            stop();   // 调用一次stop
            AlinkHelper.onFailCallbck(icb, DCErrorCode.CONFIG_ERROR().setMsg("hf config error," + e));
        }

    }

    public boolean checkClassExists(IConfigCallback icb) {
        boolean ret = true;
        if (!AlinkHelper.isClassExist(className)) {
            ret = false;
            AlinkHelper.onFailCallbck(icb, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
        }
        return ret;
    }

    /**
     * Accepts any params. A null params makes start throw inside its try block when it reads ssid,
     * and that is reported as CONFIG_ERROR.
     */
    public boolean validateParams(IConfigCallback icb, DCConfigParams params) {
        return true;
    }
}
