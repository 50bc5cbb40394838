package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Stand-in for WindVane's UC-kernel web view (outside framework code): a WebView whose page calls
 * an added plugin as window.&lt;name&gt;.execute(action, params), answered through a call-back
 * context of this view, and gets events fired into its WindVane event handler.
 */
public class WVUCWebView extends WebView implements IWVWebView {

    public WVUCWebView(Context context) {
        super(context);
    }

    public WVUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJsObject(String name, final WVApiPlugin plugin) {
        final WVCallBackContext callback = new WVCallBackContext(this);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public boolean execute(String action, String params) {
                return plugin.execute(action, params, callback);
            }
        }, name);
    }

    public void fireEvent(String event, String data) {
        WVCallBackContext.fireEvent(this, event, data);
    }
}
