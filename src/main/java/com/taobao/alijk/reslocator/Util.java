package com.taobao.alijk.reslocator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.alijk.model.UserInfo;
import com.taobao.mobile.dipei.login.LoginUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a page by URL: selvodor://page.selvodor/&lt;page&gt;?k=v… starts the app's screen for that
 * page with the query as string extras; an http(s) URL opens the web page screen. A page whose
 * screen is not in the build is logged and skipped.
 */
public class Util {
    private static final String TAG = "Util";
    private static final String SCHEME = "selvodor";
    private static final String HOST = "page.selvodor";

    /** Page name → screen class name. */
    private static final Map<String, String> PAGES = new HashMap<>();
    /** Page name → query keys the screen reads under another name. */
    private static final Map<String, Map<String, String>> RENAMES = new HashMap<>();

    static {
        PAGES.put("deviceDetail", "com.taobao.alijk.activity.DeviceDetailActivity");
        PAGES.put("diabetesManage", "com.taobao.alijk.activity.DeviceContainerActivity");
        PAGES.put("bsRecord", "com.taobao.alijk.activity.BloodSugarRecordActivity");
        PAGES.put("bpHistory", "com.taobao.selvodor.activity.BloodPressureHistoryListActivity");
        Map<String, String> memberId = new HashMap<>();
        memberId.put("memberUserId", "bundle_memberUserId");
        RENAMES.put("bsRecord", memberId);
        RENAMES.put("bpHistory", memberId);
    }

    public static void openSelvodor(Context context, String url, boolean needLogin) {
        openSelvodor(context, url, needLogin, null);
    }

    /**
     * needLogin: the page is for signed-in users, so sign in first when signed out. extras are
     * added to the screen's intent.
     */
    public static void openSelvodor(Context context, String url, boolean needLogin, Bundle extras) {
        if (context == null || TextUtils.isEmpty(url)) {
            Log.w(TAG, "nothing to open: " + url);
            return;
        }
        if (needLogin && !UserInfo.getInstance().isLogin()) {
            new LoginUtil().reLogin();
            if (!UserInfo.getInstance().isLogin()) {
                Log.w(TAG, "not signed in, not opening " + url);
                return;
            }
        }
        Intent intent = resolve(context, url);
        if (intent == null) {
            return;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no screen for " + url, e);
        }
    }

    /** The intent that opens the URL's page, or null when the app has no screen for it. */
    public static Intent resolve(Context context, String url) {
        Uri uri = Uri.parse(url.startsWith("//") ? "http:" + url : url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            Intent intent = new Intent(context, WebPageActivity.class);
            intent.putExtra(WebPageActivity.EXTRA_URL, uri.toString());
            return intent;
        }
        if (!SCHEME.equals(scheme) || !HOST.equals(uri.getHost()) || uri.getPath() == null) {
            Log.w(TAG, "unknown page URL: " + url);
            return null;
        }
        String page = uri.getPath().replaceFirst("^/", "");
        String className = PAGES.get(page);
        if (className == null) {
            Log.w(TAG, "no screen for page " + page);
            return null;
        }
        try {
            Class.forName(className, false, Util.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "screen not in the build: " + className);
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(context, className);
        Map<String, String> renames = RENAMES.get(page);
        for (String key : uri.getQueryParameterNames()) {
            String name = renames != null && renames.containsKey(key) ? renames.get(key) : key;
            intent.putExtra(name, uri.getQueryParameter(key));
        }
        return intent;
    }
}
