/*
 * Device-change event whose constructors each fill a different subset of fields. The name and
 * measure-value codes (1, 2) and the bind and unbind codes share the one status field, so a
 * receiver checks status before it reads the other fields.
 */
package com.taobao.selvodor.event;

import com.taobao.selvodor.domain.SmartDeviceInfo;

public class DeviceChangeEvent {
	
	public static final int NAME_CHANGED = 1;//修改名字了
	
	public static final int DEVICE_LAST_MEASURE_VALUE_CHANGED = 2;//数值变化了
    
    public int status;//涉及到界面的处理，需要用status来区分
    
    public SmartDeviceInfo curentDevice;
	
    public static final int STATUS_BIND_DEVICE_SUCCESS = 65298;

	public static final int STATUS_UNBIND_DEVICE_SUCCESS = 65297;

    public String deviceId;// 设备id

    public String deviceType;

    public String categoryType;// 设备分类

    /**
     * Leaves status at 0, which matches none of the four constants, and leaves deviceId,
     * deviceType and categoryType null.
     */
    public DeviceChangeEvent(SmartDeviceInfo device) {
        this.curentDevice = device;
    }
    
	public DeviceChangeEvent(int status) {
		this.status = status;
    }

	/**
	 * Leaves deviceId, deviceType and curentDevice null.
	 */
	public DeviceChangeEvent(int status, String categoryType) {
		this.status = status;
		this.categoryType = categoryType;
	}

    public DeviceChangeEvent(int status, String deviceId, String deviceType) {
        this.status = status;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public DeviceChangeEvent(int status, String deviceId, String deviceType, String categoryType) {
        this.status = status;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.categoryType = categoryType;
    }
}
