/*
 * Shared constants for device screens (type and category codes, level and state codes, link types,
 * bind results) plus helpers that open a device's panel or its unbind screen. jumpToPannelActivity
 * picks the target activity from the device's category type and passes the device fields in a
 * Bundle. jumpToBelongUnbindActivity passes a copy of the device info as a Parcelable and opens
 * its screen for a result.
 */
package com.taobao.selvodor.util;

import android.content.Context;
import android.os.Bundle;

import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

/**
 * Device 模块共用数据与方法
 *
 */
public class IcUtils {
	public static final String DEVICE_TYPE_DIABETES = "06";

	public static final int BELONG_UNBIND_TITLE_PROVIDER_TYPE = 1;

	public static final int BELONG_UNBIND_BUTTON_PROVIDER_TYPE = 2;

	public static final int BELONG_UNBIND_BLOOD_PRESSURE_TYPE = 3;

	public static final int BLOOD_PRESSUE_TITLE = 4;

	
	public static final int INVALID_DEVICE_TITLE = -1;
	public static final int DIABETES_DEVICE_TITLE = 0;
	public static final int TEMP_DEVICE_TITLE = 1;
	public static final int WEIGHT_DEVICE_TITLE = 2;
	
	//血压
	public static final int BLOOD_PRESSUE_LOW = 0;
	public static final int BLOOD_PRESSUE_NORMAL = 1;
	public static final int BLOOD_PRESSUE_HIGH = 2;
	
	public static final int BMI_THIN = -1;
	public static final int BMI_NORMAL = 0;
	public static final int BMI_FAT = 1;
	public static final int BMI_TOO_FAT = 2;
	public static final int BMI_SEVERE_OBESITY = 3;


	public static final int DIVIDER_TITLE = 3;
	
	public static final int LINK_TYPE_ALL = -1;
	public static final int LINK_TYPE_GPRS = 0;
	public static final int LINK_TYPE_BT = 1;
	public static final int LINK_TYPE_WIFI = 2;

	public static final int PRE_PRAGNANT_TEMP_POINT_RADIUS = 1;
	
	public static final int PRE_PRAGNANT_TEMP_DATA_COUNT = 7;

	public static final int CHILD_TEMP_DATA_COUNT = 360;

	public static final int TEMP_LOW = 0;
	public static final int TEMP_NORMAL = 1;
	public static final int TEMP_LOW_FEVER = 2;
	public static final int TEMP_HIGH_FEVER = 3;
	
	public static final int BIND_FAILED = 0;
	public static final int BIND_SUCCESS = 1;
	public static final int ALREADY_BOUND = 2;
	public static final int UNBIND_DEVICE = 1;

	public static final String CARE_VERSION = "2";
    public static final String CARE_CERSION_KEY = "deviceVersion";

	public static final float INVALID_VALUE = 0.0f;

	public static final float INVALID_TEMP = -1.0f;
	
	public static final int DIADETES_HIGH = 2;
	public static final int DIABETES_NORMAL = 1;
	public static final int DIABETES_LOW = 0;
	
	
	public static final String CATEGORY_TYPE_DIABETES = "100";
	public static final String CATEGORY_TYPE_BLOOD_PRESSURE = "101";
	public static final String CATEGORY_TYPE_BODY_FAT = "103";
	public static final String CATEGORY_TYPE_THERMOMETER = "102";

	public static final String DEVICE_TYPE_TEMP_CHILD = "04";
	public static final String DEVICE_TYPE_TEMP_PREPR = "05";
	
	


	/**
	 * Zero, including -0.0f, counts as invalid, matching INVALID_VALUE. Any other value, NaN
	 * included, counts as valid.
	 */
	public static boolean isValidData(float value) {
		return value != 0;
	}
	
	public static boolean isValidData(int value) {
		return value != 0;
	}

	/**
	 * Does nothing when info is null. Categories "100", "101" and "103" open the device container
	 * activity, and "102" opens the thermometer board. Any other category, null included, shows an
	 * error toast and returns without navigating. For example, categoryType "101" with deviceType
	 * "07" opens the container with type "07" and category "101" in the bundle.
	 */
	public static void jumpToPannelActivity(Context context,DeviceBasicInfo info) {
		if(info != null){
			Bundle bundle = new Bundle();
			bundle.putString(DeviceUtil.EXTRA_NAME, info.deviceName);
			bundle.putString(DeviceUtil.EXTRA_MAC, info.macAddress);
			String clazzName;
			if( !CATEGORY_TYPE_DIABETES.equalsIgnoreCase(info.categoryType) 
					&& !CATEGORY_TYPE_BLOOD_PRESSURE.equals(info.categoryType) 
					&& !CATEGORY_TYPE_BODY_FAT.equals(info.categoryType)){
				if(CATEGORY_TYPE_THERMOMETER.equalsIgnoreCase(info.categoryType)){
					clazzName = "com.taobao.selvodor.activity.ThemometerBoardActivity";
				}else{
					MessageUtils.showToast("参数错误");
					return;
				}
			}else{
				clazzName = "com.taobao.alijk.activity.DeviceContainerActivity";
			}
			bundle.putString(DeviceUtil.EXTRA_TYPE, info.deviceType);
			bundle.putString(DeviceUtil.EXTRA_MODEL, info.deviceModel);
			// The member id is stored under "bundle_memberUserId", not DeviceUtil.EXTRA_MEMBER_ID,
			// so a lookup by EXTRA_MEMBER_ID on this bundle finds nothing.
			bundle.putString("bundle_memberUserId", info.memberUserId);
			bundle.putString(DeviceUtil.EXTRA_DEVICE_ID, info.deviceId);
			bundle.putString(DeviceUtil.EXTRA_DEVICE_CATEGORY_TYPE, info.categoryType);

			ActivityJumpUtil.getInstance().switchPanel(context, clazzName, bundle);
		}
	}

	/**
	 * Does nothing when data is null. Otherwise it sends a new DeviceBasicInfo built from the
	 * original under INTENT_EXTRA_DEVICE_INFO and passes UNBIND_DEVICE as the request code, so the
	 * returned result can be matched to this call.
	 */
	public final static void jumpToBelongUnbindActivity(Context activity, DeviceBasicInfo originData) {
		if (originData == null){
			return;
		}
		Bundle bundle = new Bundle();
		DeviceBasicInfo data = new DeviceBasicInfo(originData, 1);
		bundle.putParcelable(INTENT_EXTRA_DEVICE_INFO, data);
		ActivityJumpUtil.getInstance().switchPanelForResult(activity, "com.taobao.selvodor.activity.DeviceBelongUnbindActivity", bundle, UNBIND_DEVICE);
	}
	
	/**
	 * Declared after its use in jumpToBelongUnbindActivity. As a compile-time constant it is still
	 * available there.
	 */
	public static final String INTENT_EXTRA_DEVICE_INFO = "device_info";

}
