/*
 * Issues device requests whose input mostly comes from a SmartDeviceInfo: binding, registration,
 * unbinding, Bluetooth lookup, WiFi name updates and a batch blood-sugar upload. Each method
 * builds a DianApiInData and passes it to the inherited startRequest with a response class and a
 * request code between 10001 and 10007, which sets them apart from DeviceBusiness's 1 to 12.
 * bindDevice and deviceRegister return null when given no SmartDeviceInfo, so callers must check
 * the result. The batch upload posts explicitly over HTTPS and, if the executor rejects it,
 * returns RemoteBusiness.build instead of letting the exception through.
 */
package com.taobao.selvodor.business;

import android.text.TextUtils;

import com.taobao.selvodor.business.out.DeviceBindResponseData;
import com.taobao.selvodor.business.out.DeviceBlueToothResponseData;
import com.taobao.selvodor.business.out.DeviceRegisterOutData;
import com.taobao.selvodor.business.out.SugarPlusOutData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.ecoupon.network.response.DdtResponseHelper;

import java.util.concurrent.RejectedExecutionException;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.ProtocolEnum;

public class DeviceSdkBusiness extends BaseRemoteBusiness {
    /**
     * Codes are not in declaration order (bind is 10002, unbind 10004), so match them by name, not
     * by position.
     */
    public static final int TYPE_API = 10001;

    public static final int TYPE_API_GET_SMART_DEVICE_REGISTER = 10003;  //设备注册
    public static final int TYPE_API_UPLOAD_DIABETES_PLUS_RECORDS = 10005;
    public static final int TYPE_API_GET_DEVICE_BLUETOOTH = 10006;
    public static final int TYPE_API_GET_DEVICE_BIND = 10002;  // 绑定设备
    public static final int TYPE_API_GET_DEVICE_UN_BIND = 10004;
    public static final int TYPE_API_UPDATE_DEVICE_WIFI_NAME = 10007;//更新wifi名称

    /**
     * The register, getbluetooth, bind, unbind and updatewifiname strings equal those in
     * DeviceBusiness; only the diabetes batch API is specific to this class.
     */
    private static final String API_GET_SMART_DEVICE_REGISTER = "mtop.selvodor.fmhealth.smart.device.register";
    private static final String API_UPLOAD_DIABETES_PLUS_RECORDS = "mtop.selvodor.fmhealth.diabetes.batchmeasuredata";
    private static final String API_GET_DEVICE_BLUETOOTH = "mtop.selvodor.fmhealth.smart.device.getbluetooth";
    private static final String API_GET_DEVICE_BIND = "mtop.selvodor.fmhealth.smart.device.bind";
    private static final String API_GET_DEVICE_UN_BIND = "mtop.selvodor.fmhealth.smart.device.unbind";
    private static final String API_UPDATE_DEVICE_WIFI_NAME = "mtop.selvodor.fmhealth.smart.device.updatewifiname";

    /**
     * Maps SmartDeviceInfo onto the bind 2.0 parameters: deviceMac becomes macAddress and ssid
     * becomes wifiName, so an info with an empty ssid sends no wifiName.
     */
    public RemoteBusiness bindDevice(SmartDeviceInfo smartDeviceInfo, String deviceId) {
        // No info means no request at all: the caller gets null.
        if (smartDeviceInfo == null) {
            return null;
        }
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_DEVICE_BIND);
        inData.setVERSION("2.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("deviceModel", smartDeviceInfo.deviceModel);
        inData.addDataParam("linkType", String.valueOf(smartDeviceInfo.linkType));
        // deviceId comes from the caller rather than from smartDeviceInfo. Like the other optional
        // keys, it is sent only when non-empty.
        if (!TextUtils.isEmpty(deviceId)) {
            inData.addDataParam("deviceId", deviceId);
        }
        if (!TextUtils.isEmpty(smartDeviceInfo.deviceMac)) {
            inData.addDataParam("macAddress", smartDeviceInfo.deviceMac);
        }
        if (!TextUtils.isEmpty(smartDeviceInfo.deviceCode)) {
            inData.addDataParam("deviceCode", smartDeviceInfo.deviceCode);
        }
        if (!TextUtils.isEmpty(smartDeviceInfo.ssid)) {
            inData.addDataParam("wifiName", smartDeviceInfo.ssid);
        }
        return smartDeviceInfo == null ? startRequest(inData, DeviceBindResponseData.class, TYPE_API_GET_DEVICE_BIND)
                : startRequest(inData, DeviceBindResponseData.class, TYPE_API_GET_DEVICE_BIND, smartDeviceInfo);
    }

