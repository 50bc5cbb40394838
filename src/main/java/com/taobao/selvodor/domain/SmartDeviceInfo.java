/*
 * Mutable record of one smart device that implements the MTOP data-object marker, so it can be
 * carried as an MTOP payload. It holds identity, model, network, link and ownership values, with
 * owners in belongUserList and extra keyed info in extendValMap.
 */
package com.taobao.selvodor.domain;

import com.taobao.selvodor.business.out.BTDeviceExtendInfo;
import com.taobao.selvodor.business.out.BelongUser;

import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class SmartDeviceInfo implements IMTOPDataObject {

	public String deviceId;
	
	public String deviceType;
	
	public String deviceModelName;
	
	public List<BelongUser> belongUserList;
	
	public Map<String, BTDeviceExtendInfo> extendValMap;
	
	public String deviceSupply;
	
	public String deviceModel;
	
	public String deviceMac;
	
	public String sn;

	public String ssid;

	public String password;
	
	public String deviceName;
	
	public String deviceLogo;
	
	public String linkUrl;

	public int linkType;

	public String appH5Url;

	public String deviceCode;
	
	/**
	 * Starts at -1, so a bindType that is never assigned reads -1 rather than 0; deviceSource
	 * below works the same way.
	 */
	public int bindType = -1;

	public int deviceSource = -1;
	
	public String categoryType;
	
	public String macAddress;
}
