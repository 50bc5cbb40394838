/*
 * Reports device registration: the new uuid on success or a result code on failure.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device.listener;

public interface IRegisterDeviceListener {

    void registerSuccess(String uuid);
    void registerFail(String resultCode);
}
