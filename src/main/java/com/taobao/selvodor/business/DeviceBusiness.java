/*
 * Builds the mtop requests for the smart-device flows: category and type catalogs, device detail,
 * Bluetooth scan lookup, binding over Bluetooth or WiFi, WiFi name updates, the bound-device list,
 * QR content resolution, registration and data upload. Each method fills a DianApiInData with an
 * API name, a version and session/ecode flags, then adds its parameters. It hands that to the
 * inherited startRequest together with the class the reply is parsed into and a TYPE_ code from 1
 * to 12. The code is what lets a listener tell which call a callback answers. The three catalog
 * lookups ask for neither session nor ecode; every other call asks for both. Some methods also
 * pass a BLEDeviceModel or SmartDeviceInfo to startRequest as an extra argument.
 */
package com.taobao.selvodor.business;

import android.text.TextUtils;

import com.taobao.selvodor.business.in.ScanDeviceInData;
import com.taobao.selvodor.business.out.DeviceBindListOutData;
import com.taobao.selvodor.business.out.DeviceBindResponseData;
import com.taobao.selvodor.business.out.DeviceCategoryResponseData;
import com.taobao.selvodor.business.out.DeviceDataUploadOutData;
import com.taobao.selvodor.business.out.DeviceDetailResponseData;
import com.taobao.selvodor.business.out.DeviceRegisterOutData;
import com.taobao.selvodor.business.out.DeviceTypeResponseData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.alijk.util.IcUtils;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;

public class DeviceBusiness extends BaseRemoteBusiness {

    /**
     * These API names are public, unlike the private ones below. The register and upload strings
     * are also used, with the same values, by DeviceSdkBusiness and DeviceUploadBusiness.
     */
    public static final String API_SMART_DEVICE_REGISTER = "mtop.selvodor.fmhealth.smart.device.register";
    public static final String API_SMART_DEVICE_DATA_UPLOAD = "mtop.selvodor.fmhealth.smart.data.uploaddata";
    public static final String API_QCODE_RESOLVE_DEVICE = "mtop.selvodor.fmhealth.smart.device.resolve";

    /**
     * Request codes passed to startRequest and compared in callbacks, so each must stay distinct
     * within this class. Codes 8 and 9 reuse the bind and updatewifiname APIs under their own
     * values, so WiFi results can be told apart from plain binding.
     */
    public static final int TYPE_API_GET_DEVICE_CATEGORY_LIST = 1;//所有设备类型
    public static final int TYPE_API_GET_DEVICE_TYPE_LIST = 2;//小类型
    public static final int TYPE_API_GET_DEVICE_DETAIL = 3; //设备明细
    public static final int TYPE_API_GET_DEVICE_BLUETOOTH = 4; //搜索蓝牙
    public static final int TYPE_API_GET_DEVICE_BIND = 5; //绑定
    public static final int TYPE_API_GET_DEVICE_UN_BIND = 6; //解绑
    public static final int TYPE_API_GET_DEVICE_BIND_LIST = 7; //获取绑定设备列表

    public static final int TYPE_API_GET_DEVICE_BIND_WIFI = 8;//wifi绑定
    public static final int TYPE_API_UPDATE_WIFI_NAME = 9;//更新wifi

    public static final int TYPE_API_QCODE_RESOLVE_URL = 10;//二维码解析返回设备信息，若需要，则去连接设备

    public static final int TYPE_SMART_DEVICE_REGISTER = 11;//设备自动注册
    public static final int TYPE_SMART_DEVICE_DATA_UPLOAD = 12;//数据上传


