/*
 * Callbacks for reading a device serial number, with failures reported by their cause from
 * ERROR_CODE.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device.listener;

public interface IGetDeviceSNListner {

    enum ERROR_CODE{NO_CHARACTER_FOUND, CONNECT_DEVICE_FAIL, GET_SERVICE_FAIL};

    void getSNSuccess(String sn);
    void getSNFail(ERROR_CODE code);
}
