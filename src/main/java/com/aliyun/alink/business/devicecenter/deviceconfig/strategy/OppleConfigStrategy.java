/*
 * Runs the opple method in two steps. start checks the needed classes and the params, saves the
 * callback, params and FTC_Service, and sends an asynchronous device-list request through
 * MtopBusiness. startDevProvision then transmits ssid, password and int_ip over FTC with an
 * OppleFtcListener. It also starts a DeviceDiscoveryManager that reports to an
 * OppleDiscoveryCallback. stop ends both the FTC transmission and the discovery whenever they have
 * been created.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import android.content.Context;

import com.aliyun.alink.business.mtop.MtopBusiness;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.ConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCOppleConfigParams;
import com.aliyun.alink.utils.ALog;
import com.app.opple.dao.DeviceDiscoveryManager;
import com.mxchip.ftc_service.FTC_Service;

import java.util.ArrayList;

import app.devices.DevicesByUserRequest;

/**
 * 使用opple方式进行配网
 */
public class OppleConfigStrategy implements ConfigStrategy {

    /**
     * callback, configParams and ftcService are set only in start. startDevProvision depends on
     * them and must run after it.
     */
    IConfigCallback callback;
    /**
     * Created once, empty, in the constructor.
     */
    ArrayList discoveredDevices = null;
    /**
     * false at construction, set true by start and set back to false by stop.
     */
    boolean stopped = false;
    private Context context = null;
    private DCConfigParams configParams = null;
    /**
     * Built on the first startDevProvision together with its callback and reused afterwards; stop
     * skips it while it is null.
     */
    private DeviceDiscoveryManager discoveryManager = null;
    private DeviceDiscoveryManager.IDiscoverCallback discoverCallback = null;
    private FTC_Service ftcService = null;

    public OppleConfigStrategy(Context context) {
        this.context = context;
        discoveredDevices = new ArrayList();
    }

    /**
     * Does the FTC transmission and discovery that start itself does not begin, reading ssid,
     * password and int_ip from the params that start saved.
     */
    final void startDevProvision() {
        String TAG = "AlinkDC_OppleConfigStrategy";
        ALog.d(TAG, "startDevProvision()," + "call" + ",params=" + configParams);
        try {
            ALog.d(TAG, "startConfig()," + "stop firstly");
            // Ends any running FTC transmission before the new one starts.
            ftcService.stopTransmitting();

            ALog.d(TAG, "startConfig()," + "[ftc] call FTC interface");
            OppleFtcListener listener = new OppleFtcListener(this);

            ftcService.transmitSettings(configParams.ssid, configParams.password,
                    ((DCOppleConfigParams) configParams).int_ip, listener);

            // Because the manager is built only once, later runs reuse the same
            // OppleDiscoveryCallback and simply call startDiscover again.
            if (discoveryManager == null) {
                discoverCallback = new OppleDiscoveryCallback(this);
                discoveryManager = new DeviceDiscoveryManager(discoverCallback, context);
            }
            discoveryManager.startDiscover();
        } catch (Exception e) {
            ALog.d(TAG, "startConfig()," + "error" + "," + e);
            e.printStackTrace();
            // Both services are stopped before the failure is reported; the failure goes to the
            // callback saved by start.
            stop();
            AlinkHelper.onFailCallbck(callback,
                    DCErrorCode.CONFIG_ERROR().setMsg("opple config error," + e));
        }
    }

    /**
     * Asynchronous request; its result goes to OppleMacListCallback, not back to start.
     */
    private void startDiscovery() {

        DevicesByUserRequest macListReq = new DevicesByUserRequest();
        MtopBusiness mb = new MtopBusiness(new OppleMacListCallback(this));
        // No callback is attached to the request here; its outcome reaches this strategy only
        // through the MtopBusiness listener.
        mb.requestGet(macListReq, null);

    }

    @Override
    public void stop() {
        String TAG = "AlinkDC_OppleConfigStrategy";
        ALog.d(TAG, "stopConfig()," + "call");
        try {
            // Set before the services are stopped, so it is false even if stopping throws.
            stopped = false;
            // Each service is stopped only if it exists, so calling stop before any start only
            // resets the flag and logs.
            if (ftcService != null) {
                ALog.d(TAG, "stopConfig()," + "stop");
                ftcService.stopTransmitting();
            }
            if (discoveryManager != null) {
                discoveryManager.stopDiscover();
            }
            ALog.d(TAG, "config stopped success.");
        } catch (Exception e) {
            ALog.e(TAG, "stopConfig()," + "error" + "," + e);
        }
    }

    @Override
    public void start(IConfigCallback icb, DCConfigParams configParams) {
        String TAG = "AlinkDC_OppleConfigStrategy";
        ALog.d(TAG, "startConfig()," + "configParams=" + configParams);

        if (!checkClassExists(icb)) {
            return;
        }
        if (!validateParams(icb, configParams)) {
            return;
        }

        // Saves state for startDevProvision before the asynchronous list request starts.
        ftcService = FTC_Service.getInstence();
        callback = icb;
        this.configParams = configParams;
        stopped = true;
        startDiscovery();
    }

    public boolean checkClassExists(IConfigCallback icb) {
        // Two checks in order: the Alink business class first, with a message naming it, then
        // FTC_Service and DeviceDiscoveryManager together, reported as plain
        // CONFIG_CLASS_NOT_FOUND; at most one failure is reported.
        boolean ret = true;
        if (!AlinkHelper.isClassExist("com.aliyun.alink.business.alink.ALinkBusiness")) {
            ret = false;
            AlinkHelper.onFailCallbck(icb, DCErrorCode.CONFIG_CLASS_NOT_FOUND().setMsg("need AlinkBusiness, import AlinkSDK"));
        } else if (!(AlinkHelper.isClassExist("com.mxchip.ftc_service.FTC_Service")
                && AlinkHelper.isClassExist("com.app.opple.dao.DeviceDiscoveryManager"))) {
            ret = false;
            AlinkHelper.onFailCallbck(icb, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
        }
        return ret;
    }

    /**
     * Rejects other param types and int_ip == 0, so the cast in startDevProvision holds.
     */
    public boolean validateParams(IConfigCallback icb, DCConfigParams params) {
        boolean ret = true;
        if (!(params instanceof DCOppleConfigParams)) {
            ret = false;
            AlinkHelper.onFailCallbck(icb, DCErrorCode.PARAMS_ERROR().setMsg("params is not " + "DCOppleConfigParams type"));
        } else {
            if (((DCOppleConfigParams) params).int_ip == 0) {
                ret = false;
                AlinkHelper.onFailCallbck(icb, DCErrorCode.PARAMS_ERROR().setMsg("int_ip =0,ip address illegal"));
            }
        }
        return ret;
    }
}
