package com.taobao.alijk.activity;

import android.app.Application;
import android.content.Intent;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.out.TempData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the thermometer panels: opens a panel from the home page's thermometer row,
 * as the app does, and acts as the panel's H5 device page, whose script calls the plugins the
 * panel adds to its web view as window.&lt;name&gt;.execute(action, params).
 */
public class ThermometerPanel {

    /** The intent the home page's row of the thermometer of this device type ("04", "05") starts. */
    public static Intent intentFromHome(String deviceType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntelligentCareMainActivity home = Robolectric.buildActivity(IntelligentCareMainActivity.class, launch).setup().get();
        ListView list = (ListView) ((TMPullToRefreshListView) home.findViewById(R.id.selvodor_intelligent_care_listview)).getRefreshableView();
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TempData && deviceType.equals(((TempData) item).deviceType)) {
                adapter.getView(i, null, list).findViewById(R.id.device_data).performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no thermometer row of type " + deviceType);
    }

    /** The panel opened from the home page, once the backend's answers are shown. */
    public static ActivityController<ThemometerBoardActivity> open(String deviceType) throws Exception {
        return open(intentFromHome(deviceType));
    }

    public static ActivityController<ThemometerBoardActivity> open(Intent intent) throws Exception {
        ActivityController<ThemometerBoardActivity> controller = Robolectric.buildActivity(ThemometerBoardActivity.class, intent).setup();
        Await.until(() -> true);
        return controller;
    }

    public static WVUCWebView webView(ThemometerBoardActivity board) {
        return (WVUCWebView) board.findViewById(R.id.aljk_care_container_webview);
    }

    /** The page's script calls window.&lt;plugin&gt;.execute(action, params). */
    public static boolean call(ThemometerBoardActivity board, String plugin, String action, String params) throws Exception {
        Object bridge = shadowOf(webView(board)).getJavascriptInterface(plugin);
        Method execute = bridge.getClass().getMethod("execute", String.class, String.class);
        execute.setAccessible(true);
        // A web view calls the page's objects on its own bridge thread.
        FutureTask<Object> script = new FutureTask<>(() -> execute.invoke(bridge, action, params));
        new Thread(script, "JavaBridge").start();
        Await.until(script::isDone);
        return (Boolean) script.get();
    }

    /** The page has loaded and reports it to the device bridge. */
    public static void pageLoaded(ThemometerBoardActivity board) throws Exception {
        call(board, "SelvodorBLEDeviceBridge", "notifyWebLoaded", "{}");
    }

    /** The page reports the thermometer's connection state (a DeviceState name). */
    public static void deviceState(ThemometerBoardActivity board, String state) throws Exception {
        call(board, "SelvodorBLEDeviceBridge", "notifyDeviceState", "{\"state\":\"" + state + "\"}");
    }

    /** The page hands on a temperature the thermometer measured, valid and stable. */
    public static void reading(ThemometerBoardActivity board, String value, String when) throws Exception {
        call(board, "SelvodorBLEDeviceBridge", "notifyDataReceived", "{\"data\":[{\"trd\":\"data\",\"value\":\"" + value
                + "\",\"valid\":1,\"stable\":1,\"when\":\"" + when + "\"}],\"removeDup\":1,\"cacheCount\":1,\"timeOut\":3}");
    }

    /** The shown view with this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(ThemometerBoardActivity board, int id) {
        return ((TextView) board.findViewById(id)).getText().toString();
    }
}
