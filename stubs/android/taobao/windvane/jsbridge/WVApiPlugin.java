package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.taobao.windvane.webview.IWVWebView;

/**
 * Stand-in for WindVane's JS-bridge plugin base (outside framework code): a page's script calls
 * a registered plugin through execute(action, params, callback); the web view that hosts the
 * plugin initializes it with its context first.
 */
public abstract class WVApiPlugin {
    protected Context mContext;
    protected IWVWebView mWebView;

    public void initialize(Context context, IWVWebView webView) {
        mContext = context;
        mWebView = webView;
    }

    public abstract boolean execute(String action, String params, WVCallBackContext callback);

    /** Called when the hosting web view is destroyed. */
    public void onDestroy() {
    }
}
