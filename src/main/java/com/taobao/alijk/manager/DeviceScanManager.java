/*
 * Wraps the SDK's BLE scan. scan starts it and forwards each found device whose model matches the
 * target, and stopScan ends it. Scan failures, Bluetooth turning off and model-list errors are all
 * ignored, so the listener only ever sees matching devices.
 */
package com.taobao.alijk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.alijk.listener.DeviceScanListener;

import smurfs.alink.aliyun.com.smurfsdemo.device.DeviceManagerUtil;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.listener.IScanResultCallBack;

public class DeviceScanManager {

    private static final String TAG = "DeviceScanManager";


    private DeviceScanManager() {
    }

    public static DeviceScanManager getInstance() {
        if (instance == null) {
            synchronized (DeviceScanManager.class) {
                if (instance == null) {
                    instance = new DeviceScanManager();
                }
            }
        }
        return instance;
    }

    private static volatile DeviceScanManager instance;

    /**
     * A null or empty target accepts every device, and a device reporting a null model is passed
     * on whatever the target is. For example, with target "X1", model "X1" and a null model are
     * both forwarded, but "X2" is dropped.
     */
    public void scan(Context context, final String targetDeviceModel, final DeviceScanListener scanListener) {
        DeviceManagerUtil.getInstance().startBLEScan(context, new IScanResultCallBack() {
            @Override
            public void onScanDevice(BLEDeviceModel bleDeviceModel) {
                String mac = bleDeviceModel.mac;
                String model = bleDeviceModel.model;
                int deviceSource = bleDeviceModel.deviceSource;
                if (TextUtils.isEmpty(targetDeviceModel) || model == null || model.equals(targetDeviceModel)) {
                    // A null listener leaves the scan running without reporting anything.
                    if (scanListener != null) {
                        scanListener.onSuccess(model, mac, deviceSource);
                    }
                }
            }

            @Override
            public void onBLEStateClose() {

            }

            @Override
            public void onScanFail(int i) {

            }

            @Override
            public void onGetModelListNetWorkError() {

            }

            @Override
            public void onGetModelListFail(String s) {

            }
        });
    }

    /**
     * Stops the shared SDK scan. DeviceBindManager also stops it when a server bind reply arrives.
     */
    public void stopScan() {
        DeviceManagerUtil.getInstance().stopBLEScan();
    }
}
