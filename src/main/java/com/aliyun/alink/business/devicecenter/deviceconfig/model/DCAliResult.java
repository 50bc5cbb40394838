/*
 * Defines five public string constants named as result keys (device ID, message, device info,
 * model, step); the class holds no state or methods.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model;

/**
 * 配网失败返回结果
 *
 */
public class DCAliResult {

	public static final String KEY_DEVICE_ID = "deviceID";
	public static final String KEY_MSG = "msg";
	public static final String KEY_DEVICE_INFO = "deviceInfo";
	public static final String KEY_MODEL = "model";
	public static final String KEY_STEP = "step";
}
