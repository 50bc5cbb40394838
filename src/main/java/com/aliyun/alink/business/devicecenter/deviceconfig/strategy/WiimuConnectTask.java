package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.utils.ALog;

/**
 * Runnable started by start() only after the connector has been created and configured.
 */
class WiimuConnectTask implements Runnable{

    private static final String TAG = "AlinkDC_WiimuConfigStrategy";

    WiimuConnectTask(WiimuConfigStrategy strategy,DCConfigParams configParams,IConfigCallback callback){
        this.strategy = strategy;
        this.params = configParams;
        this.callback = callback;
    }
    final WiimuConfigStrategy strategy;
    final DCConfigParams params;
    final IConfigCallback callback;

    @Override
    public void run() {
        try {
            ALog.d(TAG,"start connect");
            // Only the password is passed here. Errors are caught on this thread because the catch
            // in start() cannot see them.
            strategy.connector.startConnection(params.password);
        }
        catch (Exception e){
            ALog.d(TAG,"startConnection error"+e);
            AlinkHelper.onFailCallbck(callback,DCErrorCode.CONFIG_FAILURE().setMsg("startConnect error:"+e));
        }
    }
}
