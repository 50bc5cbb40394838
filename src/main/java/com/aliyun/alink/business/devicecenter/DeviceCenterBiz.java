/*
 * Entry point for device onboarding: it authenticates a device that discovery has found, prepares
 * and starts Wi-Fi provisioning with a vendor-specific strategy, and stops it. One lazily created
 * instance keeps a ConfigStrategyHolder that all three provisioning calls share.
 * prepareDeviceConfig puts an Alibaba strategy into the holder, startDeviceConfig replaces it
 * according to the params type and starts it, and stopDeviceConfig stops whichever strategy was
 * set last. Bad input and errors during startup go to the callback through
 * AlinkHelper.onFailCallbck instead of being thrown.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.DeviceAuthBusiness;
import com.aliyun.alink.business.devicecenter.deviceauth.IDeviceAuthListener;
import com.aliyun.alink.business.devicecenter.deviceconfig.ConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.ConfigStrategyHolder;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.AlinkDeviceConfigBiz;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.AlibabaConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.DLConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.HFConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.MxchipConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.OppleConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.WiimuConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.strategy.XkConfigStrategy;
import com.aliyun.alink.business.devicecenter.devicediscovery.DeviceDiscoveryManager2;
import com.aliyun.alink.business.devicecenter.devicediscovery.DiscoveredDevice;
import com.aliyun.alink.utils.ALog;

public class DeviceCenterBiz implements IDeviceCenterBiz {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * object and not one that is still being constructed.
     */
    private static volatile DeviceCenterBiz instance = null;
    /**
     * Holder of the current provisioning strategy, shared by prepare, start and stop. It is
     * created in the constructor and recreated by startDeviceConfig only if it is null.
     */
    private ConfigStrategyHolder deviceConfig = null;
    /**
     * Strategy chosen by the last startDeviceConfig call. A type without a case keeps the previous
     * call's strategy, or null on the first call.
     */
    private ConfigStrategy configurator = null;

    private DeviceCenterBiz() {
        this.deviceConfig = new ConfigStrategyHolder();
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static DeviceCenterBiz getInstance() {
        if (instance == null) {
            synchronized (DeviceCenterBiz.class) {
                if (instance == null) {
                    instance = new DeviceCenterBiz();
                }
            }
        }

        return instance;
    }

    /**
     * Looks up the device discovered under this mac and starts authentication against its ip and
     * port. A mac that discovery has not found fails with PARAMS_ERROR.
     */
    public void authDevice(String mac, String authCode, IDeviceAuthListener listener) {
        // Discovery must already have recorded the device under this exact mac, otherwise the
        // lookup returns null.
        DiscoveredDevice device = DeviceDiscoveryManager2.getInstance().getDevice(mac);
        if (device == null) {
            listener.onFail(DCErrorCode.PARAMS_ERROR().setMsg("device not found"));
            return;
        }

        DeviceAuthBusiness authBusiness = new DeviceAuthBusiness(device.ip, device.port);
        authBusiness.setAuthCode(authCode);
        authBusiness.setListener(listener, true);

        authBusiness.start();
    }

    @Override
    public void prepareDeviceConfig(Context context, DCPrepareParams params, IPrepareCallback callback) {
        ALog.d("AlinkDC_DeviceCenterBiz", "prepareDeviceConfig(),call," + params);
        // Only the Alibaba type in Broadcast mode with version 1 or 2 is prepared. Null params or,
        // for example, version 3 get PARAMS_ERROR.
        if (params != null && DCType.Alibaba.equals(params.type)
                && DCAliMode.Broadcast.equals(params.mode) && (params.version ==1 || params.version ==2)) {
            try {
                // If this throws, the strategy is not set and the callback gets AUTH_ERROR
                // carrying the exception text instead of onSuccess.
                AlinkDeviceConfigBiz.getInstance().prepareDeviceProvosion(context, params, callback);
                //设置配网策略
                this.deviceConfig.setStrategy(new AlibabaConfigStrategy());
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (Exception ex) {
                ALog.d("AlinkDC_DeviceCenterBiz", "prepareDeviceConfig(),error" + ex);
                AlinkHelper.onFailCallbck(callback, DCErrorCode.AUTH_ERROR().setMsg(ex.toString()));
            }

        } else {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR());
        }
    }

    @Override
    public void startDeviceConfig(Context context, DCConfigParams params, IConfigCallback callback) {
        ALog.d("AlinkDC_DeviceCenterBiz", "startDeviceConfig(),call," + params);
        // Checks run in this order and the first failure decides the message. For example, a null
        // context together with a null ssid reports "context is empty".
        if (params == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("params is empty"));
        } else if (context == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("context is empty"));
        } else if (params.type == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("type of ConfigParams is empty"));
        } else if (params.ssid == null) {
            AlinkHelper.onFailCallbck(callback, DCErrorCode.PARAMS_ERROR().setMsg("ssid of ConfigParams is empty"));
        } else {
            if (this.deviceConfig == null) {
                this.deviceConfig = new ConfigStrategyHolder();
            }
            //设置配网策略
            switch (params.type) {
                case Alibaba:
                    this.configurator = new AlibabaConfigStrategy(context);
                    break;
                case MXChip:
                    this.configurator = new MxchipConfigStrategy();
                    break;
                case HF:
                    this.configurator = new HFConfigStrategy(context);
                    break;
                case XK:
                    this.configurator = new XkConfigStrategy(context);
                    break;
                case DL:
                    this.configurator = new DLConfigStrategy(context);
                    break;
                case Wiimu:
                    this.configurator = new WiimuConfigStrategy(context);
                    break;
                case Opple:
                    this.configurator = new OppleConfigStrategy(context);
                    break;
                default:
                    break;
            }
            // Runs even after the default case, so an unlisted type restarts whatever strategy the
            // previous call chose.
            this.deviceConfig.setStrategy(this.configurator);
            try {
                // Only exceptions thrown synchronously by start become SYSTEM_ERROR here; later
                // results arrive through the callback.
                this.deviceConfig.start(callback, params);
            } catch (Exception ex) {
                ALog.d("AlinkDC_DeviceCenterBiz", "startDeviceConfig(),error," + ex);
                ex.printStackTrace();
                AlinkHelper.onFailCallbck(callback, DCErrorCode.SYSTEM_ERROR().setMsg("startConfig()," + ex));
            }
        }
    }

    @Override
    public void stopDeviceConfig() {
        ALog.d("AlinkDC_DeviceCenterBiz", "stopDeviceConfig(),call");
        // Acts on the strategy that prepareDeviceConfig or startDeviceConfig set most recently in
        // the shared holder.
        deviceConfig.stop();
    }
}
