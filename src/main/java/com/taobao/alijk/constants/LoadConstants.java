/*
 * Integer and string codes for the device features: device source, link type, bind type,
 * connection progress, handler actions, Bluetooth state, bridge command names, error codes,
 * category and device type codes, parameter keys, URL fragments and a storage key. Most groups
 * have the same values as the care module's Constants, with WIFI, TYPE_DIABETES_PLUS and more
 * parameter keys added. The values are plain literals, so code on both sides must share these
 * constants to agree.
 */
package com.taobao.alijk.constants;

public class LoadConstants {

    /**
     * 设备来源类型
     */
    public static class DeviceSource {

        public static final int ALXZ = 0;
        public static final int ALJK = 1;
        public static final int UNKNOWN = -1;


    }

    /**
     * 连接类型
     */
    public static class LinkType {
        public static final int GPRS = 0;
        public static final int BLE = 1;
        /**
         * WIFI adds 2 after GPRS and BLE; ALL stays at -1, outside every concrete link code.
         */
        public static final int WIFI = 2;
        public static final int ALL = -1;
    }

    /**
     * Tells whether a device is bound by MAC address (0) or by SN (1).
     */
    public static class BindType {
        public static final int BIND_MAC = 0;
        public static final int BIND_SN = 1;
    }

    /**
     * Two progress stages, 0 then 1, kept distinct so a receiver can tell which stage is being
     * reported.
     */
    public static class DiabetesPlusProgress {
        public static final int DIABETES_CONNECTING = 0;
        public static final int DIABETES_DATA_IMPORTING = 1;
    }

    /**
     * Four distinct action codes, 0 to 3, so a single switch can tell the actions apart.
     */
    public static class DiabetesPlusHandler {
        public static final int UPDATE_STATE = 0;
        public static final int SHOW_DIALOG = 1;
        public static final int PROXY_BIND_DEVICE = 2;
        public static final int DEVICE_UPLOAD = 3;
    }


    /**
     * Besides open and closed, Bluetooth can be unsupported (2) or fail to open (3), so code that
     * checks this state has four cases to handle.
     */
    public static class BlueState {
        public static final int CLOSE = 0;
        public static final int OPEN = 1;
        public static final int NONSUPPORT = 2;
        public static final int OPEN_FAIL = 3;
    }

    public static class JSBridgeCmd {
        /**
         * Each value is an exact string name with a shared SelvodorDeviceSdkBridge_ prefix. A rename
         * changes the identifier itself.
         */
        public static final String BLUE_TOOTH_STATE_CHANGED = "SelvodorDeviceSdkBridge_BTStateChanged";
        /**
         * Like the constant above, each string is matched exactly, so the name must not change.
         */
        public static final String SCAN_DEVICE_RESULT = "SelvodorDeviceSdkBridge_ScanResult";
        public static final String PAIRING_DEVICE_RESULT = "SelvodorDeviceSdkBridge_PairingResult";
        public static final String SCAN_DIABETES_PLUS_PROGRESS = "SelvodorDeviceSdkBridge_Scan_Diabetes_Plus_Progress";
    }

    public static class ErrorCode {
        /**
         * BIND_EXIST is 1000 (four digits), while the other two codes are five digits: 10001 and
         * 10002.
         */
        public static final int BIND_EXIST = 1000;
        public static final int BIND_ERROR = 10001;
        public static final int PAIRING_ERROR = 10002;
    }

    /**
     * 设备category type
     */
    public static class CategoryType {
        /**
         * String codes, same values as Constants.CategoryType; compare them with equals.
         */
        public static final String BLOOD_PRESSURE = "101";
        public static final String DIABETES = "100";
        public static final String THERMOMETER = "102";
        public static final String BODY_FAT = "103";
    }

    public static class Parameter {

        public static final String EXTRA_DEVICE_ID = "deviceId";
        public static final String EXTRA_DEVICE_NAME = "deviceName";
        public static final String EXTRA_DEVICE_LINK_TYPE = "linkType";
        public static final String EXTRA_DEVICE_CATEGORY_TYPE = "categoryType";
        public static final String EXTRA_DEVICE_CATEGORY_NAME = "categoryName";
        public static final String EXTRA_DEVICE_MODEL = "deviceModel";

        /**
         * Beyond the shared keys, these carry the device type, the page URLs for select, manage
         * and bind, a height value under the one-letter key "h", and the member user id.
         */
        public static final String EXTRA_DEVICE_TYPE = "deviceType";
        public static final String EXTRA_DEVICE_SELECT_URL = "selectUrl";
        public static final String EXTRA_DEVICE_MANAGER_URL = "manageUrl";
        public static final String EXTRA_DEVICE_BIND_URL = "bindUrl";
        public static final String EXTRA_H5_HEIGHT = "h";
        public static final String EXTRA_URL = "url";
        public static final String EXTRA_MEMBER_ID = "memberUserId";
        public static final String EXTRA_MODEL = "model";
        public static final String EXTRA_TYPE = "type";
        public static final String EXTRA_MAC = "mac";
        public static final String EXTRA_NAME = "name";

        public static final String EXTRY_MEMBER = "bundle_member";
    }

    public static class Device {

        /**
         * 耳温枪（儿童）
         */
        public static final String TYPE_THERMOMETER_CHILD = "04";
        /**
         * 耳温枪（孕妇）
         */
        public static final String TYPE_THERMOMETER_PREGNANT = "05";
        /**
         * 血糖仪
         */
        public static final String TYPE_DIABETES = "06";
        /**
         * 血压仪
         */
        public static final String TYPE_BLOOD_PRESSURE = "07";
        /**
         * 体脂称
         */
        public static final String TYPE_BODY_FAT = "08";
        /**
         * 体重秤
         */
        public static final String TYPE_BODY_WEIGHT = "09";
        /**
         * 血糖仪Plus
         */
        public static final String TYPE_DIABETES_PLUS = "03";


        /**
         * One-digit status strings, separate from the two-digit type codes above.
         */
        public static final String TYPE_STATUS_BT_DISABLE = "1";
        public static final String TYPE_STATUS_CONNECT_FAIL = "2";
        public static final String TYPE_STATUS_DEVICE_CLOSED = "3";
        public static final String TYPE_STATUS_DEVICE_OPEN = "4";

    }

    public static class URL {
        /**
         * 血糖仪数据录入
         */
        public static final String ENTRY_URL_DIABETES = "bloodsugar?";

        public static final String ENTRY_BLOOD_PRESSURE = "bloodpressure?";

        /**
         * 人体称(体重和体质)
         */
        public static final String ENTRY_BODY_WEIGHT = "weight?";

        /**
         * Same string as ENTRY_BODY_WEIGHT, so both kinds lead to the same entry.
         */
        public static final String ENTRY_BODY_FAT = "weight?";

        /**
         * 耳温枪（儿童）
         */

        public static final String ENTRY_THERMOMETER_CHILD = "child?";

        /**
         * 耳温枪（孕妇）
         */
        public static final String ENTRY_THERMOMETER_PREGNANT = "pregnant?";

        public static final String TREND_BLOOD_PRESSURE = "bloodpressuretrend?";

        public static final String TREND_BODY_FAT = "weighttrend?";
    }

    public static class Storage {
        /**
         * Same key as Constants.Storage.LAST_USED_DEVICE, so both name one stored entry.
         */
        public static final String LAST_USED_DEVICE = "ALJK_CARE_LAST_USED_DEVICE";
    }
}
