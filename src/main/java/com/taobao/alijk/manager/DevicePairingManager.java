/*
 * Configures a device with Wi-Fi credentials and then resolves it to a server device id.
 * pairingNetwork starts a broadcast-mode Alibaba device configuration. On success it reads sn, mac
 * and model from the result map and queries the server with getDeviceBlueTooth. If the reply
 * carries no device id, binding is handed to DeviceBindManager; otherwise the device's Wi-Fi name
 * is updated on the server. Either way the pending DevicePairingListener receives the id or a
 * failure, and failures raised in this class use code 10002 with an empty message.
 */
package com.taobao.alijk.manager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.DeviceCenterBiz;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.business.DeviceSdkBusiness;
import com.taobao.selvodor.business.out.DeviceBindResponseData;
import com.taobao.selvodor.business.out.DeviceBlueToothResponseData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.alijk.listener.DeviceBindListener;
import com.taobao.alijk.listener.DevicePairingListener;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class DevicePairingManager implements IRemoteBusinessRequestListener {

    private static final String TAG = "DevicePairingManager";

    /**
     * Looked up on the first getSSID call and reused after that.
     */
    private WifiManager mWifiManager = null;

    /**
     * Pending pairing callback. Each pairingNetwork call replaces it, and it is not cleared after
     * being notified.
     */
    private DevicePairingListener mDevicePairingListener;

    private DeviceSdkBusiness mDeviceBusiness = new DeviceSdkBusiness();
    private DeviceCenterBiz mDeviceInstance;

    public static DevicePairingManager getInstance() {
        if (instance == null) {
            synchronized (DevicePairingManager.class) {
                if (instance == null) {
                    instance = new DevicePairingManager();
                }
            }
        }
        return instance;
    }

    private DevicePairingManager() {
        mDeviceBusiness.setRemoteBusinessRequestListener(this);
    }

    private static volatile DevicePairingManager instance;

    /**
     * Returns the connected network's SSID without its surrounding quotes, for example
     * "\"HomeNet\"" becomes "HomeNet". It returns null when there is no connection info and
     * returns an unquoted name unchanged.
     */
    public String getSSID() {
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) GlobalConfig.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        String ssid = null;
        if (mWifiInfo != null) {
            ssid = mWifiInfo.getSSID();
        }
        if (!TextUtils.isEmpty(ssid)) {
            // Each end is checked separately, so a name quoted on one side only still loses that
            // quote.
            if (ssid.indexOf("\"") == 0) {
                ssid = ssid.substring(1, ssid.length());
            }
            if (ssid.lastIndexOf("\"") == (ssid.length() - 1)) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }
        }
        return ssid;
    }

    public void pairingNetwork(String wifiPassWord, DevicePairingListener devicePairingListener, Context context) {
        // Uses the phone's current SSID and passes no model.
        pairingNetwork(getSSID(), wifiPassWord, null, devicePairingListener, context);
    }

    /**
     * Starts device configuration for the given network. The listener is kept both in the field,
     * for server replies, and captured directly, for configuration failure.
     */
    public void pairingNetwork(String wifiSsid, String wifiPassWord, String model, final DevicePairingListener devicePairingListener, Context context) {
        mDeviceInstance = DeviceCenterBiz.getInstance();
        mDevicePairingListener = devicePairingListener;

        DCAlibabaConfigParams alibabaConfigParams = new DCAlibabaConfigParams();
        alibabaConfigParams.ssid = wifiSsid;
        // A null or empty password is sent as an empty string.
        if (TextUtils.isEmpty(wifiPassWord)) {
            alibabaConfigParams.password = "";
        } else {
            alibabaConfigParams.password = wifiPassWord;
        }
        // The type, broadcast mode and version 1 are fixed. model is null when this is called
        // through the short overload.
        alibabaConfigParams.type = DCType.Alibaba;
        alibabaConfigParams.aliMode = DCAliMode.Broadcast;
        alibabaConfigParams.aliVersion = 1;
        alibabaConfigParams.model = model;

        mDeviceInstance.startDeviceConfig(context, alibabaConfigParams, new IConfigCallback() {
            @Override
            public void onSuccess(Map mapResult) {
                // A null map or missing keys leave sn, mac or model null, and the server query is
                // still sent with those values.
                String mDeviceSn = null;
                String mMacAddress = null;
                String mDeviceModel = null;
                if (mapResult != null) {
                    if (mapResult.containsKey("sn")) {
                        mDeviceSn = (String) mapResult.get("sn");
                    }
                    if (mapResult.containsKey("mac")) {
                        mMacAddress = (String) mapResult.get("mac");
                    }
                    if (mapResult.containsKey("model")) {
                        mDeviceModel = (String) mapResult.get("model");
                    }
                }
                SmartDeviceInfo smartDeviceInfo = new SmartDeviceInfo();
                smartDeviceInfo.deviceMac = mMacAddress;
                smartDeviceInfo.deviceModel = mDeviceModel;
                smartDeviceInfo.sn = mDeviceSn;
                smartDeviceInfo.ssid = wifiSsid;
                // linkType starts at 2 here, but onSuccess overwrites it, along with deviceSource,
                // from the server reply.
                smartDeviceInfo.linkType = 2;

                // The info object is passed along because onSuccess expects it back as o, carrying
                // the SSID into the later steps.
                mDeviceBusiness.getDeviceBlueTooth(mDeviceModel, mMacAddress, smartDeviceInfo);
            }

            @Override
            public void onFailure(DCErrorCode errorCode) {
                // A configuration failure reports 10002 with an empty message, and the DCErrorCode
                // is not passed on.
                if (devicePairingListener != null) {
                    devicePairingListener.onFail(10002, "");
                }
            }
        });
    }

    /**
     * Any server error, whatever the request type, is reported as pairing failure 10002 with an
     * empty message.
     */
    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int requestType, MtopResponse mtopResponse) {
        if (mDevicePairingListener != null) {
            mDevicePairingListener.onFail(10002, "");
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int requestType, Object data) {
        // Null data produces no callback.
        if (data != null) {
            String deviceId = null;
            if (requestType == DeviceSdkBusiness.TYPE_API_GET_DEVICE_BLUETOOTH) {
                DeviceBlueToothResponseData responseData = (DeviceBlueToothResponseData) data;
                deviceId = responseData.deviceId;
                SmartDeviceInfo smartDeviceInfo = null;
                // If o is not a SmartDeviceInfo, nothing further happens for this reply.
                if (o instanceof SmartDeviceInfo) {
                    smartDeviceInfo = (SmartDeviceInfo) o;
                }
                if (smartDeviceInfo != null) {
                    smartDeviceInfo.deviceSource = responseData.deviceSource;
                    smartDeviceInfo.linkType = responseData.linkType;
                    // An empty id sends the device through DeviceBindManager with the source and
                    // linkType from the reply, and that bind's result is forwarded to the pairing
                    // listener. A non-empty id instead updates that device's Wi-Fi name with the
                    // configured SSID.
                    if (TextUtils.isEmpty(deviceId)) {
                        DeviceBindManager.getInstance().bindDevice(smartDeviceInfo, new DeviceBindListener() {
                            @Override
                            public void onSuccess(DeviceBindResponseData data) {
                                if (mDevicePairingListener != null) {
                                    mDevicePairingListener.onSuccess(data.deviceId);
                                }
                            }

                            @Override
                            public void onFail(int paringFailCode, String errorMsg) {
                                if (mDevicePairingListener != null) {
                                    mDevicePairingListener.onFail(paringFailCode, errorMsg);
                                }
                            }
                        });
                    } else {
                        mDeviceBusiness.updateWifiName(deviceId, smartDeviceInfo.ssid);
                    }
                }
            } else if (requestType == DeviceSdkBusiness.TYPE_API_UPDATE_DEVICE_WIFI_NAME) {
                // The Wi-Fi name update reply is read as DeviceBindResponseData, and its deviceId
                // goes to the caller.
                deviceId = ((DeviceBindResponseData) data).deviceId;
                if (mDevicePairingListener != null) {
                    mDevicePairingListener.onSuccess(deviceId);
                }
            }
        }
    }
}
