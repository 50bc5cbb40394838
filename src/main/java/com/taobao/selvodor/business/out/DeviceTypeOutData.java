/*
 * One device model entry with model, name, logo and link type, all kept as strings.
 */
package com.taobao.selvodor.business.out;

public class DeviceTypeOutData {
    /**
     * 设备型号
     */
    public String deviceModel;
    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * 设备logo
     */
    public String deviceLogo;
    /**
     * 设备链接类型
     */
    public String linkType;
}
