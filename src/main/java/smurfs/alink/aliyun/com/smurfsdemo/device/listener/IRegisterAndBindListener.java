/*
 * Lets one listener take both the register and the bind callbacks.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device.listener;

public interface IRegisterAndBindListener
                       extends IRegisterDeviceListener, IBindDeviceListener {
}
