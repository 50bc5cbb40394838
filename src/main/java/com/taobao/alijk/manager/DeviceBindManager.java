/*
 * Binds and unbinds smart devices in two stages: a device SDK (DeviceManagerUtil) call, then a
 * server request through DeviceSdkBusiness, whose replies come back through onSuccess and onError
 * keyed by request type. Devices with source 0 are bound in the SDK first and then on the server.
 * Devices with source 1 are registered on the server, and the returned id is then bound. The
 * singleton holds one pending bind listener and one pending unbind listener, so a new request
 * replaces the earlier caller's callback. If the server bind fails for a source 0 device, the SDK
 * binding recorded in mSdkDeviceId is undone.
 */
package com.taobao.alijk.manager;

import android.text.TextUtils;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.business.DeviceSdkBusiness;
import com.taobao.selvodor.business.out.DeviceBindResponseData;
import com.taobao.selvodor.business.out.DeviceRegisterOutData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.alijk.listener.DeviceBindListener;
import com.taobao.alijk.listener.DeviceUnBindListener;
import com.taobao.alijk.smart.care.sdk.R;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

import smurfs.alink.aliyun.com.smurfsdemo.device.DeviceManagerUtil;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IGetDeviceSNListner;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IRegisterAndBindListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IUnBindDeviceListener;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;

public class DeviceBindManager implements IRemoteBusinessRequestListener {

    /**
     * These are SDK unbind failure codes that make unBindDevice fall back to the server unbind
     * instead of reporting a failure.
     */
    private static final String NO_BIND_RELATION = "3082";
    private static final String USER_HAS_NO_RIGHT = "3300";

    /**
     * These are the values of DeviceBindResponseData.bindFlag. onSuccess tests only for
     * BIND_FAILED, so BIND_SUCCESS and ALREADY_BOUND both reach the caller's onSuccess.
     */
    public static final int BIND_FAILED = 0;//绑定失败
    public static final int BIND_SUCCESS = 1;//绑定成功
    public static final int ALREADY_BOUND = 2;//已经绑定

    private static final String TAG = "DeviceBindManager";

    private DeviceSdkBusiness mDeviceScanBusiness = new DeviceSdkBusiness();
    /**
     * Pending bind callback. Each bindDevice call replaces it, so only the latest caller is
     * notified.
     */
    private DeviceBindListener mDeviceBindListener;
    /**
     * Pending unbind callback. Each unBindDevice call replaces it, and it is set to null once
     * notified.
     */
    private DeviceUnBindListener mDeviceUnBindListener;
    /**
     * The device SDK's id of the device being bound, for undoing the SDK binding when the server
     * bind fails.
     */
    private String mSdkDeviceId;

    /**
     * Lazy double-checked singleton. The volatile field lets the unlocked first check see a fully
     * built instance, and the lock makes sure only one instance is created.
     */
    public static DeviceBindManager getInstance() {
        if (instance == null) {
            synchronized (DeviceBindManager.class) {
                if (instance == null) {
                    instance = new DeviceBindManager();
                }
            }
        }
        return instance;
    }

    private DeviceBindManager() {
        // Registering here sends every reply from the shared DeviceSdkBusiness to this singleton's
        // onSuccess and onError.
        mDeviceScanBusiness.setRemoteBusinessRequestListener(this);
    }

    private static volatile DeviceBindManager instance;


    /**
     * Routes on deviceSource and linkType. For source 0, linkType 0 and 2 bind through the SDK
     * directly, while linkType 1 with bindType 1 first reads the SN over Bluetooth. Source 1
     * starts a server registration instead. A null deviceInfo, or any other source, linkType or
     * bindType value, sends no request.
     */
    public void bindDevice(final SmartDeviceInfo deviceInfo, DeviceBindListener bindListener) {
        if (deviceInfo != null) {
            // Only the MAC and model are copied up front. The SN comes from deviceCode for
            // linkType 0 and from the device read for bindType 1, and it is left unset for the
            // other paths.
            final BLEDeviceModel bleDeviceModel = new BLEDeviceModel();
            bleDeviceModel.mac = deviceInfo.deviceMac;
            bleDeviceModel.model = deviceInfo.deviceModel;
            // The listener is stored before branching, so even a path that sends nothing replaces
            // any earlier pending listener.
            mDeviceBindListener = bindListener;
            if (deviceInfo.deviceSource == 0) {
                //阿里设备，联网走蓝牙联网和其他联网。
                if (deviceInfo.linkType == 0) {
                    bleDeviceModel.sn = deviceInfo.deviceCode;
                    doBindALXZ(deviceInfo, bleDeviceModel);
                } else if (deviceInfo.linkType == 1) {
                    //蓝牙联网
                    if (deviceInfo.bindType == 1) {
                        //先读取设备SN再绑定
                        DeviceManagerUtil.getInstance().getDeviceSN(deviceInfo.deviceMac, new IGetDeviceSNListner() {
                            @Override
                            public void getSNFail(IGetDeviceSNListner.ERROR_CODE errorCode) {
                                // A failed SN read ends the bind with code 10001 and the generic
                                // bind-failure string; no SDK or server bind is attempted.
                                if (mDeviceBindListener != null) {
                                    mDeviceBindListener.onFail(10001,
                                            GlobalConfig.getApplication().getApplicationContext().getString(R.string.selvodor_scan_device_bind_fail));
                                    mDeviceBindListener = null;
                                }
                            }

                            @Override
                            public void getSNSuccess(String s) {
                                // Binding starts only after the SN read from the device has been
                                // set on the model.
                                bleDeviceModel.sn = s;
                                doBindALXZ(deviceInfo, bleDeviceModel);
                            }
                        });
                    } else if (deviceInfo.bindType == 0) {
                        doBindALXZ(deviceInfo, bleDeviceModel);
                    }
                } else if (deviceInfo.linkType == 2) {
                    doBindALXZ(deviceInfo, bleDeviceModel);
                }
            } else if (deviceInfo.deviceSource == 1) {
                //厂商绑定
                mDeviceScanBusiness.deviceRegister(deviceInfo);
            }
        }
    }

