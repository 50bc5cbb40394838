package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for WindVane's UC-kernel web view (outside framework code): a WebView whose page calls
 * an added plugin as window.&lt;name&gt;.execute(action, params), run on the view's thread as
 * WindVane runs its plugins, answered through a call-back context of this view, and gets events
 * fired into its WindVane event handler; the script it runs in the page is kept in order.
 */
public class WVUCWebView extends WebView implements IWVWebView {
    private final List<String> pageScripts = new CopyOnWriteArrayList<>();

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
            public boolean execute(final String action, final String params) {
                FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return plugin.execute(action, params, callback);
                    }
                });
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    call.run();
                } else {
                    post(call);
                }
                try {
                    return call.get();
                } catch (InterruptedException | ExecutionException e) {
                    return false;
                }
            }
        }, name);
    }

    public void fireEvent(String event, String data) {
        WVCallBackContext.fireEvent(this, event, data);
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
