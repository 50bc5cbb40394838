/*
 * Lets web-page script send device state and data into the app as EventBus events through a
 * WindVane plugin. execute uses reflection to find a method in this class whose name equals the
 * action and which takes (String, WVCallBackContext), then invokes it. If no such method exists or
 * the call throws, execute logs the error and returns false. The handlers parse the JSON params
 * and post a DeviceEvent, either a state change or a data change, or a DeviceUIEvent for alerts.
 */
package com.taobao.alijk.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.taobao.diandian.util.TaoLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

/**
 * 蓝牙设备容器JS通信插件，将H5侧的设备状态与数据转发为事件。
 */
public class SelvodorBLEDeviceBridge extends WVApiPlugin {

    private static final String TAG = "SelvodorBLEDeviceBridge";

    //插件名称
    public static final String PLUGIN_NAME = "SelvodorBLEDeviceBridge";

    public static final String EVENT_CONNECT = "connectBTDevice";

    public static final String EVENT_RESET_CONNECION = "onReset";

    public static final String EVENT_DISCONNECT = "disconnectBTDevice";

    public static final String EVENT_RECONNECT = "reconnectBTDevice";

    public static final String EVENT_PARAM_DEVICE_MAC = "deviceMac";

    public static final String EVENT_PARAM_MEMBER_ID = "memberId";


    public static final String EVENT_PARAM_DEVICE_ID = "deviceId";

    public static final String EVENT_PARAM_DEVICE_TYPE = "deviceType";

    public static final String EVENT_PARAM_DEVICE_MODEL = "deviceModel";


    public SelvodorBLEDeviceBridge(){
        TaoLog.Logd(TAG, "SelvodorBLEDeviceBridge");
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        boolean ret = false;
        TaoLog.Logi(TAG, "execute(): action: " + action);
        TaoLog.Logi(TAG, "execute(): params: " + params);
        try{
            // getDeclaredMethod finds only methods declared on this class with exactly these
            // parameter types; setAccessible is needed because the handlers are private.
            Method method = this.getClass().getDeclaredMethod(action, String.class, WVCallBackContext.class);
            if(!method.isAccessible()){
                method.setAccessible(true);
            }
            // The Boolean result is unboxed here. A handler that throws arrives wrapped in an
            // exception caught below, so execute returns false and only a callback already
            // answered by the handler has a reply.
            ret = (Boolean)(method.invoke(this, params, callback));
        }catch (Exception e) {
            TaoLog.Loge(TAG, "execute()", e);
        }

        return ret;
    }


    private boolean notifyDeviceState(String params, WVCallBackContext callback) {
        TaoLog.Logi(TAG, params);
        boolean success = false;
        // Expects an object such as {"state": ...}; input that is not such a JSON object throws
        // here, and execute's catch handles it.
        String state = JSON.parseObject(params).getString("state");
        DeviceEvent.DeviceState type = DeviceEvent.DeviceState.fromString(state);
        TaoLog.Logi(TAG, "type = " + type);
        // A state string that fromString does not recognise comes back null and gets an error
        // reply instead of an event.
        if (type != null) {
            EventBus.getDefault().post(new DeviceEvent(DeviceEvent.EventType.STATE_CHANGED, type));

            callback.success();
            success = true;
        } else {
            callback.error("params input error");
        }

        return success;
    }
    //get device data from H5 side
    private boolean notifyDataReceived(String params, WVCallBackContext callback) {
        TaoLog.Logi(TAG, "notifyDataReceived() called with: params = [" + params + "], callback = [" + callback + "]");
        DeviceEvent.DeviceDataInfo dataInfo = JSON.parseObject(params, DeviceEvent.DeviceDataInfo.class);

        TaoLog.Logi(TAG,"dataInfo = " + JSON.toJSONString(dataInfo));
        // Posts only when the data list has entries, so {"data":[]} or a missing data field gets
        // an error reply.
        if (dataInfo != null && dataInfo.data != null && dataInfo.data.size() > 0) {
            EventBus.getDefault().post(new DeviceEvent(DeviceEvent.EventType.DATA_CHANGED, dataInfo));
            callback.success();
            return true;
        } else {
            callback.error();
        }

        return false;
    }

    private boolean notifyWebLoaded(String params, WVCallBackContext callBackContext) {
        TaoLog.Logi(TAG,"notifyWebLoaded() called with: params = " + params);
        // Posts the ready state whatever params holds and does not answer the callback.
        EventBus.getDefault().post(new DeviceEvent(DeviceEvent.EventType.STATE_CHANGED, DeviceEvent.DeviceState.WEBVIEW_READY));
        return true;
    }

    private boolean notifyWebViewInfo(String params, WVCallBackContext callBackContext) {
        TaoLog.Logi(TAG,"notifyWebViewInfo() called with: params = " + params);
        // Only logs the params and reports success to execute.
        return true;
    }

    private boolean showAlert(String params, WVCallBackContext callBackContext) {
        TaoLog.Logi(TAG,"showAlert() called with: params = " + params);
        // The raw params string is forwarded unparsed as the alert's param.
        EventBus.getDefault().post(new DeviceUIEvent(DeviceUIEvent.UI_TYPE_ALERT, params));
        return true;
    }

    /**
     * Event carrying a UI request from the page: type holds a UI_TYPE_* code and param the raw
     * JSON text.
     */
    public static class DeviceUIEvent {
        public static final int UI_TYPE_ALERT = 0x01;

        public int type;

        public String param;

        public DeviceUIEvent(int type, String param) {
            this.type = type;
            this.param = param;
        }
    }
}
