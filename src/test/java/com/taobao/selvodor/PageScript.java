package com.taobao.selvodor;

import android.webkit.WebView;

import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The script of the page a web view loaded, run as the web view would run it where Robolectric
 * runs none: fetched from its URL, with the view's plugins as window.&lt;name&gt; and the script
 * the app runs into the page (answers, events) run in it in order.
 */
public class PageScript {
    private final List<String> fromApp;
    private final Context js;
    private final Scriptable window;
    private int run;

    /** A plugin of the page as its script calls it. */
    public static class Plugin {
        private final Object target;

        Plugin(Object target) {
            this.target = target;
        }

        public boolean execute(String action, String params) throws Exception {
            Method execute = target.getClass().getMethod("execute", String.class, String.class);
            execute.setAccessible(true);
            return (Boolean) execute.invoke(target, action, params);
        }
    }

    public PageScript(WebView view, List<String> fromApp) throws Exception {
        this.fromApp = fromApp;
        String url = shadowOf(view).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        js = Context.enter();
        window = js.initStandardObjects();
        ScriptableObject.putProperty(window, "window", window);
        Map<String, Object> plugins = ReflectionHelpers.getField(shadowOf(view), "javascriptInterfaces");
        for (Map.Entry<String, Object> plugin : plugins.entrySet()) {
            ScriptableObject.putProperty(window, plugin.getKey(), Context.javaToJS(new Plugin(plugin.getValue()), window));
        }
        URI uri = URI.create(url);
        js.evaluateString(window, "var location = {pathname: " + JSONObject.quote(uri.getPath()) + ", search: "
                + JSONObject.quote(uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + "};"
                + "function atob(s) { return String(new java.lang.String(java.util.Base64.getDecoder().decode(s), 'ISO-8859-1')); }",
                "page", 1, null);
        js.evaluateString(window, html.substring(html.indexOf("<script>") + 8, html.lastIndexOf("</script>")), url, 1, null);
    }

    /** Runs in the page the script the app has run into it since the last call. */
    public void run() {
        while (run < fromApp.size()) {
            js.evaluateString(window, fromApp.get(run++), "app", 1, null);
        }
    }

    /** Runs the main looper and the app's script into the page until the condition holds. */
    public void until(Callable<Boolean> condition) throws Exception {
        Await.until(() -> {
            run();
            return condition.call();
        });
    }
}
