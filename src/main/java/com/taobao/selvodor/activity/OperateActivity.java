/*
 * Shows a locally served web page for one device in a WindVane web view, passing the device's
 * model and mac from the launching intent as query parameters. The SmurfsBridge plugin is
 * registered before the page loads so page script can call it. On destroy the activity exits the
 * operate scenes, unregisters that plugin and detaches and destroys the web view.
 */
package com.taobao.selvodor.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.webview.WVWebView;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.Timer;
import java.util.TimerTask;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.Smurfs;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.SmurfsBridge;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.OperateScene;

public class OperateActivity extends Activity {

    private String mac;
    private String model;
    private String name;
    private String sn;
    private String uuid;

    Timer timer;
    TimerTask timerTask;

    private WVWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration comes before loadUrl so the bridge name already resolves when the page's
        // script first runs.
        regisPlugin();

        // Extras are optional; without them every field stays null, and string concatenation then
        // puts the literal text "null" into the URL for model and mac.
        Bundle params = getIntent().getExtras();
        if (params != null) {
            sn = params.getString("sn");
            mac = params.getString("mac");
            model = params.getString("model");
            name = params.getString("name");
            uuid = params.getString("uuid");
        }

        String url = "http://localhost:8002/app.html?model=" + model + "&mac=" + mac;
        webView = (WVWebView) findViewById(R.id.webView);
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Remote debugging of web contents is switched on only for debuggable builds, tested
        // through the FLAG_DEBUGGABLE bit of the application flags.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WVWebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void regisPlugin() {
        WVPluginManager.registerPlugin("SmurfsBridge", SmurfsBridge.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Smurfs.exitOperateScenes();
        // 注销 WindVane 插件
        WVPluginManager.unregisterPlugin("SmurfsBridge");

        // 资源清理
        if ((webView != null) && (webView.getParent() != null)) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private OperateScene operateScene;
}
