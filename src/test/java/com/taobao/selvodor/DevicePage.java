package com.taobao.selvodor;

import android.webkit.WebView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Acts as the device page stand-in (stubs/backend/static/device.html) where a web view runs no
 * script: calls the app's plugins through the web view's plugin call path as the page's script
 * does when it loads, when the device gets ready and when the device measures.
 */
public class DevicePage {
    private final WebView view;

    public DevicePage(WebView view) {
        this.view = view;
    }

    public String url() {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The script the app ran in the page last (an event it fired into it, or a call's answer). */
    public String lastScript() {
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    public void loaded() throws Exception {
        call("SelvodorBLEDeviceBridge", "notifyWebLoaded", "{}");
    }

    public void state(String state) throws Exception {
        call("SelvodorBLEDeviceBridge", "notifyDeviceState", "{\"state\":\"" + state + "\"}");
    }

    /** The device measured: parts as name, value, name, value… ("value" for a one-number reading). */
    public void reading(String... parts) throws Exception {
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < parts.length; i += 2) {
            list.append(i == 0 ? "" : ",").append("{\"trd\":\"").append("value".equals(parts[i]) ? "" : parts[i])
                    .append("\",\"value\":\"").append(parts[i + 1]).append("\",\"valid\":1,\"stable\":1,\"when\":\"")
                    .append(when).append("\"}");
        }
        call("SelvodorBLEDeviceBridge", "notifyDataReceived",
                "{\"data\":[" + list + "],\"removeDup\":1,\"isGrouped\":true,\"timeOut\":0,\"cacheCount\":1}");
    }

    private void call(String plugin, String action, String params) throws Exception {
        Object js = shadowOf(view).getJavascriptInterface(plugin);
        Method execute = js.getClass().getMethod("execute", String.class, String.class);
        execute.setAccessible(true);
        execute.invoke(js, action, params);
    }
}
