/*
 * Shared constants and navigation helpers for the care-device feature. The constants give codes
 * for link types, category and device types, bind results, list row kinds and measurement
 * classifications (blood pressure, blood sugar, temperature, BMI), which other screens compare
 * against. isValidData treats 0 as the marker for missing readings. The two jump methods package a
 * DeviceBasicInfo into a Bundle and start another screen by class name through ActivityJumpUtil,
 * so these names and bundle keys must match what the target screens read.
 */
package com.taobao.alijk.util;

import android.content.Context;
import android.os.Bundle;

import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

public class IcUtils {
    public static final String CARE_CERSION_KEY = "deviceVersion";

    /**
     * Flag passed into the DeviceBasicInfo copy in jumpToBelongUnbindActivity.
     */
    public static final int UNBIND_DEVICE = 1;
    /**
     * Link type filter values; LINK_TYPE_ALL (-1) lies outside the three concrete types.
     */
    public static final int LINK_TYPE_ALL = -1;
    public static final int LINK_TYPE_GPRS = 0;
    public static final int LINK_TYPE_BT = 1;
    public static final int LINK_TYPE_WIFI = 2;
    public static final String INTENT_EXTRA_DEVICE_INFO = "device_info";
    /**
     * Device and category codes; these are the same strings used as literals in DeviceUtil.getUrl
     * and in jumpToPannelActivity below.
     */
    public static final String DEVICE_TYPE_TEMP_CHILD = "04";
    public static final String DEVICE_TYPE_TEMP_PREPR = "05";
    public static final String DEVICE_TYPE_DIABETES = "06";
    public static final String CATEGORY_TYPE_BLOOD_PRESSURE = "101";
    public static final String CATEGORY_TYPE_DIABETES = "100";
    public static final String CATEGORY_TYPE_THERMOMETER = "102";
    public static final String CATEGORY_TYPE_BODY_FAT = "103";

    /**
     * Row kinds used on the belong/unbind screen's list.
     */
    public static final int BELONG_UNBIND_TITLE_PROVIDER_TYPE = 1;
    public static final int BELONG_UNBIND_BUTTON_PROVIDER_TYPE = 2;
    public static final int BELONG_UNBIND_BLOOD_PRESSURE_TYPE = 3;

    /**
     * Bind result codes: 0 is failure, 1 is success and 2 means the device was already bound.
     */
    public static final int ALREADY_BOUND = 2;

    public static final int BIND_FAILED = 0;
    public static final int BIND_SUCCESS = 1;

    /**
     * INVALID_VALUE is the value that isValidData rejects; INVALID_TEMP is a separate marker that
     * those checks do not catch.
     */
    public static final float INVALID_TEMP = -1;
    public static final float INVALID_VALUE = 0;

    public static final int INVALID_DEVICE_TITLE = -1;

    /**
     * Fixed point counts for the child and pre-pregnancy temperature charts.
     */
    public static final int CHILD_TEMP_DATA_COUNT = 360;
    public static final int PRE_PRAGNANT_TEMP_DATA_COUNT = 7;
    public static final int PRE_PRAGNANT_TEMP_POINT_RADIUS = 1;

    public static final int DIVIDER_TITLE = 3;
    //0低血压，1为正常血压，2为高血压
    public static final int BLOOD_PRESSUE_LOW = 0;
    public static final int BLOOD_PRESSUE_NORMAL = 1;
    public static final int BLOOD_PRESSUE_HIGH = 2;
    public static final int BLOOD_PRESSUE_TITLE = 4;

    //0低血糖，1为正常血糖，2为高血糖
    public static final int DIABETES_LOW = 0;
    public static final int DIABETES_NORMAL = 1;
    public static final int DIADETES_HIGH = 2;
    public static final int DIABETES_DEVICE_TITLE = 0;

    //0体温过低，1正常，2低烧，3高烧
    public static final int TEMP_LOW = 0;
    public static final int TEMP_NORMAL = 1;
    public static final int TEMP_LOW_FEVER = 2;
    public static final int TEMP_HIGH_FEVER = 3;
    public static final int TEMP_DEVICE_TITLE = 1;

    //BMI指数
    public static final int BMI_THIN = -1;
    public static final int BMI_NORMAL = 0;
    public static final int BMI_FAT = 1;
    public static final int BMI_TOO_FAT = 2;
    public static final int BMI_SEVERE_OBESITY = 3;
    public static final int BMI_UNKNOWN = -2;

    public static final int WEIGHT_DEVICE_TITLE = 2;


    /**
     * These fields are not final, so any code can reassign them at runtime, unlike the constants
     * above.
     */
    public static String CARE_VERSION = "5";
    public static int DEVICE_LIST_PAGE_TYPE_MANAGER = 0;
    public static int DEVICE_LIST_PAGE_TYPE_SELECT = 1;

    public static String INTENT_PARAMS_MEMBER_LIST = "bundle_members";
    public static String INTENT_PARAMS_DEVICE_IDS = "device_list";
    public static String INTENT_PARAMS_MODEL = "model";
    public static String INTENT_PARAMS_MAC = "mac";
    public static String INTENT_PARAMS_DEVICE_ID = "deviceId";
    //判断获取的数据是否有效
    public static boolean isValidData(float data) {
        return data != INVALID_VALUE;
    }
    public static boolean isValidData(int data) {
        return data != INVALID_VALUE;
    }


    /**
     * Opens the device panel screen chosen by categoryType: blood sugar, blood pressure and body
     * fat share DeviceContainerActivity, and thermometers go to ThemometerBoardActivity. A null
     * data does nothing.
     */
    public static void jumpToPannelActivity(Context context,DeviceBasicInfo data) {
        if (data != null) {
            Bundle bundle = new Bundle();
            String panelActivity = "";
            bundle.putString("name", data.deviceName);
            bundle.putString("mac", data.macAddress);
            String deviceType = data.categoryType;
            if ("100".equalsIgnoreCase(deviceType) || "101".equals(deviceType) || "103".equals(deviceType)) {
                panelActivity = "com.taobao.alijk.activity.DeviceContainerActivity";
            } else if ("102".equalsIgnoreCase(deviceType)) {
                panelActivity = "com.taobao.alijk.activity.ThemometerBoardActivity";
            } else {
                MessageUtils.showToast("\u53c2\u6570\u9519\u8bef");
                return;
            }
            bundle.putString("type", data.deviceType);
            // The device type is stored under both "type" and "deviceType", so either key is
            // available to the target screen.
            bundle.putString("deviceType", data.deviceType);
            bundle.putString("model", data.deviceModel);
            bundle.putString("bundle_memberUserId", data.memberUserId);
            bundle.putString("deviceId",data.deviceId);
            bundle.putString("categoryType",data.categoryType);
            ActivityJumpUtil.getInstance().switchPanel(context, panelActivity, bundle);
        }
    }
    /**
     * Starts the belong/unbind screen for a result with request code 1, which the calling screen's
     * result handler must match. A null originData does nothing.
     */
    public static final void jumpToBelongUnbindActivity(Context context,DeviceBasicInfo originData ) {
        if (originData != null) {
            Bundle bundle = new Bundle();
            //给Activity传递信息，告诉Activity需要展示是绑定还是解绑
            DeviceBasicInfo data = new DeviceBasicInfo(originData, IcUtils.UNBIND_DEVICE);
            bundle.putParcelable(INTENT_EXTRA_DEVICE_INFO, data);
            ActivityJumpUtil.getInstance().switchPanelForResult(context, "com.taobao.selvodor.activity.DeviceBelongUnbindActivity", bundle, 1);
        }
    }
}
