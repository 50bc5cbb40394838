/*
 * Holds a device scan reply for the mtop SDK as public fields: twelve strings with device
 * identity, images and links, and one int bind type.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DeviceScanResponseData implements IMTOPDataObject {

    /** 适用于所有系统的H5页面 */
    public String appH5Url;
    /** 设备品牌型号名称 */
    public String deviceModelName;
    /** 设备品牌型号 */
    public String deviceModel;
    /** 设备ID */
    public String deviceId;
    /** MAC地址 */
    public String macAddress;
    /** 设备名称 */
    public String deviceName;
    /** 设备配图 */
    public String deviceLogo;
    /** 二级分类 */
    public String deviceType;
    /** 设备绑定的用户身体指标类别*/
    public String categoryType;
    /** 临时DeviceID，备用 */
    public String tempDeviceId;
    /** 跳转页面链接*/
    public String linkUrl;
    /** 绑定方式*/
    public int bindType;

}
