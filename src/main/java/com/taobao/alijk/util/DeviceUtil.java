/*
 * Static helpers for the care-device screens: they build web page addresses from an
 * environment-specific host plus device query parameters, open those pages, measure views, read
 * network state, map category codes to labels, post device-list changes on EventBus and keep the
 * last-used device in SharedPreferences. getUrl and getChartUrl both start from getHost, so the
 * environment set in GlobalConfig decides the host of every address they return. goToMainBoard
 * takes an address that is already built, appends the device fields as query parameters and passes
 * the result to Util.openSelvodor. The class keeps no state of its own; getLastUseDevice and
 * setLastUseDevice share one private preferences file.
 */
package com.taobao.alijk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.selvodor.event.BaseDataChangeEvent;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.smart.care.sdk.R;
import com.taobao.diandian.util.TaoLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Set;

public class DeviceUtil {
    /**
     * Device type codes; getUrl compares deviceType against the same "04" and "05" values written
     * as literals rather than through these constants.
     */
    public static final String DEVICE_TYPE_BLOOD_SUGAR = "06";
    public static final String DEVICE_TYPE_CHILD_THERMOMETER = "04";
    public static final String DEVICE_TYPE_PREGNANCY_THERMOMETER = "05";

    /**
     * Keys for device fields passed between screens; EXTRA_DEVICE_ID and EXTRA_MEMBER_ID are also
     * used as query parameter names in the generated addresses.
     */
    public static final String EXTRA_DEVICE_TYPE = "deviceType";
    public static final String EXTRA_DEVICE_NAME = "deviceName";
    public static final String EXTRA_DEVICE_MODEL = "deviceModel";
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_DEVICE_IMAGE = "deviceImage";
    public static final String EXTRA_DEVICE_CATEGORY_TYPE = "categoryType";
    public static final String EXTRA_DEVICE_CATEGORY_NAME = "categoryName";
    public static final String EXTRA_DEVICE_SUPPLY = "deviceSupply";
    public static final String EXTRA_DEVICE_DATA = "deviceData";
    public static final String EXTRA_DEVICE_WIFI_RESET = "wifiReset";
    public static final String EXTRA_MEMBER_ID = "memberUserId";

    /**
     * Short keys that goToMainBoard and getUrl use as query parameter names.
     */
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_MAC = "mac";
    public static final String EXTRA_MODEL = "model";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SSID_NAME = "SSID_NAME";
    public static final String EXTRA_SSID_PASSWORD = "SSID_PASSWORD";
    public static final String DEVICE_TYPE_TAG = "tag_ali_health";


    private static final String TAG = "DeviceUtil";
    /**
     * Builds a device page address as host + page segment + query, where categpryType picks the
     * page and deviceType narrows it for thermometers and scales; for example, category "102" with
     * type "05" gives host + "pregnant?deviceId=…&model=…&mac=…&memberUserId=…".
     */
    public static String getUrl(Context context, String deviceId, String model, String mac,
                                String deviceType, String categpryType, String memberUserId) {
        StringBuilder urlBulider = new StringBuilder();
        urlBulider.append(getHost(context));

        // Each matching branch appends its page name together with the "?" that opens the query;
        // when no branch matches, neither is appended and "deviceId=" follows the host directly.
        if ("100".equalsIgnoreCase(categpryType)) {
            urlBulider.append("bloodsugar?");
        } else if ("102".equalsIgnoreCase(categpryType)) {
            if ("04".equalsIgnoreCase(deviceType)) {
                urlBulider.append("child?");
            } else if ("05".equalsIgnoreCase(deviceType)) {
                urlBulider.append("pregnant?");
            }
        } else if ("101".equalsIgnoreCase(categpryType)) {
            urlBulider.append("bloodpressure?");
        } else if ("103".equalsIgnoreCase(categpryType)) {
            // Both scale types "08" and "09" lead to the same weight page.
            if ("08".equalsIgnoreCase(deviceType)) {
                urlBulider.append("weight?");
            } else if ("09".equalsIgnoreCase(deviceType)) {
                urlBulider.append("weight?");
            }
        }
        // Values are concatenated as given, with no URL encoding, so a null argument becomes the
        // text "null".
        urlBulider.append(EXTRA_DEVICE_ID).append("=").append(deviceId);
        urlBulider.append("&").append(EXTRA_MODEL).append("=").append(model);
        urlBulider.append("&").append(EXTRA_MAC).append("=").append(mac);
        urlBulider.append("&").append(EXTRA_MEMBER_ID).append("=").append(memberUserId);
        return urlBulider.toString();
    }



