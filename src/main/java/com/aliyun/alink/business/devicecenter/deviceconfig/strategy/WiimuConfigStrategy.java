/*
 * Runs Wi-Fi provisioning through the EasylinkConnector library. start() first confirms that the
 * library class can be loaded. It then builds a connector with product type ALIBABA and a
 * WiimuProvisionCallback, and hands the startConnection call to a WiimuConnectTask thread. Results
 * reach the caller's IConfigCallback from WiimuProvisionCallback, or from the task if
 * startConnection throws. stop() halts whichever connector was created last.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.ConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.utils.ALog;
import com.androidwiimusdk.library.smartlinkver2.EasylinkConnector;
import com.androidwiimusdk.library.smartlinkver2.IProvisionCallback;
import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;

/**
 * ConfigStrategy built on EasylinkConnector; start() creates a new connector on every call after
 * the class check passes.
 */
public class WiimuConfigStrategy implements ConfigStrategy {

    private static final String TAG = "AlinkDC_WiimuConfigStrategy";

    /**
     * Checked by name through AlinkHelper.isClassExist, so a build without the library is reported
     * as CONFIG_CLASS_NOT_FOUND through the callback before any EasylinkConnector code runs.
     */
    private final String connectorClassName = "com.androidwiimusdk.library.smartlinkver2.EasylinkConnector";
    /**
     * Package-private because WiimuConnectTask reads it on its own thread; each start() replaces
     * it with a new instance.
     */
    EasylinkConnector connector;
    private Context context;

    public WiimuConfigStrategy(Context context){
        this.context = context;
    }

    @Override
    public void stop() {
        ALog.d(TAG, "stopConfig(),call");
        try {
            // connector is only set once start() passes its checks, so calling stop() before that
            // only logs.
            if (this.connector != null) {
                ALog.d(TAG, "stopConfig(),stop");
                this.connector.stopConnection();
            }
            ALog.d(TAG, "config stopped success.");
        } catch (Exception e) {
            ALog.e(TAG, "stopConfig(),error," + e);
        }
    }

    @Override
    public void start(IConfigCallback callback, DCConfigParams params) {
        ALog.d(TAG, "startConfig(),call,params=" + params);
        // Both checks report their own failure to the callback, so the caller only has to return.
        if(!isConnectorAvailable(callback)){
            return;
        }
        if(!isParamsValid(callback,params)){
            return;
        }

        try {
            // The provision callback is attached before the connect thread starts, so no result
            // can arrive without a listener.
            IProvisionCallback iProvisionCallback = new WiimuProvisionCallback(this,callback);
            this.connector = new EasylinkConnector(this.context);
            this.connector.setProductType(ProductType.ALIBABA);
            this.connector.setProvisionCallback(iProvisionCallback);
            // start() returns without waiting for the connection; the result arrives later
            // through the callback.
            Thread thread = new Thread(new WiimuConnectTask(this,params,callback));
            thread.start();
        } catch (Exception e) {
            ALog.d(TAG, "startConfig(),error," + e);
            e.printStackTrace();
            // stop() runs first so a connector that was already created and assigned is halted
            // before the error is reported.
            this.stop();
            AlinkHelper.onFailCallbck(callback,DCErrorCode.CONFIG_ERROR().setMsg("Wiimu config error,"+e));
        }

    }

    /**
     * Accepts every input; a null params only fails later, on the connect thread, where it is
     * reported as CONFIG_FAILURE.
     */
    public boolean isParamsValid(IConfigCallback callback, DCConfigParams params) {
        return true;

    }


    /**
     * Returns false after sending CONFIG_CLASS_NOT_FOUND to the callback, and true otherwise.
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
