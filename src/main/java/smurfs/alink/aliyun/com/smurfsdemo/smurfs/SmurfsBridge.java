/*
 * Exposes Bluetooth scene operations to web pages through a WindVane JS bridge plugin. execute
 * maps each action name by reflection to a method of this class taking the JSON argument string
 * and the callback context. Those methods look up or create the matching OperateScene through
 * Smurfs, attach the calling webview, and either run a command, report readiness, or set broadcast
 * listening on the shared SmurfsCentralManager. The mNeedPair flag is instance state, so a pair
 * setting from createOperateSence carries into later request and isReady calls on the same plugin.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.webview.IWVWebView;
import android.text.TextUtils;

import com.taobao.tao.log.TLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.base.SmurfsCentralManager;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.CmdModel;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.OperateScene;

public class SmurfsBridge extends WVApiPlugin {
    static final String TAG = "SmurfsBridge";
    public static String PLUGIN_NAME = "SmurfsBridge";
    /**
     * Only createOperateSence changes this flag.
     */
    private boolean mNeedPair = false;//todo 需要有专门的配对流程，和没有配对流程的控制逻辑

    public SmurfsBridge() {
    }

    // 由于jsbridge规定函数必须带两个参数，故设置subdata的object。
    @Override
    public boolean execute(final String action, final String subdata, final WVCallBackContext subCallback) {
        TLog.logi(TAG, "execute(): action: " + action);
        TLog.logi(TAG, "execute(): params: " + subdata);
        boolean result;
        try {
            // getDeclaredMethod finds only methods declared in this class, including private ones,
            // with exactly the (String, WVCallBackContext) signature. Any other action name throws
            // NoSuchMethodException, and execute returns false.
            Method method = this.getClass().getDeclaredMethod(action, String.class, WVCallBackContext.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // An exception from the invoked method, such as an uncaught NullPointerException in
            // request, ends up here and also gives false.
            result = (boolean) method.invoke(this, subdata, subCallback);
        } catch (Exception e) {
            result = false;
            TLog.loge(TAG, "execute()", e);
        }
        return result;
    }


    public boolean createOperateSence(String subdata, WVCallBackContext subCallback) {
        try {

            JSONObject params = new JSONObject(subdata);
            // A missing "model" or "mac" key throws JSONException, which sends an error callback.
            String model = (String) params.get("model");
            String mac = (String) params.get("mac");
            String needPairUp = params.optString("needPair");
            // "1" sets pairing on, and any other non-empty value sets it off. An absent or empty
            // "needPair" keeps the previous value.
            if (!TextUtils.isEmpty(needPairUp)) {
                mNeedPair = needPairUp.equals("1") ? true : false;
            }

            IWVWebView webView = subCallback.getWebview();//todo 找一下有没有this.webView这种方式

            OperateScene operateScene = Smurfs.createBLEOperateScene(model, mac, mNeedPair);
            // If scene creation failed, the null scene throws here and the catch reports an error.
            operateScene.injectWebView(webView);

            subCallback.success(new WVResult("HY_SUCCESS"));
        }catch (Exception e){
            TLog.loge(TAG, "createOperateSence()", e);
            subCallback.error();
        }

        return true;
    }

    // 参数统一，故参数只取一种传递方法，即json，不兼容 放在params里。

    public boolean request(String subdata, WVCallBackContext subCallback) {
        // There is no try block here, so any failure reaches execute and yields false. No success
        // callback is sent by this method.
        CmdModel cmdModel = CmdModel.makeFromJson(subdata);
        OperateScene operateScene = Smurfs.createBLEOperateScene(cmdModel.getModel(), cmdModel.getMac(), mNeedPair);

        IWVWebView webView = subCallback.getWebview();
        operateScene.injectWebView(webView);

        operateScene.cmdProcess(cmdModel);


        return true;
    }

    /*单例模式操作的全局变量：isBroadcase 是否需要监听广播，
        broadwebView 需要发送给 的html页面*/
    public boolean broadcast(String subdata, WVCallBackContext subCallback) {

        try {
            JSONObject params = new JSONObject(subdata);
            // Fails with JSONException unless "status" is a boolean or the string "true"/"false".
            // In that case the singleton is left untouched, no callback is sent, and true is still
            // returned.
            boolean isBroadcase = params.getBoolean("status");
            SmurfsCentralManager cm = SmurfsCentralManager.getInstance();

            cm.isBroadcase = isBroadcase;

            IWVWebView webView = subCallback.getWebview();
            cm.broadwebView = webView;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    public boolean isReady(String subdata, WVCallBackContext subCallback) {
        try {
            CmdModel cmdModel = CmdModel.makeFromJson(subdata);
            OperateScene operateScene = Smurfs.createBLEOperateScene(cmdModel.getModel(), cmdModel.getMac(), mNeedPair);

            WVResult resultSuccess = new WVResult("HY_SUCCESS");
            JSONObject resultInfo = new JSONObject();
            // Readiness is reported as the string "1" or "0". A null scene throws
            // NullPointerException, which this catch does not handle, so execute returns false.
            resultInfo.put("isReady",operateScene.isReady ? "1" : "0");
            resultSuccess.setData(resultInfo);
            subCallback.success(resultSuccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return true;
    }

    private String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int readLen;

        // Reads 1024-byte chunks until read returns -1, then closes the input. toString() decodes
        // the bytes with the platform default charset.
        while ((readLen = is.read(buf)) != -1) {
            bos.write(buf, 0, readLen);
        }
        is.close();
        String state = bos.toString();
        bos.close();
        return state;
    }


}
