/*
 * Request carrying a device id and its alias, both as strings.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class ChildrenNameInData extends DianApiInData{
	/**
	 * 设备id
	 */
	public String deviceId;
	/**
	 * 设备顺序
	 */
	public String deviceAlias;
}
