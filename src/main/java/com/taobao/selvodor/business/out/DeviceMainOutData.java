/*
 * Plain data holder with no behaviour: a display title and an image URL.
 */
package com.taobao.selvodor.business.out;

/**
 * 用户新建设备时选择的设备主类型
 */
public class DeviceMainOutData {

    public String title;
    public String imgUrl;
}
