/*
 * Shared constants for the health-device screens: category and device-type codes as strings,
 * status levels for blood sugar, temperature, BMI and blood pressure, link types, bind results,
 * list page types and intent extra keys. Two isValidData overloads treat zero as "no reading".
 */
package com.taobao.alijk.util;

public class LoadIcUtils {

    public final static String CARE_VERSION = "4";

    public final static String CARE_CERSION_KEY = "deviceVersion";

    public final static int BELONG_UNBIND_TITLE_PROVIDER_TYPE = 1;

    public final static int BELONG_UNBIND_BUTTON_PROVIDER_TYPE = 2;

    public final static int BELONG_UNBIND_BLOOD_PRESSURE_TYPE = 3;

    public static final String CATEGORY_TYPE_DIABETES = "100";

    public static final String CATEGORY_TYPE_BLOOD_PRESSURE = "101";

    public static final String CATEGORY_TYPE_THERMOMETER = "102";

    public static final String CATEGORY_TYPE_BODY_FAT = "103";

    /**
     * Marks a missing reading; both isValidData overloads compare against it, so a real
     * measurement of exactly zero also counts as absent.
     */
    public static final float INVALID_VALUE = 0f;

    public static final int DIABETES_LOW = 0;

    public static final int DIABETES_NORMAL = 1;

    public static final int DIADETES_HIGH = 2;

    public static final int TEMP_LOW = 0;

    public static final int TEMP_NORMAL = 1;

    public static final int TEMP_LOW_FEVER = 2;

    public static final int TEMP_HIGH_FEVER = 3;

    /**
     * BMI levels run from -1 (thin) to 3 by rising weight, with 0 as normal.
     */
    public static final int BMI_THIN = -1;

    public static final int BMI_NORMAL = 0;

    public static final int BMI_FAT = 1;

    public static final int BMI_TOO_FAT = 2;

    public static final int BMI_SEVERE_OBESITY = 3;

    /**
     * Set to -2, below every BMI level above, so it cannot be taken for a level.
     */
    public static final int BMI_UNKNOWN = -2;

    public static final int BLOOD_PRESSUE_LOW = 0;

    public static final int BLOOD_PRESSUE_NORMAL = 1;

    public static final int BLOOD_PRESSUE_HIGH = 2;

    public static final int BLOOD_PRESSUE_TITLE = 4;

    public static final int LINK_TYPE_GPRS = 0; // 移动网络

    public static final int LINK_TYPE_BT = 1; // 蓝牙

    public static final int LINK_TYPE_WIFI = 2; // wifi

    /**
     * Set to -1, outside the 0 to 2 range of the single link types.
     */
    public static final int LINK_TYPE_ALL = -1;

    public static final int PRE_PRAGNANT_TEMP_DATA_COUNT = 7;

    public static final int PRE_PRAGNANT_TEMP_POINT_RADIUS = 1;

    public static final int CHILD_TEMP_DATA_COUNT = 360;

    /*设备标题分隔符*/
    public static final int DIVIDER_TITLE = 3;

    public static final String DEVICE_TYPE_TEMP_CHILD = "04";

    public static final String DEVICE_TYPE_TEMP_PREPR = "05";

    // 血糖
    public static final String DEVICE_TYPE_DIABETES = "06";

    /**
     * Differs from INVALID_VALUE, so isValidData does not reject it: isValidData(-1.0f) returns
     * true.
     */
    public static final float INVALID_TEMP = -1.0f;

    public static final String INTENT_EXTRA_DEVICE_INFO = "device_info";

    public static final int UNBIND_DEVICE = 1;

    public static final int BIND_SUCCESS = 1;

    public static final int ALREADY_BOUND = 2;

    public static final int BIND_FAILED = 0;

    /**
     * Only an exact 0f is invalid; NaN compares unequal to 0f, so isValidData(Float.NaN) returns
     * true.
     */
    public static boolean isValidData(float f) {
        if (f != INVALID_VALUE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The int is widened to float before the comparison with 0f, so isValidData(5) is true and
     * isValidData(0) is false.
     */
    public static boolean isValidData(int i) {
        if (i != INVALID_VALUE) {
            return true;
        } else {
            return false;
        }
    }

    // 设备列表页面类型：0：管理， 1：选择
    public static int DEVICE_LIST_PAGE_TYPE_MANAGER = 0;
    public static int DEVICE_LIST_PAGE_TYPE_SELECT = 1;

    // 血糖设备标题
    public final static int DIABETES_DEVICE_TITLE = 0;

    // 体温设备标题
    public final static int TEMP_DEVICE_TITLE = 1;

    // 体重秤设备标题
    public final static int WEIGHT_DEVICE_TITLE = 2;

    // 无设备
    public final static int INVALID_DEVICE_TITLE = -1;

    public static String INTENT_PARAMS_MEMBER_LIST = "bundle_members";

    public static String INTENT_PARAMS_DEVICE_IDS = "device_list";

    public static String INTENT_PARAMS_MODEL = "model";

    public static String INTENT_PARAMS_MAC = "mac";

    public static String INTENT_PARAMS_DEVICE_ID = "deviceId";
}
