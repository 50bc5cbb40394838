/*
 * Receives raw scan outcomes: each found device model, a failure code, or BLE state closing.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.listener;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;

/**
 * 物理设备扫描
 */
public interface IScanBLECallBack {
    void onScanResult(BLEDeviceModel bleDeviceModel);

    void onScanFail(int errorCode);

    void onBLEStateClose();
}
