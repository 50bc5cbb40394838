/*
 * Keeps one shared instance that runs device network provisioning in two phases: an optional
 * prepare phase and a config phase. The prepare phase starts P2P or broadcast provisioning,
 * depending on the version and the P2P flag. startConfig then sends the SSID and password to the
 * broadcast/P2P, SoftAP or router receiver path chosen by the mode. stopConfig tears down
 * whichever path the stored params point to, then clears all params and callbacks. Results reach
 * callers only through uiTHreadPrepareCallback and uiThreadConfigCallback, which post runnables
 * that call the stored callbacks on the UI thread.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.broadcast.BroadcastProvision;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.p2p.P2PProvisioner;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision.ProvisionReceiver;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.provision.TcpClient;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.softap.SoftApProvision;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;
import com.aliyun.alink.utils.ALog;
import com.aliyun.alink.utils.ThreadTools;

import java.util.Map;

public class AlinkDeviceConfigBiz {
    private final String       logTag                   = "AlinkDC_AlinkDeviceConfigBiz";

    private DCAlibabaConfigParams configParams          = null;

    private DCPrepareParams    prepareParams            = null;

    /**
     * Package-private so the callback runnables can read them. A runnable reads the field when it
     * runs, not when it is posted.
     */
    IConfigCallback            configCallback;
    IPrepareCallback           prepareCallback;

    /**
     * Defaults to true. Only a version value of 2 together with this flag selects P2P over
     * broadcast.
     */
    private boolean            p2pSupported             = true;

    /**
     * The prepare step always sets this to Broadcast, and startConfig sets it to the new params'
     * aliMode. stopConfig never clears it, so it still holds the previous run's mode when the next
     * startConfig compares against it.
     */
    private DCAliMode          mode                     = null;

    private static AlinkDeviceConfigBiz instance        = null;

    private AlinkDeviceConfigBiz() {
    }

    /**
     * 获取配网服务实例
     *
     * @see AlinkDeviceConfigBiz
     */
    public static AlinkDeviceConfigBiz getInstance() {
        // The instance is created lazily on the first call and reused after that.
        if (instance == null) {
            instance = new AlinkDeviceConfigBiz();
        }
        return instance;
    }

    public IConfigCallback getCallback() {
        return configCallback;
    }

    public DCAliMode getMode() {
        return mode;
    }

    public String getModel() {
        // Returns null before any startConfig and after stopConfig has cleared the params.
        return configParams == null ? null : configParams.model;
    }

    public String getModelX() {
        return configParams == null ? null : configParams.modelX;
    }

    public IPrepareCallback getPrepareCallback() {
        return prepareCallback;
    }



    /**
     * On null params this returns at once, leaving the old state and not storing cb. With version
     * 2 and P2P enabled, P2P is started with only the SSID; otherwise broadcast is only prepared.
     */
    public void prepareDeviceProvosion(Context context, DCPrepareParams params, IPrepareCallback cb) {
        ALog.d(logTag, "prepareDeviceProvosion()" + params);
        if (params == null) {
            return;
        }
        this.prepareParams = params;

        if(params.version == 2 && p2pSupported){
            P2PProvisioner.getInstance().startProvision(context, params.ssid);
        }else {
            BroadcastProvision.getInstance().prepareProvision();
        }

        // Broadcast is used for both paths, so a later Broadcast startConfig keeps the prepared
        // flow running instead of stopping it.
        mode = DCAliMode.Broadcast;
        this.prepareCallback = cb;
    }



    /**
     * 是否支持p2p
     */
    public void setP2PSupport(boolean support) {
        this.p2pSupported = support;
    }


    /**
     * 启动设备配网
     */
    public void startConfig(Context context, DCAlibabaConfigParams configParamsNewAlink, IConfigCallback cb) {
        ALog.d(logTag, "startConfig()," + configParamsNewAlink);
        if (configParamsNewAlink == null) {
            return;
        }
        // 前后两次模式不一样，停止上次配网流程, 只适用于单线程
        if (mode != null && !mode.equals(configParamsNewAlink.aliMode)) {
            stopConfig();
        }
        this.configCallback = cb;
        this.configParams = configParamsNewAlink;
        this.mode = configParamsNewAlink.aliMode;

        switch (mode) {
            case Broadcast:
                // This takes the same P2P-or-broadcast choice as the prepare step, but now the
                // password is passed too.
                if (configParamsNewAlink.aliVersion == 2 && p2pSupported) {
                    ALog.d(logTag, "startProvosioin，p2p");
                    P2PProvisioner.getInstance().startProvision(context, configParamsNewAlink.ssid, configParamsNewAlink.password);
                } else {
                    ALog.d(logTag, "startProvosioin，broadcast");
                    // Resets the flag on the shared broadcast instance before each real start.
                    BroadcastProvision.getInstance().setFake(false);
                    BroadcastProvision.getInstance().startProvision(context, configParamsNewAlink.ssid, configParamsNewAlink.password);
                }
                break;
            case SoftAP:
                SoftApProvision.getInstance().start(context, configParamsNewAlink.ssid, configParamsNewAlink.password, configParamsNewAlink.ssidPre);
                break;
            case Router:
                // Only the context is passed here; the SSID and password are not used on this
                // path.
                ProvisionReceiver.getInstance().startReceiving(context);
                break;
            default:
                break;
        }

    }

    /**
     * 停止设备配网
     */
    public void stopConfig() {
        ALog.d(logTag, "stopConfig(),call");
        // Stored config params take priority. The prepare-only branch runs only when startConfig
        // has not stored params since the last stop.
        if (configParams != null && configParams.aliMode != null) {
            ALog.d(logTag, "stopConfig(),mode=" + configParams.aliMode);
            try {
                switch (configParams.aliMode) {
                    case Broadcast:
                        // Both are stopped because Broadcast mode may have started either one.
                        P2PProvisioner.getInstance().stopProvision();
                        BroadcastProvision.getInstance().stopProvision();
                        break;
                    case SoftAP:
                        SoftApProvision.getInstance().stop();
                        break;
                    default:
                        break;
                }
                // This runs for every mode inside the try. Any exception is logged and swallowed,
                // so the clearing below still happens.
                ProvisionReceiver.getInstance().stopReceiving();

                TcpClient.getInstance().disconnect();

            } catch (Exception e) {
                ALog.d(logTag, "stopConfig(),error," + e);
                e.printStackTrace();
            }

        }else if(prepareParams != null){
            ALog.d(logTag, "stop prepare");
            P2PProvisioner.getInstance().stopProvision();
            BroadcastProvision.getInstance().stopProvision();
            ProvisionReceiver.getInstance().stopReceiving();
            TcpClient.getInstance().disconnect();
        }

        // Clearing runs on every path, so later result calls find no callback and post nothing.
        configCallback = null;
        prepareCallback = null;
        configParams = null;
        prepareParams = null;

    }

    public void uiTHreadPrepareCallback(final boolean isSuccess, final DCErrorCode error) {
        if (prepareCallback != null) {
            // Posts only when a callback is set at call time.
            ThreadTools.runOnUiThread(new PrepareCallbackRunnable(this,isSuccess,error));
        }
    }

    public void uiThreadConfigCallback(final boolean isSuccess, final Map result, final DCErrorCode error) {
        if (configCallback != null) {
            ThreadTools.runOnUiThread(new ConfigCallbackRunnable(this,isSuccess,result,error));
        }
    }
}
