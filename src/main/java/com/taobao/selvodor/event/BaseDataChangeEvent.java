/*
 * Event carrying two device lists, one for Bluetooth devices and one for other devices.
 */
package com.taobao.selvodor.event;

import com.taobao.selvodor.domain.SmartDeviceInfo;

import java.util.List;

public class BaseDataChangeEvent {

	public List<SmartDeviceInfo> mOtherDeviceList;

	public List<SmartDeviceInfo> mBTDeviceList;

	public BaseDataChangeEvent(List<SmartDeviceInfo> BTList, List<SmartDeviceInfo> otherDeviceList) {
		this.mBTDeviceList = BTList;
		this.mOtherDeviceList = otherDeviceList;
	}

	/**
	 * Sets only the Bluetooth list, so mOtherDeviceList stays null.
	 */
	public BaseDataChangeEvent(List<SmartDeviceInfo> BTList) {
		this.mBTDeviceList = BTList;
	}
}
