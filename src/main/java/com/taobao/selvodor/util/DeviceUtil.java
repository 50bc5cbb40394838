/*
 * Helpers for device screens: building care-plan page URLs from a host chosen by the app
 * environment, sizing a ListView to its full content height, reading the status bar height and
 * checking whether the active network is Wi-Fi. getUrl and getChartUrl both start from getHost and
 * then append a page path and query parameters. The class also holds device type codes and bundle
 * key names used by other device classes.
 */
package com.taobao.selvodor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.fd.intelligent.care.R;

import java.lang.reflect.Field;

public class DeviceUtil {
	public static final String DEVICE_TYPE_CHILD_THERMOMETER = "04";
	public static final String DEVICE_TYPE_PREGNANCY_THERMOMETER = "05";
	public static final String DEVICE_TYPE_BLOOD_SUGAR = "06";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_MEMBER_ID = "memberUserId";
	public static final String EXTRA_MODEL= "model";
	public static final String EXTRA_NAME= "name";
	public static final String EXTRA_MAC = "mac";
	public static final String DEVICE_TYPE_TAG = "tag_ali_health";
	public static final String EXTRA_DEVICE_IMAGE = "deviceImage";
	public static final String EXTRA_DEVICE_NAME = "deviceName";
	public static final String EXTRA_DEVICE_TYPE = "deviceType";
	public static final String EXTRA_DEVICE_ID = "deviceId";
	public static final String EXTRA_DEVICE_MODEL = "deviceModel";
	public static final String EXTRA_DEVICE_DATA = "deviceData";
	public static final String EXTRA_DEVICE_CATEGORY_TYPE = "categoryType";
	public static final String EXTRA_DEVICE_CATEGORY_NAME = "categoryName";
    public static final String EXTRA_DEVICE_WIFI_RESET = "wifiReset";

    public static final String EXTRA_SSID_NAME = "SSID_NAME";
    public static final String EXTRA_SSID_PASSWORD = "SSID_PASSWORD";

	/**
	 * Builds host + page + "deviceId=..&model=..&mac=..&memberUserId=..", with the values appended
	 * as given, so a null argument becomes the text "null". Type "06" gives host +
	 * "bloodsugar?deviceId=...". Types "08" and "09" both map to the weight page. Any other type
	 * adds no page and no "?".
	 */
	public static String getUrl(Context context, String deviceId, String model, String mac, String type, String memberId){
		StringBuilder builder = new StringBuilder();
		builder.append(getHost(context));
		if(DEVICE_TYPE_BLOOD_SUGAR.equalsIgnoreCase(type)){
			builder.append("bloodsugar?");
		}else if(DEVICE_TYPE_CHILD_THERMOMETER.equalsIgnoreCase(type)){
			builder.append("child?");
		}else if(DEVICE_TYPE_PREGNANCY_THERMOMETER.equalsIgnoreCase(type)){
			builder.append("pregnant?");
		}else if("07".equalsIgnoreCase(type)){
			builder.append("bloodpressure?");
		}else if("08".equalsIgnoreCase(type)){
			builder.append("weight?");
		}else if("09".equalsIgnoreCase(type)){
			builder.append("weight?");
		}
		builder.append(EXTRA_DEVICE_ID).append("=").append(deviceId);
		builder.append("&").append(EXTRA_MODEL).append("=").append(model);
		builder.append("&").append(EXTRA_MAC).append("=").append(mac);
		builder.append("&").append(EXTRA_MEMBER_ID).append("=").append(memberId);
		return builder.toString();
	}
	
    /**
     * Returns the height the list needs to show every row without scrolling. Each row view is
     * created fresh with no recycled view and measured with no size limit, then one divider is
     * added between each pair of rows. For 3 rows of 100px and a 2px divider this gives 300 + 2*2
     * = 304; an adapter with no rows gives 0.
     */
    public static  int getTotalHeightOfListView(ListView listView) {  
        ListAdapter mAdapter = listView.getAdapter();   
        if (mAdapter == null) {  
            return 0;  
        }  
        int totalHeight = 0;  
        for (int i = 0; i < mAdapter.getCount(); i++) {  
            View mView = mAdapter.getView(i, null, listView);  
            mView.measure(  
                    View.MeasureSpec.makeMeasureSpec(0,   
                            View.MeasureSpec.UNSPECIFIED),   
                    View.MeasureSpec.makeMeasureSpec(0,   
                            View.MeasureSpec.UNSPECIFIED));  
            totalHeight += mView.getMeasuredHeight();  
        }  
        totalHeight += listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1);
        return totalHeight; 
}
    
    /**
     * Looks up the platform's internal status_bar_height dimension id by reflection and resolves
     * it to pixels. If any step throws, the fixed fallback 75 is returned, so -1 is never the
     * result.
     */
    public static int getStatusBarHeight() {
    	int statusBarHeight = -1;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = GlobalConfig.getApplication().getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
			statusBarHeight = 75;
		}
		return statusBarHeight;
	}

	/**
	 * True only when there is an active network and its type is Wi-Fi. With no active network the
	 * result is false.
	 */
	public static boolean isWifi(Context mContext) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) mContext
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
	    if (activeNetInfo != null  
	            && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
	        return true;  
	    }  
	    return false;  
	}
	
	/**
	 * Picks the base URL string resource for the daily, preview or online environment. Any other
	 * environment value falls back to the online URL.
	 */
	public static String getHost(Context context) {
		if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.DAILY) {
			return context.getString(R.string.selvodor_care_plan_daily_url);
		}else if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.PREVIEW) {
			return context.getString(R.string.selvodor_care_plan_preview_url);
		}else if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.ONLINE) {
			return context.getString(R.string.selvodor_care_plan_online_url);
		}else {
			return context.getString(R.string.selvodor_care_plan_online_url);
		}
	}
    
	/**
	 * Builds host + trend page + "memberUserId=...". Category "101" gives the blood pressure trend
	 * page and "103" the weight trend page. Any other category adds no page and no "?".
	 */
	public static String getChartUrl(Context mContext, String categoryType, String memberUserId) {
		StringBuffer builder = new StringBuffer();
		builder.append(DeviceUtil.getHost(mContext));
		if("101".equals(categoryType)){//血压
			builder.append("bloodpressuretrend?");
		}else if("103".equals(categoryType)){
			builder.append("weighttrend?");
		}
		builder.append(EXTRA_MEMBER_ID).append("=").append(memberUserId);
		return builder.toString();
	}
}
