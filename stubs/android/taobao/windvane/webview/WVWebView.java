package android.taobao.windvane.webview;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for WindVane's web view (outside framework code): a WebView whose page calls the
 * plugins registered in WVPluginManager as window.&lt;name&gt;.execute(action, params), one plugin
 * object per page, answered through a call-back context of this view; the script it runs in the
 * page (answers and events) is kept in order. Destroying the view destroys its plugins.
 */
public class WVWebView extends WebView implements IWVWebView {
    private final List<String> pageScripts = new CopyOnWriteArrayList<>();
    private final List<WVApiPlugin> plugins = new CopyOnWriteArrayList<>();

    public WVWebView(Context context) {
        super(context);
    }

    public WVWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {
        for (String name : WVPluginManager.names()) {
            final WVApiPlugin plugin = WVPluginManager.createPlugin(name);
            if (plugin == null) {
                continue;
            }
            plugin.initialize(getContext(), this);
            plugins.add(plugin);
            final WVCallBackContext callback = new WVCallBackContext(this);
            addJavascriptInterface(new Object() {
                @JavascriptInterface
                public boolean execute(String action, String params) {
                    return plugin.execute(action, params, callback);
                }
            }, name);
        }
        super.loadUrl(url);
    }

    @Override
    public void destroy() {
        for (WVApiPlugin plugin : plugins) {
            plugin.onDestroy();
        }
        plugins.clear();
        super.destroy();
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        pageScripts.add(script);
        super.evaluateJavascript(script, resultCallback);
    }

    /** The script run in the page so far: answers to its calls and events fired into it. */
    public List<String> pageScripts() {
        return pageScripts;
    }
}
