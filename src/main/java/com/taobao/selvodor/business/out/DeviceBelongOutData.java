package com.taobao.selvodor.business.out;

/**
 * The owners of one device.
 */
public class DeviceBelongOutData {
    public DeviceBelongInfo model;
}
