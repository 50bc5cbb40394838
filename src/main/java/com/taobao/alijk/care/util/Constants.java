/*
 * Constant groups for the care module: a storage key, integer codes for device source and link
 * type, string codes for device category, device type and device status, key names for passed
 * parameters, and URL path fragments. The values match the same-named groups in LoadConstants,
 * which adds more groups and values, so the two sets of codes stay interchangeable.
 */
package com.taobao.alijk.care.util;

public class Constants { 
	
	public static class Storage {
		/**
		 * Both Storage classes use the same key, so they name the same stored entry.
		 */
		public static final String LAST_USED_DEVICE = "ALJK_CARE_LAST_USED_DEVICE"; 
	}
	
	/**
	 * 设备来源类型
	 */
	public static class DeviceSource {
		
		/**
		 * UNKNOWN uses -1, outside the 0 and 1 of the known sources, so it cannot be mistaken for
		 * either.
		 */
		public static final int ALXZ = 0;
		public static final int ALJK = 1;
		public static final int UNKNOWN = -1;
		
		
	}
	
	/**
	 * 连接类型
	 */
	public static class LinkType {
		/**
		 * ALL uses -1, outside the concrete link codes, so it cannot collide with GPRS or BLE.
		 */
		public static final int GPRS = 0;
		public static final int BLE = 1;
		public static final int ALL = -1;
	}
	
	/**
	 * 设备category type
	 */
	public static class CategoryType {
		/**
		 * Category codes are strings, so compare them with equals rather than ==.
		 */
		public static final String BLOOD_PRESSURE = "101";
		public static final String DIABETES = "100";
		public static final String THERMOMETER = "102";
		public static final String BODY_FAT = "103";
	}
    
    public static class Parameter {
    	
    	/**
    	 * Key names for passed extras; the reading side must use the same constant to find each
    	 * value.
    	 */
    	public static final String EXTRA_DEVICE_ID = "deviceId";
    	public static final String EXTRA_DEVICE_NAME = "deviceName";
    	public static final String EXTRA_DEVICE_LINK_TYPE = "linkType";
    	public static final String EXTRA_DEVICE_CATEGORY_TYPE = "categoryType";
    	public static final String EXTRA_DEVICE_CATEGORY_NAME = "categoryName";
    	public static final String EXTRA_DEVICE_MODEL = "deviceModel";
    	
    	public static final String EXTRA_MODEL = "model";
    	public static final String EXTRA_TYPE = "type";
    	public static final String EXTRA_MAC= "mac";
    	public static final String EXTRA_NAME = "name";
    	
		/**
		 * These keys carry a "bundle_" prefix, unlike the plain keys above.
		 */
		public static final String EXTRY_MEMBER = "bundle_member";
		public static final String EXTRY_MEASURE_DATA = "bundle_measure_data";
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
    	
    	
    	
    	
    	// Common Type
    	public static final String TYPE_STATUS_BT_DISABLE = "1";
    	/**
    	 * Status codes are one-digit strings, separate from the two-digit type codes above; "4"
    	 * and "04" are different strings.
    	 */
    	public static final String TYPE_STATUS_CONNECT_FAIL = "2";
    	public static final String TYPE_STATUS_DEVICE_CLOSED = "3";
    	public static final String TYPE_STATUS_DEVICE_OPEN = "4";
    	
    }
    
    /**
     * Each fragment ends with '?', the character that begins a URL query string.
     */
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
    	 * Same string as ENTRY_BODY_WEIGHT, so body fat and body weight both lead to the same
    	 * entry.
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
    
    	/**
    	 * Trend fragments end with '?' like the entry fragments above.
    	 */
    	public static final String TREND_BLOOD_PRESSURE = "bloodpressuretrend?";
    
    	public static final String TREND_BODY_FAT = "weighttrend?";
    }
}
