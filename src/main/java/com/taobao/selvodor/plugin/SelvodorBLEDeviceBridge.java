/*
 * Receives calls from web pages through the WindVane bridge and turns them into EventBus posts for
 * native code. execute maps the action name by reflection to a method of this class that takes
 * (String, WVCallBackContext), so a new action only needs a method with that shape. The handlers
 * parse the JSON params with fastjson and post a DeviceEvent or DeviceUIEvent on the default bus.
 * The two handlers that validate their input also answer the page through the callback.
 */
package com.taobao.selvodor.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.alijk.plugin.DeviceEvent.DeviceDataInfo;
import com.taobao.alijk.plugin.DeviceEvent.DeviceState;
import com.taobao.alijk.plugin.DeviceEvent.EventType;
import com.taobao.diandian.util.TaoLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

public class SelvodorBLEDeviceBridge extends WVApiPlugin {

    public static final String PLUGIN_NAME = "SelvodorBLEDeviceBridge";
    private static final String TAG = PLUGIN_NAME + "1";

    public static final String EVENT_PARAM_DEVICE_ID = "deviceId";
    public static final String EVENT_PARAM_DEVICE_TYPE = "deviceType";
    public static final String EVENT_PARAM_DEVICE_MAC = "deviceMac";
    public static final String EVENT_PARAM_DEVICE_MODEL = "deviceModel";
    public static final String EVENT_PARAM_MEMBER_ID = "memberId";

    /**
     * native传过来的事件，请求重连蓝牙
     */
    public static final String EVENT_RECONNECT = "reconnectBTDevice";

    /**
     * native传过来的事件，请求断开蓝牙
     */
    public static final String EVENT_DISCONNECT = "disconnectBTDevice";

    /**
     * native传过来的事件，请求连接蓝牙
     */
    public static final String EVENT_CONNECT = "connectBTDevice";



    /**
     * native传过来的事件，请求重置蓝牙连接状态
     */
    public static final String EVENT_RESET_CONNECION = "onReset";

    public SelvodorBLEDeviceBridge() {
        super();
        TaoLog.Logd(TAG, "SelvodorBLEDeviceBridge");
    }

    /**
     * getDeclaredMethod sees only methods declared in this class itself, not inherited ones, and
     * the parameter types must match exactly. Any failure, such as an unknown action name or an
     * exception thrown while a handler parses its params, is logged and returned as false.
     */
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        TaoLog.Logi(TAG, "execute(): action: " + action);
        TaoLog.Logi(TAG, "execute(): params: " + params);
        boolean ret = false;
        try {
            Method method = getClass().getDeclaredMethod(
                    action, new Class[]{String.class, WVCallBackContext.class});
            // The handlers are private, so without setAccessible(true) invoke would throw
            // IllegalAccessException and every action would end in the catch with false.
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            ret = (Boolean) method.invoke(this, params, callback);
        } catch (Exception e) {
            TaoLog.Loge(TAG, "execute()", e);
        }
        return ret;
    }

    /**
     * Expects a params object with a "state" field. When DeviceState.fromString yields null for
     * it, the page gets an error and the method returns false.
     */
    private boolean notifyDeviceState(String params, WVCallBackContext callback){
        TaoLog.Logi(TAG, params);
        JSONObject jsObj = JSON.parseObject(params);
        String stateParsObj = jsObj.getString("state");
        DeviceState type = DeviceState.fromString(stateParsObj);
        boolean ret = false;

        TaoLog.Logi(TAG, "type = " + type);
        if (type != null) {
            EventBus.getDefault().post(new DeviceEvent(EventType.STATE_CHANGED, type));
            callback.success();
            ret = true;
        } else {
            callback.error("params input error");
        }
        return ret;
    }

    /**
     * The whole params object is bound to DeviceDataInfo. Only a non-empty data list is forwarded
     * as a DATA_CHANGED event, and anything else gets a bare error callback.
     */
    private boolean notifyDataReceived (String params, WVCallBackContext callback) {
        TaoLog.Logi(TAG, "notifyDataReceived() called with: params = [" + params + "], callback = [" + callback + "]");
        DeviceDataInfo dataInfo = JSON.parseObject(params, DeviceDataInfo.class);

        TaoLog.Logi(TAG, "dataInfo = " + JSON.toJSONString(dataInfo));
        if(dataInfo != null && dataInfo.data != null && dataInfo.data.size() > 0){
            EventBus.getDefault().post(new DeviceEvent(EventType.DATA_CHANGED, dataInfo));
            callback.success();
            return true;
        } else {
            callback.error();
        }
        return false;
    }

    /**
     * Ignores params and the callback and signals the page load as the WEBVIEW_READY state on the
     * same STATE_CHANGED channel that notifyDeviceState uses.
     */
    private boolean notifyWebLoaded(String params, WVCallBackContext callBackContext) {
        TaoLog.Logi(TAG, "notifyWebLoaded() called with: params = " + params);
        EventBus.getDefault().post(new DeviceEvent(EventType.STATE_CHANGED, DeviceState.WEBVIEW_READY));
        return true;
    }

    private boolean notifyWebViewInfo(String params, WVCallBackContext callBackContext) {
        TaoLog.Logi(TAG, "notifyWebViewInfo() called with: params = " + params);
        return true;
    }

    /**
     * The raw params string is posted unparsed, so the subscriber decodes it itself.
     */
    private boolean showAlert(String params, WVCallBackContext callBackContext) {
        TaoLog.Logi(TAG, "showAlert() called with: params = " + params);

        DeviceUIEvent event = new DeviceUIEvent(DeviceUIEvent.UI_TYPE_ALERT, params);
        EventBus.getDefault().post(event);
        return true;
    }

    /**
     * Posted on EventBus for UI requests; only UI_TYPE_ALERT is created here, and param carries
     * the page's raw JSON.
     */
    public static class DeviceUIEvent {
        public static final int UI_TYPE_ALERT = 1;

        public int type;
        public String param;

        public DeviceUIEvent(int type, String param) {
            this.type = type;
            this.param = param;
        }
    }
}