    /**
     * Returns the height the list would need to show every row without scrolling, for example when
     * a ListView is placed inside a scrolling parent; a null adapter gives 0.
     */
    public static int getTotalHeightOfListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A fresh row view is created for each position (no recycled view is passed), and each
            // is measured with UNSPECIFIED specs so it reports its natural height, whatever the
            // parent's constraints.
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
        }

        // Dividers sit only between rows, so there is one fewer than the row count; for example, 3
        // rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. Math.max keeps an empty
        // adapter from multiplying by -1.
        totalHeight += listView.getDividerHeight() * Math.max(mAdapter.getCount() - 1, 0);
        return totalHeight;
    }

    /**
     * Reads the system status bar height through reflection on the platform's internal dimension
     * resources and converts the resource id to pixels with the application's resources.
     */
    public static int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        // sbar starts at 75 and is returned unchanged if any reflective step or the resource
        // lookup throws.
        int x = 0, sbar = 75;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = GlobalConfig.getApplication().getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return sbar;
    }

    /**
     * 检测当前网络是否为Wifi
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is connected, and that case counts as
        // not Wi-Fi.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the base address string resource from GlobalConfig.APP_ENVIRONMENT; the returned
     * host is the prefix that getUrl and getChartUrl extend with a page name.
     */
    public static String getHost(Context context) {
        String host = "";

        if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.DAILY) {
            host = context.getString(R.string.selvodor_care_plan_daily_url);
        } else if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.PREVIEW) {
            host = context.getString(R.string.selvodor_care_plan_preview_url);
        } else if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.ONLINE) {
            host = context.getString(R.string.selvodor_care_plan_online_url);
        } else {
            host = context.getString(R.string.selvodor_care_plan_online_url);
        }

        return host;
    }

    /**
     * Builds a trend chart address: category "101" leads to the blood pressure trend page and
     * "103" to the weight trend page. Any other category adds no page and no "?", so
     * "memberUserId=" directly follows the host.
     */
    public static String getChartUrl(Context context, String categoryType, String memberUserId) {
        StringBuffer urlBulider = new StringBuffer();
        urlBulider.append(getHost(context));
        if ("101".equals(categoryType)) {
            urlBulider.append("bloodpressuretrend?");
        } else if ("103".equals(categoryType)) {
            urlBulider.append("weighttrend?");
        }
        urlBulider.append(DeviceUtil.EXTRA_MEMBER_ID).append("=").append(memberUserId);
        return urlBulider.toString();
    }

    /**
     * Appends the device fields to url as encoded query parameters and opens the result; an empty
     * or null url makes the call do nothing.
     */
    public static void goToMainBoard(Context context, String url, String model, String macAddress, String deviceName,
                    String deviceType, String categoryType, String deviceId) {
        if (!TextUtils.isEmpty(url)) {
            Bundle mParams = new Bundle();
            mParams.putString(EXTRA_MODEL, model);
            mParams.putString(EXTRA_MAC, macAddress);
            mParams.putString(EXTRA_NAME, deviceName);
            mParams.putString(EXTRA_TYPE, deviceType);
            mParams.putString(EXTRA_DEVICE_ID, deviceId);
            mParams.putString(EXTRA_DEVICE_CATEGORY_TYPE, categoryType);
            // Parameters are appended in the bundle's key iteration order, which is not guaranteed
            // to be the order of the put calls above.
            Set<String> keys = mParams.keySet();
            int i = 0;
            String thisUrl = url;
            // The "?" is chosen once, from the url as given: if url already has a query, every
            // parameter is joined with "&"; otherwise only the first gets "?".
            boolean isThisUrlHasParame = thisUrl.contains("?");
            for(String key : keys) {
                String value = (String)mParams.get(key);
                // A null field becomes an empty value such as "mac=", and other values are
                // percent-encoded so that characters like "&" or spaces cannot break the query.
                value = value == null ? "" : Uri.encode(value);
                if (i == 0 && !isThisUrlHasParame) {
                    thisUrl = thisUrl+ "?" + key + "=" + value;
                } else {
                    thisUrl = thisUrl+ "&" + key + "=" + value;
                }
                i++;
            }
            TaoLog.Logi(TAG, "thisUrl=" +thisUrl);
            Util.openSelvodor(context, thisUrl, false);
        }

    }
    /**
     * Posts a BaseDataChangeEvent carrying the Bluetooth and other device lists to EventBus
     * subscribers; a null outData still posts an event, with both lists null, so subscribers
     * should handle nulls.
     */
    public static void notifyBaseDataChange(MemberDeviceBasePageOutData outData) {
        if (null != outData) {
            EventBus.getDefault().post(new BaseDataChangeEvent(outData.blueToothDeviceList, outData.otherDeviceList));
        } else {
            EventBus.getDefault().post(new BaseDataChangeEvent(null, null));
        }
    }

    /**
     * Maps a category code ("100" to "103") to its localized display name; any other code,
     * including null, returns the literal "unknown", which is not localized.
     */
    public static String getCategoryName(Context context, String categoryType) {
        String categoryName = "unknown";
        if ("100".equals(categoryType)) {
            categoryName =  context.getResources().getString(R.string.selvodor_divice_category_name_diabetes);
        } else if ("101".equals(categoryType)) {
            categoryName =  context.getResources().getString(R.string.selvodor_divice_category_name_blood_pressure);
        } else if ("102".equals(categoryType)) {
            categoryName =  context.getResources().getString(R.string.selvodor_divice_category_name_thermometer);
        } else if ("103".equals(categoryType)) {
            categoryName =  context.getResources().getString(R.string.selvodor_divice_category_name_body_fat);
        }
        return categoryName;
    }

    /**
     * Reads the value stored under key in the private last-used-device preferences file; a key
     * that was never set returns an empty string.
     */
    public static String getLastUseDevice(String key) {
        SharedPreferences storage = GlobalConfig.getApplication().getApplicationContext()
                .getSharedPreferences("ALJK_CARE_LAST_USED_DEVICE", Context.MODE_PRIVATE);
        String value = storage.getString(key, "");
        TaoLog.Logv(TAG, "getLastUseDevice: " + value);
        return value;
    }

    public static void setLastUseDevice(String key, String value) {
        SharedPreferences storage = GlobalConfig.getApplication().getApplicationContext()
                .getSharedPreferences("ALJK_CARE_LAST_USED_DEVICE", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getLastUseDevice call made right after it already sees the new value.
        storage.edit().putString(key, value).apply();
        TaoLog.Logv(TAG, "setLastUseDevice: " + value);
    }

}