    /**
     * Registers and binds the device in the SDK under the "tag_ali_health" tag. On SDK success it
     * records the SDK device id and sends the server bind, whose reply this manager receives in
     * onSuccess or onError.
     */
    private void doBindALXZ(final SmartDeviceInfo deviceInfo, final BLEDeviceModel bleDeviceModel) {

        DeviceManagerUtil.getInstance().registerAndBindDevice("tag_ali_health", bleDeviceModel, new IRegisterAndBindListener() {

            @Override
            public void onBindSuccess(String deviceId) {
                TaoLog.Logi(TAG, "onBindSuccess: deviceModel=" + deviceInfo.deviceModel + ",macAddress" + deviceInfo.deviceMac + ",deviceId=" + deviceId);
                // The id is kept so that a failed server bind can undo this SDK binding through
                // unBindFormAlxz.
                mSdkDeviceId = deviceId;
                mDeviceScanBusiness.bindDevice(deviceInfo, deviceId);
            }

            @Override
            public void onDevExistMgr(String mgrName, String extraInfo) {
                TaoLog.Logi(TAG, "onDevExistMgr=" + "s" + mgrName + ",s1" + extraInfo);
                if (mDeviceBindListener != null) {
                    String errorMsg;
                    // The owner name from the SDK goes into the message when it is present;
                    // otherwise the generic already-bound string is used. This path reports code
                    // 1000 rather than 10001.
                    if (!TextUtils.isEmpty(mgrName)) {
                        errorMsg = " 亲,该设备已经被" + mgrName + "绑定啦！";
                    } else {
                        errorMsg = GlobalConfig.getApplication().getApplicationContext().getString(R.string.selvodor_scan_device_bind_exist);
                    }
                    mDeviceBindListener.onFail(1000, errorMsg);
                    mDeviceBindListener = null;
                }
            }

            @Override
            public void onBindFail(String code, String desc) {
                TaoLog.Logi(TAG, "onBindFail=" + "s" + code + ",s1" + desc);
                // On SDK bind failure the SDK code and description are only logged, and the caller
                // gets code 10001 with the generic failure string.
                if (mDeviceBindListener != null) {
                    mDeviceBindListener.onFail(10001,
                            GlobalConfig.getApplication().getApplicationContext().getString(R.string.selvodor_scan_device_bind_fail));
                }
            }

            @Override
            public void registerSuccess(String s) {
                // Registration success is only logged, and nothing is sent to the caller here.
                TaoLog.Logi(TAG, "registerSuccess=" + "s" + s);
            }

            @Override
            public void registerFail(String s) {
                TaoLog.Logi(TAG, "registerFail=" + "s" + s);
                // A registration failure is reported to the caller as a generic bind failure with
                // code 10001.
                if (mDeviceBindListener != null) {
                    mDeviceBindListener.onFail(10001,
                            GlobalConfig.getApplication().getApplicationContext().getString(R.string.selvodor_scan_device_bind_fail));
                }
            }
        });
    }

    /**
     * Source 0 devices are unbound through the SDK first, and source 1 devices go straight to the
     * server unbind. Any other source value stores the listener but sends no request.
     */
    public void unBindDevice(final int deviceSource, final String deviceId, DeviceUnBindListener unBindListener) {
        mDeviceUnBindListener = unBindListener;
        if (deviceSource == 0) {
            DeviceManagerUtil.getInstance().unBindDevice(deviceId, new IUnBindDeviceListener() {
                @Override
                public void onUnBindSuccess() {
                    if (mDeviceUnBindListener != null) {
                        mDeviceUnBindListener.onSuccess();
                        mDeviceUnBindListener = null;
                    }
                }

                @Override
                public void onUnBindFail(String code, String desc) {
                    // For NO_BIND_RELATION or USER_HAS_NO_RIGHT the SDK failure is not reported;
                    // the server unbind is sent, and its reply (type 10004) decides the callback.
                    // Any other code, including null, reports desc as the failure.
                    if (code != null && (NO_BIND_RELATION.equals(code) || USER_HAS_NO_RIGHT.equals(code))) {
                        if (mDeviceScanBusiness != null) {
                            mDeviceScanBusiness.unbindDevice(deviceId);
                        }
                    } else {
                        if (mDeviceUnBindListener != null) {
                            mDeviceUnBindListener.onFail(desc);
                            mDeviceUnBindListener = null;
                        }
                    }
                }
            });
        } else if (deviceSource == 1) {
            mDeviceScanBusiness.unbindDevice(deviceId);
        }
    }

