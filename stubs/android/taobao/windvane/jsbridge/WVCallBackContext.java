package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.IWVWebView;
import android.webkit.WebView;

/**
 * Stand-in for WindVane's call-back context (outside framework code): answers a page's call and
 * fires events into the page by running script in its web view.
 */
public class WVCallBackContext {
    private final IWVWebView webview;

    public WVCallBackContext(IWVWebView webview) {
        this.webview = webview;
    }

    public IWVWebView getWebview() {
        return webview;
    }

    public void success(WVResult result) {
        success(result.toJsonString());
    }

    public void success() {
        success(new WVResult("HY_SUCCESS"));
    }

    public void success(String data) {
        evaluate(webview, "window.WindVane&&WindVane.onSuccess(" + org.json.JSONObject.quote(data) + ")");
    }

    public void error() {
        evaluate(webview, "window.WindVane&&WindVane.onFailure(" + new WVResult("HY_FAILED").toJsonString() + ")");
    }

    public void error(String data) {
        evaluate(webview, "window.WindVane&&WindVane.onFailure(" + org.json.JSONObject.quote(data) + ")");
    }

    public void fireEvent(String event, String data) {
        fireEvent(webview, event, data);
    }

    public static void fireEvent(IWVWebView webView, String event, String data) {
        evaluate(webView, "window.WindVane&&WindVane.fireEvent(" + org.json.JSONObject.quote(event) + "," + org.json.JSONObject.quote(data) + ")");
    }

    private static void evaluate(IWVWebView webView, final String script) {
        if (webView instanceof WebView) {
            // A page's call arrives on the bridge thread; script runs on the view's thread.
            final WebView view = (WebView) webView;
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });
        }
    }
}
