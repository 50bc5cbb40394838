/*
 * Two string fields: a match type and a BLE name.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

public class SelvodorDeviceConfig {
    public String matchType;
    public String bleName;
}
