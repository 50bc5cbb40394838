/*
 * Receives special device configs keyed by string, or a failure code, which may be null.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device.listener;

import java.util.HashMap;

import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.SelvodorDeviceConfig;

public interface IGetSpecialDeivceListener {

    void onSuccess(HashMap<String, SelvodorDeviceConfig> deviceMap);
    void onFail(String resultCode);
}
