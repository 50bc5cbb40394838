/*
 * Passes command models to an OperateScene and reports back to a WindVane web page by firing named
 * JavaScript events (onReady, onReceived, onMessage, onError, onLog, onReset). Payloads are built
 * as JSON strings, and every instance event goes through fireEvent's null check, so nothing
 * reaches the page until setWebView has been called. The scene is set once in the constructor and
 * cleared by destroy.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.service;

import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;

import com.taobao.tao.log.TLog;

import org.json.JSONException;
import org.json.JSONObject;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.CmdModel;

public class ScriptHandler {

    private static final String TAG = "SmurfsLuaHandler";

    private boolean firstConnect = false;
    private String mScript;

    private String mScriptFileName = "";
    private volatile int tryTimes = 0;

    private IWVWebView webView;
    private boolean isScriptSetup;

    private OperateScene operateScene;

    public IWVWebView getWebView() {
        return webView;
    }

    public void setWebView(IWVWebView webView) {
        this.webView = webView;
    }

    /**
     * A null scene is only logged and leaves the field null; cmdProcess and checkAndConnectBLE
     * need a non-null scene, so they work only after a valid construction and before destroy.
     */
    public ScriptHandler(OperateScene operateScene) {
        if (operateScene == null) {
            TLog.loge(TAG, "Error -----> Operate Scene Null in scripthandler init");
        } else {
            this.operateScene = operateScene;
        }
    }

    /**
     * 触发连接
     */
    public void checkAndConnectBLE() {
        // Builds a command whose method is connect and sends it down the same path as any other
        // command.
        cmdProcess(CmdModel.makelFromMethod("connect"));
    }

    final StringBuilder output = new StringBuilder();

    /**
     * 命令解析器
     *
     * @param cmdModel
     */
    public void cmdProcess(final CmdModel cmdModel) {
        operateScene.cmdProcess(cmdModel);
    }

    private volatile boolean downloadingLua = false;
    private boolean isLuaLoaded = false;

    private boolean isLuaDownloaded = false;

    public void notifyJsOnReady() {
        fireEvent(webView, "onReady", null);
        notifyJsOnLog(">>> onReady");
    }

    /**
     * 获取蓝牙返回数据
     *
     * @param uuid
     * @param base64String
     */
    public void notifyJsOnReceived(String uuid, String base64String) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uuid", uuid);
            jsonObj.put("data", base64String);
            // Sends {"uuid":..., "data":...} with the base64 text as a string value; JSON errors
            // are swallowed, so on failure nothing is sent.
            fireEvent(webView, "onReceived", jsonObj.toString());
        } catch (Exception e) {
        }
    }

    public void notifyJsOnReceived(String uuid, JSONObject data) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uuid", uuid);
            // Unlike the String overload, data nests as a JSON object, so the page receives it
            // already structured.
            jsonObj.put("data", data);
            fireEvent(webView, "onReceived", jsonObj.toString());
        } catch (Exception e) {
        }
    }

    public void notifyJsOnMessage(String event, String data, String uuid, String model, String mac) {
        try {
            // org.json drops a key whose value is null, so a null argument simply leaves that key
            // out of the payload.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("event", event);
            jsonObj.put("data", data);
            jsonObj.put("uuid", uuid);
            jsonObj.put("model", model);
            jsonObj.put("mac", mac);
            TLog.logd("SmurfsTAG", jsonObj.toString());
            fireEvent(webView, "onMessage", jsonObj.toString());
        } catch (Exception e) {
        }
    }

    public void notifyJsOnError(String msg) {
        fireEvent(webView, "onError", msg);
    }

    public void notifyJsOnLog(String msg) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msg", msg);
            fireEvent(webView, "onLog", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void notifyJsOnLog(IWVWebView webView, String msg) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msg", msg);
            // For callers without a handler instance; the view goes straight to WVCallBackContext
            // without the null check in fireEvent.
            WVCallBackContext.fireEvent(webView, "onLog", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void notifyJsOnReset() {
        try {
            fireEvent(webView, "onReset", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fireEvent(IWVWebView webview, String eventName, String eventParam) {
        // Events fired before setWebView, or after the view is set to null, are dropped silently.
        if (webview != null) {
            WVCallBackContext.fireEvent(webView, eventName, eventParam);
        }
    }

    public void destroy() {
        TLog.logi(TAG, "Script Handler Destroy");
        // The web view stays attached, so the notify methods still reach the page after destroy.
        operateScene = null;
    }
}
