/*
 * Callbacks reporting a device bind: success with uuid, failure with code and text, or another
 * manager.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device.listener;

public interface IBindDeviceListener {
    void onBindSuccess(String uuid);     // 绑定设备自己成功
    void onBindFail(String code, String desc);  // 绑定设备失败
    void onDevExistMgr(String mgrName, String extraInfo);  // 设备的管理人为其他人
}
