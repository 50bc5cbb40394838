/*
 * Opens a URL given by web-page script through a WindVane plugin. execute maps the action name
 * through reflection to a private method of this class taking (String, WVCallBackContext); a
 * missing method or a thrown error is logged and yields false. The one handler, handleJumpAction,
 * reads "h5Url" from the JSON params and opens it with the application context.
 */
package com.taobao.alijk.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.reslocator.Util;
import com.taobao.diandian.util.TaoLog;

import java.lang.reflect.Method;

public class SelvodorBabyThermoPanelBridge extends WVApiPlugin {

    //插件名称
    public static final String PREGNANT_PLUGIN_NAME = "SelvodorBabyThermoPanelBridge";

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        boolean ret = false;
        TaoLog.Logi(PREGNANT_PLUGIN_NAME, "execute(): action: " + action);
        TaoLog.Logi(PREGNANT_PLUGIN_NAME, "execute(): params: " + params);
        try{
            // Only methods declared here with these exact parameter types match, and setAccessible
            // lets the private handler be called.
            Method method = this.getClass().getDeclaredMethod(action, String.class, WVCallBackContext.class);
            if(!method.isAccessible()){
                method.setAccessible(true);
            }
            ret = (Boolean)(method.invoke(this, params, callback));
        }catch (Exception e) {
            TaoLog.Loge(PREGNANT_PLUGIN_NAME, "execute()", e);
        }

        return ret;
    }

    private boolean handleJumpAction(String params, WVCallBackContext callback){
        boolean ret = false;
        // Params that are not a JSON object make this throw, and execute's catch logs it.
        JSONObject jo = JSON.parseObject(params);
        String h5Url = jo.getString("h5Url");
        // An empty or missing h5Url is logged and returns false; neither branch answers the
        // callback.
        if (!TextUtils.isEmpty(h5Url)) {
            // Uses the application context, so opening the page does not depend on the calling
            // screen's activity.
            Util.openSelvodor(GlobalConfig.getApplication(), h5Url, false);
            ret = true;
        } else {
            TaoLog.Loge(PREGNANT_PLUGIN_NAME, "invalid params to get url: " + params);
        }
        return ret;
    }
}
