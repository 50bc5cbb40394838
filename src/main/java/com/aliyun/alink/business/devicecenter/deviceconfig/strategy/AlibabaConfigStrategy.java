/*
 * Runs the ali provisioning method by handing it to the AlinkDeviceConfigBiz singleton. start
 * first checks that this class can be loaded, then that the params are DCAlibabaConfigParams with
 * a usable mode. On the first check that fails, it reports through AlinkHelper.onFailCallbck and
 * returns. Only when both checks pass is startConfig called with the stored context. stop calls
 * the singleton's stopConfig, and any error there is only logged.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.ConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.utils.ALog;

/**
 * 使用ali方式进行配网
 */
public class AlibabaConfigStrategy implements ConfigStrategy {

    /**
     * Fully qualified name passed to AlinkHelper.isClassExist before the class is used.
     */
    private final String className = "com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz";
    /**
     * Stays null when the no-argument constructor is used, and is passed to startConfig as it is.
     */
    private Context context = null;

    public AlibabaConfigStrategy() {

    }

    public AlibabaConfigStrategy(Context context) {
        this.context = context;
    }

    @Override
    public void stop() {
        String TAG = "AlinkDC_AlibabaConfigStrategy";
        ALog.d(TAG, "stopConfig()," + "call");
        try {
            AlinkDeviceConfigBiz.getInstance().stopConfig();
        } catch (Exception e) {
            ALog.e(TAG, "stopConfig()," + "error" + "," + e);
        }
    }

    @Override
    public void start(IConfigCallback icb, DCConfigParams configParams) {
        String TAG = "AlinkDC_AlibabaConfigStrategy";
        ALog.d(TAG, "startConfig()," + "call" + ",params=" + configParams);

        // The class check runs first, so a missing class is reported as CONFIG_CLASS_NOT_FOUND and
        // no param error is raised; each check reports at most one failure.
        if (!checkClassExists(icb)) {
            return;
        }
        if (!validateParams(icb, configParams)) {
            return;
        }
        // The cast holds because validateParams returns true only for a DCAlibabaConfigParams.
        DCAlibabaConfigParams ali = (DCAlibabaConfigParams) configParams;

        try {
            AlinkDeviceConfigBiz.getInstance().startConfig(context, ali, icb);
        } catch (Exception e) {
            // Any exception from startConfig reaches the caller as a CONFIG_ERROR, with the
            // exception text appended to the message.
            AlinkHelper.onFailCallbck(icb, DCErrorCode.CONFIG_ERROR().setMsg("ali config error," + e));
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
     * Returns false after exactly one fail callback. For example, Broadcast with aliVersion 3
     * fails, while Broadcast with 1 or 2 passes. Any other non-null mode passes whatever its
     * version.
     */
    public boolean validateParams(IConfigCallback icb, DCConfigParams params) {
        boolean ret = true;
        if (!(params instanceof DCAlibabaConfigParams)) {
            ret = false;
            AlinkHelper.onFailCallbck(icb, DCErrorCode.PARAMS_ERROR().setMsg("params is not " + "DCAlibabaConfigParams type"));
        } else {
            DCAlibabaConfigParams aliparams = (DCAlibabaConfigParams) params;
            if (aliparams.aliMode == null) {
                ret = false;
                AlinkHelper.onFailCallbck(icb, DCErrorCode.PARAMS_ERROR().setMsg("aliMode is null"));
            } else if (aliparams.aliMode == DCAliMode.Broadcast && aliparams.aliVersion != 1 && aliparams.aliVersion != 2) {
                ret = false;
                AlinkHelper.onFailCallbck(icb, DCErrorCode.PARAMS_ERROR().setMsg("aliVersion should set to 1 or 2. when mode = Broadcast"));
            }
        }
        return ret;
    }
}
