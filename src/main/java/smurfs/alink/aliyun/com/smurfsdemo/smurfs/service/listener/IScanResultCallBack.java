/*
 * Receives scan outcomes: found devices, scan failure codes, model-list network errors or failure
 * messages, and BLE state closing.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.listener;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;

/**
 * 物模型扫描结果处理
 */
public interface IScanResultCallBack {
    void onScanDevice(BLEDeviceModel bleDeviceModel);

    void onScanFail(int errorCode);

    void onGetModelListNetWorkError();

    void onGetModelListFail(String errorMsg);

    void onBLEStateClose();
}
