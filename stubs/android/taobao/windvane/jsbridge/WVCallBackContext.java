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
        success("{}");
    }

    public void success(String json) {
        evaluate(webview, "window.WindVane&&WindVane.onSuccess(" + json + ")");
    }

    public void error() {
        error("{}");
    }

    public void error(String json) {
        evaluate(webview, "window.WindVane&&WindVane.onFailure(" + json + ")");
    }

    public void fireEvent(String event, String data) {
        fireEvent(webview, event, data);
    }

    public static void fireEvent(IWVWebView webView, String event, String data) {
        evaluate(webView, "window.WindVane&&WindVane.fireEvent(" + org.json.JSONObject.quote(event) + "," + org.json.JSONObject.quote(data) + ")");
    }

    private static void evaluate(IWVWebView webView, String script) {
        if (webView instanceof WebView) {
            ((WebView) webView).evaluateJavascript(script, null);
        }
    }
}
