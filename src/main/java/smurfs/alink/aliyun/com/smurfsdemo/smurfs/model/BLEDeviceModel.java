/*
 * Mutable holder whose public fields describe one device: mac, name, model, uuid, sn and a numeric
 * source.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.model;

public class BLEDeviceModel {

    public String mac;
    public String name;
    public String model;
    public String uuid;
    public String sn;
    public int deviceSource;
}