    /**
     * Registration also sends deviceSupply when present, which DeviceBusiness.deviceRegister does
     * not. smartDeviceInfo always goes along with the request under code 10003.
     */
    public RemoteBusiness deviceRegister(SmartDeviceInfo smartDeviceInfo) {
        if(smartDeviceInfo==null){
            return null;
        }
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_SMART_DEVICE_REGISTER);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        if (!TextUtils.isEmpty(smartDeviceInfo.deviceMac)) {
            inData.addDataParam("macAddress", smartDeviceInfo.deviceMac);
        }
        if (!TextUtils.isEmpty(smartDeviceInfo.deviceCode)) {
            inData.addDataParam("deviceCode", smartDeviceInfo.deviceCode);
        }
        if (!TextUtils.isEmpty(smartDeviceInfo.deviceSupply)) {
            inData.addDataParam("deviceSupply", smartDeviceInfo.deviceSupply);
        }
        inData.addDataParam("deviceModel", smartDeviceInfo.deviceModel);
        return startRequest(inData, DeviceRegisterOutData.class, TYPE_API_GET_SMART_DEVICE_REGISTER,smartDeviceInfo);
    }

    public RemoteBusiness unbindDevice(String deviceId) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_DEVICE_UN_BIND);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("deviceId", deviceId);
        // The response class is null, so no out-data type is named for this reply.
        return startRequest(inData, null, TYPE_API_GET_DEVICE_UN_BIND);
    }

    /**
     * Parameters are added before the API name is set. The request goes through the overload that
     * takes protocol and method, as an HTTPS POST, with SugarPlusOutData wrapped in a
     * DdtResponseHelper. bloodSugarList is sent as a ready-made string.
     */
    public RemoteBusiness uploadDiabetesPlusRecords(String fmMemberId,String deviceCode,String bloodSugarList,String deviceSupply) {
        DianApiInData inData = new DianApiInData();
        inData.setVERSION("2.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("memberId",  fmMemberId);
        inData.addDataParam("deviceCode", deviceCode);
        inData.addDataParam("bloodSugarList", bloodSugarList);
        inData.addDataParam("deviceSupply", deviceSupply);
        inData.setAPI_NAME(API_UPLOAD_DIABETES_PLUS_RECORDS);
        RemoteBusiness remoteBusiness = null;
        try {
            remoteBusiness = startRequest(ProtocolEnum.HTTPSECURE, MethodEnum.POST, null, inData, new DdtResponseHelper(SugarPlusOutData.class), TYPE_API_UPLOAD_DIABETES_PLUS_RECORDS);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            // The cast makes overload resolution pick the build variant whose third parameter is a
            // String.
            remoteBusiness = RemoteBusiness.build(mContext, inData, (String) null);
        }
        return remoteBusiness;
    }

    /**
     * Same lookup API as DeviceBusiness.getDeviceScan, but with plain data params, a
     * DeviceBlueToothResponseData reply and a SmartDeviceInfo passed along.
     */
    public RemoteBusiness getDeviceBlueTooth(String deviceModel, String macAddress, SmartDeviceInfo smartDeviceInfo) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_DEVICE_BLUETOOTH);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("deviceModel", deviceModel);
        inData.addDataParam("macAddress", macAddress);
        return startRequest(inData, DeviceBlueToothResponseData.class, TYPE_API_GET_DEVICE_BLUETOOTH, smartDeviceInfo);
    }

    /**
     * Identical to DeviceBusiness.updateWifiName except for request code 10007.
     */
    public RemoteBusiness updateWifiName(String deviceId, String wifiName) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_UPDATE_DEVICE_WIFI_NAME);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("deviceId", deviceId);
        inData.addDataParam("wifiName", wifiName);
        return startRequest(inData, DeviceBindResponseData.class, TYPE_API_UPDATE_DEVICE_WIFI_NAME);
    }

}
