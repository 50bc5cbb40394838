/*
 * Finds BLE devices for pairing and registers, binds, unbinds and uploads data for them through
 * ScanBLERequest. startBLEScan keeps the caller's callback and clears the found list. It then
 * loads model-mapping JSON and, after that, the special-device configuration, and only then enters
 * PairScene. Scan results come back through the PairScene callback set in the constructor. They
 * are mapped to a model, deduplicated by MAC and forwarded. All state is static and shared across
 * instances: a non-null mCallBack marks an active scan, and stopBLEScan clears it. Registration
 * can chain into binding when code "1000" comes back.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.SelvodorDeviceConfig;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IBindDeviceListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IGetDeviceSNListner;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IGetModelListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IGetSpecialDeivceListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IPostDeviceDataListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IRegisterAndBindListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IRegisterDeviceListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IUnBindDeviceListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.net.ScanBLERequest;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.base.SmurfsCentralManager;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.PairScene;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.listener.IScanBLECallBack;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.listener.IScanResultCallBack;

public class DeviceManagerUtil {
    /**
     * Tagged with ScanBLERequest's simple name, so log lines from this class share that tag.
     */
    private final static String TAG = ScanBLERequest.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile DeviceManagerUtil instance;
    /**
     * Maps an advertised model string to the model reported to the caller; filled from the
     * "modelMap" object of the model-info reply.
     */
    private static JSONObject modelMap;
    private static JSONObject nickNameMap;
    /**
     * Maps a model or name prefix to a model; filled from "supportedSpecialDevices" and checked
     * before modelMap.
     */
    private static JSONObject supportDeviceName;
    /**
     * Non-null only between startBLEScan and stopBLEScan; every callback path checks it before
     * forwarding.
     */
    private static IScanResultCallBack mCallBack;
    /**
     * Cleared at each startBLEScan and returned as-is by getScanedDeviceList, so callers see it
     * grow during a scan.
     */
    private static ArrayList<BLEDeviceModel> foundDevicesData = new ArrayList<>();

    public static DeviceManagerUtil getInstance(){

        if (instance == null) {
            synchronized (DeviceManagerUtil.class) {
                if (instance == null) {
                    instance = new DeviceManagerUtil();
                }
            }
        }

        return instance;
    }

    public DeviceManagerUtil() {
        // The constructor is public, so building another instance registers a new scan callback
        // with PairScene; the static fields stay shared.
        PairScene.getInstance().setScanCallback(new IScanBLECallBack() {
            @Override
            public void onScanResult(BLEDeviceModel mBLEDevicce) {
                // Results that arrive with no active scan are dropped.
                if (mCallBack != null) {
                    // Source 1 devices are accepted as advertised. Execution still falls through
                    // to the modelMap lookup below, which can replace the model field of the
                    // already-stored object but will not report it twice.
                    if (mBLEDevicce.deviceSource == 1) {
                        if (!isDeviceScaned(mBLEDevicce)) {
                            foundDevicesData.add(mBLEDevicce);
                            mCallBack.onScanDevice(mBLEDevicce);
                        }
                    } else if(supportDeviceName != null && !TextUtils.isEmpty(mBLEDevicce.mac)
                            && (!TextUtils.isEmpty(mBLEDevicce.model) || !TextUtils.isEmpty(mBLEDevicce.name))){
                        //special selvodor device
                        Iterator<Map.Entry<String, Object>> entries = supportDeviceName.entrySet().iterator();
                        // Entries are tried in map order and the first prefix match wins. Example:
                        // entry "AB"→"X" and name "AB-01" gives model "X". The return then skips
                        // the modelMap lookup.
                        while (entries.hasNext()) {
                            Map.Entry<String, Object> entry = entries.next();
                            String key = entry.getKey().toString();
                            // Skipped because every string starts with an empty prefix, so an
                            // empty key would match any device.
                            if(TextUtils.isEmpty(key)){
                                continue;
                            }

                            if ((!TextUtils.isEmpty(mBLEDevicce.model) && mBLEDevicce.model.startsWith(key)) || (!TextUtils.isEmpty(mBLEDevicce.name) && mBLEDevicce.name.startsWith(key))){
                                String modelMaping = entry.getValue().toString();
                                mBLEDevicce.model = modelMaping;
                                if (!isDeviceScaned(mBLEDevicce)) {
                                    foundDevicesData.add(mBLEDevicce);
                                    mCallBack.onScanDevice(mBLEDevicce);
                                }
                                return;
                            }
                        }
                    }
                    // Reached for source 1 devices and for special devices with no prefix match. A
                    // device whose model has no entry in modelMap, or whose modelMap is not loaded
                    // yet, is not reported.
                    String modelMapping = modelMap == null ? null : modelMap.getString(mBLEDevicce.model);
                    if (modelMapping != null) {
                        mBLEDevicce.model = modelMapping;
                        if (!isDeviceScaned(mBLEDevicce)) {
                            foundDevicesData.add(mBLEDevicce);
                            mCallBack.onScanDevice(mBLEDevicce);
                        }
                    }
                }
            }

            @Override
            public void onScanFail(int errorCode) {
                if (mCallBack != null) {
                    mCallBack.onScanFail(errorCode);
                }
            }

            @Override
            public void onBLEStateClose() {
                if (mCallBack != null) {
                    mCallBack.onBLEStateClose();
                }
            }

        });
    }

    /**
     * Linear search by MAC over the found list. A device with a null MAC never counts as found, so
     * each of its reports is added again.
     */
    private boolean isDeviceScaned(BLEDeviceModel mBLEDevicce) {
        boolean result = false;
        for (BLEDeviceModel foundDevicesDatum : foundDevicesData) {
            if (mBLEDevicce.mac != null) {
                if (mBLEDevicce.mac.equals(foundDevicesDatum.mac)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public List<BLEDeviceModel> getScanedDeviceList() {
        return foundDevicesData;
    }

    /**
     * 开始扫描
     * @param mScanResultCallBack
     */
    public void startBLEScan(Context mContext, IScanResultCallBack mScanResultCallBack) {
        // Set before the request so failures of the model-info call can be reported to this
        // caller.
        mCallBack = mScanResultCallBack;
        foundDevicesData.clear();
        ScanBLERequest.getModelInfo(mContext, new IGetModelListener() {
            @Override
            public void onSuccess(String response) {
                // Removes CR and LF characters before parsing.
                String s = response.replaceAll("(\\r|\\n)", "");
                try {
                    JSONObject jsonObject = JSON.parseObject(s);
                    // A missing "data" object throws a NullPointerException, which the catch turns
                    // into onGetModelListFail. Maps assigned before the failing line keep their
                    // new values.
                    modelMap = jsonObject.getJSONObject("data").getJSONObject("modelMap");
                    nickNameMap = jsonObject.getJSONObject("data").getJSONObject("deviceNameMap");
                    supportDeviceName = jsonObject.getJSONObject("data").getJSONObject("supportedSpecialDevices");
                    // Pairing starts only after this second request returns. Success and failure
                    // both enter PairScene, so a failed special-device list does not block
                    // scanning.
                    ScanBLERequest.getSelvodorDevice(new IGetSpecialDeivceListener() {
                        @Override
                        public void onSuccess(HashMap<String, SelvodorDeviceConfig> list) {
                            SmurfsCentralManager.getInstance().setSelvodorSpecialDevice(list);
                            // A scan stopped before this reply arrived stays stopped.
                            if (mCallBack != null) {
                                PairScene.getInstance().enter();
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            TLog.logi(TAG, "getSelvodorDevice list fail >>" + errorMsg);
                            if (mCallBack != null) {
                                PairScene.getInstance().enter();
                            }
                        }

                    });
                }catch (Exception e) {
                    // Also catches anything thrown while starting getSelvodorDevice, and reports
                    // it as a parse error.
                    if (mCallBack != null){
                        mCallBack.onGetModelListFail("NetRequest success,Json Parse Error");
                        TLog.logd(TAG,"getModelInfo,succ,but parse error");
                    }
                }
            }

            @Override
            public void onFail(String error) {
                // Reports the model-info failure to the scan callback if one is still set.
                TLog.logd(TAG,"getModelListFail :  ------> " + error);
                if (mCallBack != null) {
                    mCallBack.onGetModelListFail(error);
                }
            }

            @Override
            public void onBadNetWorkd() {
                // A network error has its own callback, separate from other model-info failures.
                TLog.logd(TAG,"getModelListFail :  ------> NetWorkError");
                if (mCallBack != null){
                    mCallBack.onGetModelListNetWorkError();
                }
            }
        });


    }

    /**
     * 注册设备
     * @param bleDeviceModel
     * @param registerDeviceListener
     */
    public void registerDeviceOnly(String productKey, BLEDeviceModel bleDeviceModel, IRegisterDeviceListener registerDeviceListener) {
        // With registerOnly set to true, no bind follows, so any register listener will do.
        registerDeviceByUser(productKey, bleDeviceModel.model, bleDeviceModel.mac, bleDeviceModel.sn,  registerDeviceListener, true);
    }

    /**
     * 绑定设备
     * @param uuid
     * @param bindDeviceListener
     */
    public void bindDeviceOnly(String uuid, IBindDeviceListener bindDeviceListener) {
        // Binds without registering, for a uuid that was already registered.
        bindDeviceByUser(uuid, bindDeviceListener);
    }

    /**
     * 注册并绑定设备
     * @param bleDeviceModel
     * @param listener
     */
    public void registerAndBindDevice(String productKey, BLEDeviceModel bleDeviceModel, IRegisterAndBindListener listener) {
        // registerOnly is false, so a "1000" reply goes on to bind with this same listener.
        registerDeviceByUser(productKey, bleDeviceModel.model, bleDeviceModel.mac, bleDeviceModel.sn , listener, false);
    }

    /**
     * 停止扫描
     */
    public void stopBLEScan() {

        // Exits the pairing scene first. Clearing mCallBack after that drops late scan results and
        // stops a pending model-info reply from entering PairScene.
        PairScene.getInstance().exit();
        mCallBack = null;

    }

    /**
     * 解绑设备
     * @param uuid
     * @param listener
     */
    public void unBindDevice(String uuid, IUnBindDeviceListener listener) {
        // Forwards straight to the request layer with the caller's listener.
        ScanBLERequest.requestUnbindDevice(uuid, listener);
    }

    /**
     * 上传数据
     * @param uuid
     * @param postData
     * @param callback
     */
    public void uploadData(String uuid, String postData, final IPostDeviceDataListener callback) {
        // Wraps the caller's listener. A null callback throws only when the result arrives, not
        // here.
        ScanBLERequest.postData(uuid, postData, new IPostDeviceDataListener() {
            @Override
            public void onPostSuccess() {
                callback.onPostSuccess();
            }

            @Override
            public void onPostFail(MtopResponse response) {
                callback.onPostFail(response);
            }
        });
    }

    /**
     * 注册设备
     * @param model
     * @param mac
     * @param listener
     */
    private void registerDeviceByUser(String productKey, String model, String mac, String sn , final IRegisterDeviceListener listener, final boolean registerOnly) {


        // One callback serves both modes; registerOnly decides whether a bind follows.
        ScanBLERequest.IRegisterDeviceByUser callback = new ScanBLERequest.IRegisterDeviceByUser() {
            @Override
            public void onResult(String code, final String uuid) {
                // Only code "1000" counts as success; a null code throws here.
                if (code.equals("1000")) {

                    if (!registerOnly) {
                        // The bind is started before registerSuccess is reported, so the listener
                        // hears registerSuccess whatever the bind outcome. The cast requires an
                        // IRegisterAndBindListener whenever registerOnly is false, which is what
                        // registerAndBindDevice passes.
                        bindDeviceByUser(uuid, (IRegisterAndBindListener) listener);
                    }

                    if (listener != null){
                        listener.registerSuccess(uuid);
                    }

                } else {
                    if (listener != null){
                        // The message carries the server code so callers can tell failures apart.
                        listener.registerFail("注册失败__code=" + code );
                    }

                }
            }
        };

        // Device fields come from the BLEDeviceModel the public methods unpacked; sn may be
        // whatever the scan filled in.
        ScanBLERequest.registerDeviceByUser(productKey,model, mac, sn, callback);

    }

    /**
     * 绑定设备
     * @param uuid
     * @param listener
     */
    private void bindDeviceByUser(String uuid, final IBindDeviceListener listener) {
        // The uuid is captured so onBindSuccess can hand it back.
        ScanBLERequest.IBindDeviceByUserDetail bindDeviceByUserDetail = new ScanBLERequest.IBindDeviceByUserDetail() {
            @Override
            public void onSuccess() {
                if (listener != null){
                    listener.onBindSuccess(uuid);
                }
            }

            @Override
            public void onDevExistMgr(String deviceMac, String result) {
                if (listener != null){
                    // The server's result text is replaced with a fixed message; only the MAC is
                    // passed through.
                    listener.onDevExistMgr(deviceMac, "已有管理员绑定");
                }
            }
            @Override
            public void onFail(String code, String result) {
                if (listener != null){
                    // Passes the server code and result through to the listener.
                    listener.onBindFail(code, result);
                }
            }
        };
        ScanBLERequest.bindDeviceByUser(uuid, bindDeviceByUserDetail);
    }

    public void getDeviceSN(String mac, IGetDeviceSNListner deviceSNListner){
        // Invalid input returns silently, with no callback.
        if (TextUtils.isEmpty(mac) || deviceSNListner == null){
            return;
        }

        PairScene.getInstance().getDeviceSN(mac, deviceSNListner);
    }


}