    /**
     * Private API names. The bind name serves both bindDevice (version 2.0, code 5) and
     * bindWifiDevice (version 1.0, code 8).
     */
    private static final String API_GET_DEVICE_CATEGORY_LIST = "mtop.selvodor.fmhealth.smart.device.category";
    private static final String API_GET_DEVICE_TYPE_LIST = "mtop.selvodor.fmhealth.smart.device.subcategory";
    private static final String API_GET_DEVICE_DETAIL = "mtop.selvodor.fmhealth.smart.device.detail";
    private static final String API_GET_DEVICE_BLUETOOTH = "mtop.selvodor.fmhealth.smart.device.getbluetooth";
    private static final String API_GET_DEVICE_BIND = "mtop.selvodor.fmhealth.smart.device.bind";
    private static final String API_GET_DEVICE_UN_BIND = "mtop.selvodor.fmhealth.smart.device.unbind";
    private static final String API_GET_DEVICE_BIND_LIST = "mtop.selvodor.fmhealth.smart.device.getbinddevice";
    private static final String API_UPDATE_DEVICE_WIFI_NAME = "mtop.selvodor.fmhealth.smart.device.updatewifiname";

    /**
     * Sends IcUtils.CARE_VERSION as deviceVersion and parses the reply into
     * DeviceCategoryResponseData under code 1.
     */
    public RemoteBusiness getDeviceCategoryList() {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_DEVICE_CATEGORY_LIST);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(false);
        inData.setNEED_ECODE(false);
        inData.addDataParam("deviceVersion", IcUtils.CARE_VERSION);
        return startRequest(inData, DeviceCategoryResponseData.class, TYPE_API_GET_DEVICE_CATEGORY_LIST);
    }

    /**
     * categoryType is sent unchanged, with the same deviceVersion as getDeviceCategoryList; the
     * reply is parsed into DeviceTypeResponseData under code 2.
     */
    public RemoteBusiness getDeviceTypeList(String categoryType) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_DEVICE_TYPE_LIST);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(false);
        inData.setNEED_ECODE(false);
        inData.addDataParam("categoryType", categoryType);
        inData.addDataParam("deviceVersion", IcUtils.CARE_VERSION);
        return startRequest(inData, DeviceTypeResponseData.class, TYPE_API_GET_DEVICE_TYPE_LIST);
    }

    /**
     * Looks up one model by deviceModel. Like the other catalog calls, it needs no session.
     */
    public RemoteBusiness getDeviceDetail(String deviceModel) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_DEVICE_DETAIL);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(false);
        inData.setNEED_ECODE(false);
        inData.addDataParam("deviceModel", deviceModel);
        return startRequest(inData, DeviceDetailResponseData.class, TYPE_API_GET_DEVICE_DETAIL);
    }

    /**
     * Uses ScanDeviceInData, whose public fields carry deviceModel and macAddress instead of
     * addDataParam. The BLEDeviceModel goes to startRequest as an extra argument, and the reply is
     * parsed straight into SmartDeviceInfo under code 4.
     */
    public RemoteBusiness getDeviceScan(String deviceModel, String macAddress, BLEDeviceModel bleDeviceModel) {
        ScanDeviceInData inData = new ScanDeviceInData();
        inData.setAPI_NAME(API_GET_DEVICE_BLUETOOTH);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.deviceModel = deviceModel;
        inData.macAddress = macAddress;
        return startRequest(inData, SmartDeviceInfo.class, TYPE_API_GET_DEVICE_BLUETOOTH, bleDeviceModel);
    }

    /**
     * @param linkType 1：蓝牙 2：WiFi
     */
    public RemoteBusiness bindDevice(int linkType, String deviceModel, String deviceId, String macAddress, String deviceCode, SmartDeviceInfo smartDeviceInfo) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_DEVICE_BIND);
        // Version 2.0 of the bind API. linkType is sent as its decimal string, so 1 becomes "1".
        inData.setVERSION("2.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("deviceModel", deviceModel);
        inData.addDataParam("linkType", String.valueOf(linkType));
        // Optional identifiers are added only when TextUtils.isEmpty is false, so both null and ""
        // leave the key out rather than sending a blank value.
        if (!TextUtils.isEmpty(deviceId)) {
            inData.addDataParam("deviceId", deviceId);
        }
        if (!TextUtils.isEmpty(macAddress)) {
            inData.addDataParam("macAddress", macAddress);
        }
        if (!TextUtils.isEmpty(deviceCode)) {
            inData.addDataParam("deviceCode", deviceCode);
        }
        // Both branches share the response class and code 5. They differ only in whether
        // smartDeviceInfo is given as the fourth argument.
        return smartDeviceInfo == null ? startRequest(inData, DeviceBindResponseData.class, TYPE_API_GET_DEVICE_BIND)
                : startRequest(inData, DeviceBindResponseData.class, TYPE_API_GET_DEVICE_BIND, smartDeviceInfo);
    }

    /**
     * WiFi binding always sends linkType "2" plus wifiName, uses bind version 1.0 and reports
     * under code 8. Unlike bindDevice, it adds deviceId and macAddress unconditionally.
     */
    public RemoteBusiness bindWifiDevice(String deviceModel, String deviceId, String macAddress, String wifiName) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_DEVICE_BIND);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("deviceModel", deviceModel);
        inData.addDataParam("deviceId", deviceId);
        inData.addDataParam("macAddress", macAddress);
        inData.addDataParam("linkType", "2");
        inData.addDataParam("wifiName", wifiName);
        return startRequest(inData, DeviceBindResponseData.class, TYPE_API_GET_DEVICE_BIND_WIFI);
    }

    /**
     * Sends deviceId and the new wifiName. The reply reuses DeviceBindResponseData and arrives
     * under code 9.
     */
    public RemoteBusiness updateWifiName(String deviceId, String wifiName) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_UPDATE_DEVICE_WIFI_NAME);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("deviceId", deviceId);
        inData.addDataParam("wifiName", wifiName);
        return startRequest(inData, DeviceBindResponseData.class, TYPE_API_UPDATE_WIFI_NAME);
    }

    public RemoteBusiness getBindDeviceList(String categoryType, int linkType) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_DEVICE_BIND_LIST);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("categoryType", categoryType);
        // String concatenation turns the int into text, so 2 becomes "2". The 1/2 values match
        // bindDevice's Bluetooth/WiFi linkType.
        inData.addDataParam("linkType", "" + linkType); //1 蓝牙 2 wifi
        return startRequest(inData, DeviceBindListOutData.class, TYPE_API_GET_DEVICE_BIND_LIST);
    }

    /**
     * 二维码解析返回设备信息，若需要，则去连接设备
     *
     * @param content 二维码中返回的字符串信息
     */
    public RemoteBusiness resolveDevice(String content) {
        // The QR string is sent unchanged as content, and the answer is parsed into
        // SmartDeviceInfo under code 10.
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_QCODE_RESOLVE_DEVICE);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("content", content);
        return startRequest(inData, SmartDeviceInfo.class, TYPE_API_QCODE_RESOLVE_URL);
    }

    public RemoteBusiness deviceRegister(String deviceModel, String macAddress, String deviceCode, SmartDeviceInfo smartDeviceInfo) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_SMART_DEVICE_REGISTER);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        // Same optional-field rule as bindDevice for macAddress and deviceCode, whereas
        // deviceModel is always added.
        if (!TextUtils.isEmpty(macAddress)) {
            inData.addDataParam("macAddress", macAddress);
        }
        if (!TextUtils.isEmpty(deviceCode)) {
            inData.addDataParam("deviceCode", deviceCode);
        }
        inData.addDataParam("deviceModel", deviceModel);
        // As in bindDevice, a null smartDeviceInfo selects the three-argument startRequest
        // overload; both paths use code 11.
        return smartDeviceInfo == null ? startRequest(inData, DeviceRegisterOutData.class, TYPE_SMART_DEVICE_REGISTER)
                : startRequest(inData, DeviceRegisterOutData.class, TYPE_SMART_DEVICE_REGISTER, smartDeviceInfo);
    }

    /**
     * @param data 设备上传数据
     */
    public RemoteBusiness deviceDataUpload(String deviceId, String data) {
        // Sends deviceId and the data string as given and parses the reply into
        // DeviceDataUploadOutData under code 12. DeviceUploadBusiness has a variant that posts
        // over HTTPS and catches a rejected executor.
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_SMART_DEVICE_DATA_UPLOAD);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("deviceId", deviceId);
        inData.addDataParam("data", data);
        return startRequest(inData, DeviceDataUploadOutData.class, TYPE_SMART_DEVICE_DATA_UPLOAD);
    }

}
