/*
 * Runs the DL provisioning method through the libsmartlink library. start checks that the class
 * exists, then replaces any held provisioner with a new one built from the context. The new
 * provisioner is started with a DLProvisionCallback that relays results to the caller's callback.
 * If setup throws, start calls stop and then reports CONFIG_ERROR. stop asks the current
 * provisioner to stop and only logs failures.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.ConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.utils.ALog;

import net.broadbox.toywifi.app.libsmartlink;

/**
 * 使用DL方式进行配网
 */
public class DLConfigStrategy implements ConfigStrategy {

    /**
     * Name passed to AlinkHelper.isClassExist before the library is touched.
     */
    private final String className = "net.broadbox.toywifi.app.libsmartlink";
    /**
     * Replaced on every start, so stop always acts on the most recent provisioner.
     */
    private libsmartlink provisioner;
    private Context context = null;

    public DLConfigStrategy(Context context) {

        this.context = context;
    }

    /**
     * Before any start, provisioner is null and the call throws; the catch only logs it.
     */
    @Override
    public void stop() {
        String TAG = "AlinkDC_DLConfigStrategy";
        ALog.d(TAG, "stopConfig()," + "call");
        try {
            provisioner.stopProvision(null);
        } catch (Exception e) {
            ALog.e(TAG, "stopConfig()," + "error" + "," + e);
            e.printStackTrace();
        }
    }

    @Override
    public void start(IConfigCallback icb, DCConfigParams configParams) {
        String TAG = "AlinkDC_DLConfigStrategy";
        ALog.d(TAG, "startConfig()," + "call" + ",params=" + configParams);

        if (!checkClassExists(icb)) {
            return;
        }
        if (!validateParams(icb, configParams)) {
            return;
        }

        try {
            ALog.d(TAG, "startConfig()," + "stop firstly");
            // Any earlier provisioner is stopped, then a new one is made for every start;
            // stopProvision clears any session left on it first.
            if (provisioner != null) {
                provisioner.stopProvision(null);
            }
            provisioner = new libsmartlink(context);
            provisioner.stopProvision(null);
            // Only configParams.password is handed to the library; the ssid field is not read by
            // this method.
            provisioner.startProvision(configParams.password, new DLProvisionCallback(this, icb));
        } catch (Exception e) {
            ALog.d(TAG, "startConfig()," + "error" + "," + e);
            e.printStackTrace();
            // The provisioner is stopped before the failure is reported; errors inside stop are
            // only logged, so the CONFIG_ERROR is still delivered.
            stop();
            AlinkHelper.onFailCallbck(icb, DCErrorCode.CONFIG_ERROR().setMsg("XK config error," + e));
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
     * Accepts any params. A null params makes the password read in start throw inside its try
     * block, which is then reported as CONFIG_ERROR.
     */
    public boolean validateParams(IConfigCallback icb, DCConfigParams params) {
        return true;
    }
}
