/*
 * Lets web-page script report, through a WindVane plugin, that a page finished loading, and posts
 * an OpenRecipesEvent on EventBus with the member id. execute finds the private handler by action
 * name through reflection. A missing method or a thrown error is logged and yields false.
 */
package com.taobao.alijk.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.selvodor.event.OpenRecipesEvent;
import com.taobao.diandian.util.TaoLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

public class SelvodorCareOpenRecipes extends WVApiPlugin {
    public static final String SELVODOR_CARE_OPEN_RECIPES = "SelvodorCareOpenRecipes";

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        boolean ret = false;
        try{
            Method method = this.getClass().getDeclaredMethod(action, String.class, WVCallBackContext.class);
            if(!method.isAccessible()){
                method.setAccessible(true);
            }
            // The handler catches its own errors and always returns true, so only a missing action
            // makes this false.
            ret = (Boolean)(method.invoke(this, params, callback));
        }catch (Exception e) {
            TaoLog.Loge("SelvodorCareOpenRecipes", "execute()", e);
        }

        return ret;
    }

    private boolean openRecipesSuccess(String params, WVCallBackContext callback){
        try {
            //加载完成，发送消息
            if (!TextUtils.isEmpty(params)) {
                JSONObject data = JSON.parseObject(params);
                // get returns the raw JSON value, so a numeric memberUserId such as 123 makes the
                // String cast throw; the catch below logs it and no event is posted.
                EventBus.getDefault().post(new OpenRecipesEvent((String)data.get("memberUserId")));
            }
        } catch (Exception e) {
            TaoLog.Loge("SelvodorCareOpenRecipes", "execute()", e);
        }
        return true;
    }
}
