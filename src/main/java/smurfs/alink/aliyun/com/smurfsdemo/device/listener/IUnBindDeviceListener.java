/*
 * Reports the outcome of removing a device's binding to the user.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device.listener;

public interface IUnBindDeviceListener{
    void onUnBindSuccess();     // 解绑定设备成功
    void onUnBindFail(String code, String desc);        // 解绑定设备失败
}