    /**
     * Rolls back an SDK binding after a server bind fails. Results are only logged, and a null or
     * empty id skips the call.
     */
    private void unBindFormAlxz(final String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceManagerUtil.getInstance().unBindDevice(deviceId, new IUnBindDeviceListener() {
                @Override
                public void onUnBindSuccess() {
                    TaoLog.Logi(TAG, "onUnBindSuccess deviceId = " + deviceId);

                }

                @Override
                public void onUnBindFail(String code, String desc) {
                    TaoLog.Logi(TAG, "onUnBindFail deviceId = " + deviceId);
                }
            });
        }
    }

    /**
     * Handles failures by request type. Each branch notifies the matching pending listener once
     * with the server's message and then clears it, and request types not listed here are ignored.
     */
    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int requestType, MtopResponse mtopResponse) {
        // When the server bind fails for a source 0 device, the SDK binding made in doBindALXZ is
        // undone before the caller is told.
        if (requestType == 10002) {
            SmartDeviceInfo deviceInfo = null;
            if (o != null && o instanceof SmartDeviceInfo) {
                deviceInfo = (SmartDeviceInfo) o;
            }
            if (deviceInfo != null && deviceInfo.deviceSource == 0) {
                unBindFormAlxz(mSdkDeviceId);
            }
            if (mDeviceBindListener != null) {
                mDeviceBindListener.onFail(10001, mtopResponse.getRetMsg());
                mDeviceBindListener = null;
            }
        } else if (requestType == 10004) {
            if (mDeviceUnBindListener != null) {
                mDeviceUnBindListener.onFail(mtopResponse.getRetMsg());
                mDeviceUnBindListener = null;
            }
        } else if (requestType == 10003) {
            if (mDeviceBindListener != null) {
                mDeviceBindListener.onFail(10001, mtopResponse.getRetMsg());
                mDeviceBindListener = null;
            }
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int requestType, Object data) {
        // Null data is ignored for every request type, and the pending listeners stay set.
        if (data != null) {
            if (requestType == 10002) {
                // The BLE scan is stopped as soon as the server answers a bind, whether or not
                // bindFlag reports a failure.
                DeviceManagerUtil.getInstance().stopBLEScan();
                DeviceBindResponseData bindResponseData = (DeviceBindResponseData) data;
                SmartDeviceInfo deviceInfo = null;
                if (o != null && o instanceof SmartDeviceInfo) {
                    deviceInfo = (SmartDeviceInfo) o;
                }
                if (deviceInfo != null) {
                    // Only BIND_FAILED counts as a failure. In that case the code handles only
                    // source 0 devices: it undoes the SDK binding and reports the generic failure
                    // with code 10001.
                    if (bindResponseData.bindFlag == BIND_FAILED) {
                        if (deviceInfo != null && deviceInfo.deviceSource == 0) {
                            unBindFormAlxz(mSdkDeviceId);
                            if (mDeviceBindListener != null) {
                                mDeviceBindListener.onFail(10001, GlobalConfig.getApplication().getApplicationContext().getString(R.string.selvodor_scan_device_bind_fail));
                                mDeviceBindListener = null;
                            }
                        }
                    } else {
                        if (mDeviceBindListener != null) {
                            mDeviceBindListener.onSuccess(bindResponseData);
                            mDeviceBindListener = null;
                        }
                    }
                }
            } else if (requestType == 10003) {
                // Registration returns the server device id in result, which is passed straight
                // into the server bind. The caller hears nothing until that bind's reply arrives.
                DeviceRegisterOutData registerResponseData = (DeviceRegisterOutData) data;
                if (o != null) {
                    SmartDeviceInfo deviceInfo = null;
                    if (o != null && o instanceof SmartDeviceInfo) {
                        deviceInfo = (SmartDeviceInfo) o;
                    }
                    if (deviceInfo != null) {
                        String deviceId = registerResponseData.result;
                        mDeviceScanBusiness.bindDevice(deviceInfo, deviceId);
                    }
                }
            } else if (requestType == 10004) {
                // The server unbind succeeded, whether it was reached directly for source 1 or as
                // the fallback after an SDK unbind failure.
                if (mDeviceUnBindListener != null) {
                    mDeviceUnBindListener.onSuccess();
                    mDeviceUnBindListener = null;
                }
            }
        }
    }
}
