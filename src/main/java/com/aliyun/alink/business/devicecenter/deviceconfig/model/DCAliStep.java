/*
 * Defines string constants that name configuration steps: SoftAP connection, SoftAP data send,
 * Wi-Fi restore, UUID received, configuration success, cloud connected, and a found device waiting
 * for auth. The class has no state or methods.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model;

public class DCAliStep {

	public static final String STEP_CONNECTED_SOFTAP = "CONNECTED_SOFTAP";
	public static final String STEP_SOFTAP_SENDDATA = "SOFTAP_SENDDATA";
	public static final String STEP_SOFTAP_RESTOREWIFI = "SOFTAP_RESTOREWIFI";
	public static final String STEP_GOTUUID = "GOT_UUID";
	public static final String STEP_CONFIG_SUCCESS = "CONFIG_SUCCESS";
	public static final String STEP_ALIYUN_CONNECTED = "ALIYUN_CONNECTED";
	public static final String STEP_FOUND_WAIT_AUTH_DEVICE="CODE_FOUND_WAIT_AUTH_DEVICE ";
}
