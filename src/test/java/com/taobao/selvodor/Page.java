package com.taobao.selvodor;

import android.taobao.windvane.webview.WVWebView;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * An H5 page in a WindVane web view, as its script would act: it calls a plugin as
 * window.&lt;name&gt;.execute(action, params) and reads the events and answers run into it.
 */
public class Page {
    private static final String EVENT = "window.WindVane&&WindVane.fireEvent(";
    private static final String SUCCESS = "window.WindVane&&WindVane.onSuccess(";

    private final WVWebView view;

    public Page(WVWebView view) {
        this.view = view;
    }

    public boolean call(String plugin, String action, String params) throws Exception {
        Object js = shadowOf(view).getJavascriptInterface(plugin);
        if (js == null) {
            throw new AssertionError("no plugin " + plugin + " in the page");
        }
        Method execute = js.getClass().getMethod("execute", String.class, String.class);
        execute.setAccessible(true);
        return (Boolean) execute.invoke(js, action, params);
    }

    /** The data of each event of that name fired into the page, in order. */
    public List<String> events(String name) throws JSONException {
        List<String> data = new ArrayList<>();
        for (String script : view.pageScripts()) {
            if (script.startsWith(EVENT)) {
                JSONArray args = new JSONArray("[" + script.substring(EVENT.length(), script.length() - 1) + "]");
                if (name.equals(args.getString(0))) {
                    data.add(args.getString(1));
                }
            }
        }
        return data;
    }

    /** The answers the page's calls got, in order. */
    public List<String> answers() throws JSONException {
        List<String> data = new ArrayList<>();
        for (String script : view.pageScripts()) {
            if (script.startsWith(SUCCESS)) {
                data.add(new JSONArray("[" + script.substring(SUCCESS.length(), script.length() - 1) + "]").getString(0));
            }
        }
        return data;
    }
}
