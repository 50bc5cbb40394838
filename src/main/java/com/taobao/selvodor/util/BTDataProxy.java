/*
 * Connects a WebView page to a Bluetooth device and routes the page's device events to a listener
 * and an uploader. bindWebView exposes four JavaScript bridges and loads the device page.
 * bindDevice records the identity used in the connect payload and passes the id and source to the
 * uploader. Commands reach the page as fired events, and readings and state changes come back as
 * DeviceEvents over EventBus. A connect request made before the page reports ready is held and
 * replayed on the ready event.
 */
package com.taobao.selvodor.util;

import android.taobao.windvane.extra.uc.WVUCWebView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.taobao.alijk.plugin.SelvodorBLEDeviceBridge;
import com.taobao.alijk.plugin.SelvodorBabyThermoPanelBridge;
import com.taobao.alijk.plugin.SelvodorPregnantInfoBridge;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.alijk.util.BTDataUploader;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.diandian.util.TaoLog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.Smurfs;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.SmurfsBridge;

// 1. Load URL with device id and device type.
// 2. Communicate with JS, fire event to load specical communicate tool, such as smurfs
// 3. Respond for uploading data
// 4. Update device binding status
// 5. Listen to data coming.

public class BTDataProxy {
    private String mDeviceId;
    private String mModel;
    private String mMac;
    private String mMemberId;
    private String mType;
    private int mDeviceSource;
    /**
     * Also gates state handling: without a listener, ready events are ignored and mIsPageLoaded
     * stays false.
     */
    private BTDataListener mListener;
    private WVUCWebView mWebView;
    private BTDataUploader mUploader;
    /**
     * Set by the WEBVIEW_READY state and never reset in this class.
     */
    private boolean mIsPageLoaded = false;
    /**
     * Marks a startLoading call made before the page was ready. It is cleared after the replay.
     */
    private boolean mEventPending = false;

    private static final String TAG = "BTDataProxy";

    public BTDataProxy() {
        TaoLog.Logd(TAG, "BTDataProxy()");
        // Registers with EventBus in the constructor, so each instance receives events until
        // destroy unregisters it.
        initialize();
    }

    private void initialize() {
        TaoLog.Logd(TAG, "initialize.");
        EventBus.getDefault().register(this);
        mUploader = BTDataUploader.getInstance();
    }

    public void bindWebView(WVUCWebView webView, String deviceType, String categoryType) {
        // Passes null device id and member id, so the URL is built without them and the connect
        // payload omits memberId.
        bindWebView(webView, deviceType, categoryType, null, null);
    }

    public void bindWebView(WVUCWebView webView, String deviceType, String categoryType, String deviceId, String memberId) {
        mWebView = webView;
        mType = deviceType;
        mMemberId = memberId;
        // JavaScript is enabled and the bridges are added before the URL is loaded.
        mWebView.getSettings().setJavaScriptEnabled(true);
        initPlugins();

        String url = DeviceUtil.getUrl(mWebView.getContext(), deviceId, null, null, deviceType, categoryType, memberId);
        TaoLog.Logi(TAG, "load url: " + url);

        mWebView.loadUrl(url);
    }

    public void reloadWebview() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Call this before the connect event fires, because fireConnectDevice reads these fields at
     * that moment.
     */
    public void bindDevice(String deviceId, String model, String mac, int deviceSource) {
        mDeviceId = deviceId;
        mModel = model;
        mMac = mac;
        mDeviceSource = deviceSource;

        mUploader.bindDevice(mDeviceId, mDeviceSource);
    }

    private void initPlugins() {
        mWebView.addJsObject("SelvodorPregnantInfoBridge", new SelvodorPregnantInfoBridge());
        mWebView.addJsObject("SelvodorBabyThermoPanelBridge", new SelvodorBabyThermoPanelBridge());
        mWebView.addJsObject("SelvodorBLEDeviceBridge", new SelvodorBLEDeviceBridge());
        mWebView.addJsObject("SmurfsBridge", new SmurfsBridge());
    }

    private void unInitPlugins() {
    }

    public void setBTDataListener(BTDataListener dataChangeListener) {
        mListener = dataChangeListener;
    }

    public void setUploadedListenter(BTDataUploader.BTDataUploadListener uploadedListener) {
        mUploader.setListener(uploadedListener);
    }

    private void notifyDataRecieved(DeviceEvent.DeviceDataInfo dataInfo) {
        TaoLog.Logd(TAG, "notifyDataRecieved: " + dataInfo);
        if (mListener != null) {
            mListener.onDataReceived(dataInfo);
        }
    }

    /**
     * Needs bindWebView first, since the connect event goes through mWebView. Before the page is
     * ready, this only sets mEventPending, and notifyState calls back here on WEBVIEW_READY.
     */
    public void startLoading() {
        if (mIsPageLoaded) {
            TaoLog.Logi(TAG, "startLoading, deviceId: " + mDeviceId
                    + ", model: " + mModel + ", mac: " + mMac + ", memberId:" + mMemberId);
            fireConnectDevice();
        } else {
            TaoLog.Logd(TAG, "Delay event startloading ...");
            mEventPending = true;
        }
    }

    /**
     * deviceId and memberId are sent only when non-empty. Model and mac are always put, and
     * Android's JSONObject.put drops a key whose value is null. On a JSONException the error is
     * logged and the event still fires with the fields set so far.
     */
    private void fireConnectDevice() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mDeviceId)) {
                jsonObj.put("deviceId", mDeviceId);
            }

            if (!TextUtils.isEmpty(mMemberId)) {
                jsonObj.put("memberId", mMemberId);
            }

            jsonObj.put("deviceModel", mModel);
            jsonObj.put("deviceMac", mMac);
        } catch (JSONException e) {
           TaoLog.Loge(TAG, "fireConnectDevice, " + e.getMessage());
            e.printStackTrace();
        }

        mWebView.fireEvent("connectBTDevice", jsonObj.toString());
    }

    public void stopLoading() {
        TaoLog.Logi(TAG, "stopLoading, device: " + mDeviceId);
        // Like reloading, this needs a bound WebView and fires its event with no payload.
        mWebView.fireEvent("disconnectBTDevice", null);
    }

    public void resetConnection() {
        TaoLog.Logi(TAG, "resetConnection");
        // Acts on Smurfs directly, without going through the page.
        Smurfs.exitOperateScenes();
    }

    public void reloading() {
        TaoLog.Logi(TAG, "reloading");
        mWebView.fireEvent("reconnectBTDevice", null);
    }

    /**
     * The order is: flush the uploader, drop both listeners, unregister from EventBus, then detach
     * and destroy the WebView. Afterwards mWebView is null, so the methods that fire page events
     * need a new bindWebView.
     */
    public void destroy() {
        TaoLog.Logi(TAG, "Webview cleared.");
        // flush the data
        mUploader.flush();
        // remove listener
        mUploader.setListener(null);
        mListener = null;

        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            // Tell Smurfs to disconnect device.
            Smurfs.exitOperateScenes();

            unInitPlugins();
            ViewGroup parentVG = (ViewGroup) mWebView.getParent();
            parentVG.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    // Recieve event form plugin
    public void onEventMainThread(DeviceEvent event) {
        TaoLog.Logi(TAG, "eventBus onEvent:" + event.getEventType());

        if (event.getEventType() == DeviceEvent.EventType.DATA_CHANGED) {
            processsData(event.getDataInfo());
        } else if (event.getEventType() == DeviceEvent.EventType.STATE_CHANGED) {
            notifyState(event.getDeviceState());
        }
    }

    private void notifyState(DeviceEvent.DeviceState deviceState) {
        if (mListener != null) {
            // The ready flag is set and any pending connect fires before the listener hears the
            // state, so onStateChanged sees the connect already sent.
            if (deviceState == DeviceEvent.DeviceState.WEBVIEW_READY) {
                TaoLog.Logi(TAG, "notify webview ready.");
                mIsPageLoaded = true;
                if (mEventPending) {
                    startLoading();
                    mEventPending = false;
                }
            }
            mListener.onStateChanged(deviceState);
        }
    }

    /**
     * Filters by the device type given to bindWebView and sets each kept reading's lwhen from its
     * when string. It then replaces dataInfo.data with the kept list, so the listener and the
     * uploader both get the same filtered object. For example, type "05" with stable flags 1, 0, 1
     * keeps two readings.
     */
    private void processsData(DeviceEvent.DeviceDataInfo dataInfo) {
        TaoLog.Logi(TAG, "uploading, current deviceId: " + mDeviceId);

        List<DeviceEvent.DeviceData>dataList = new ArrayList<DeviceEvent.DeviceData>();
        if (dataInfo != null && dataInfo.data.size() > 0) {
            // 按设备类型过滤数据
            if ("04".equalsIgnoreCase(mType)) { // Child thermometer
                TaoLog.Logd(TAG, "filter data for child thermometer.");
                for (DeviceEvent.DeviceData data : dataInfo.data) {
                    // Only readings with valid == 1 are kept, and the rest are dropped without a
                    // log.
                    if (data.valid == 1) {
                        data.lwhen = StringTime2Second(data.when);
                        dataList.add(data);
                    }
                }

                dataInfo.data = dataList;
            } else if ("05".equalsIgnoreCase(mType)) { // Pregnant thermometer
                TaoLog.Logd(TAG, "filter data for pregnant thermometer.");
                for (DeviceEvent.DeviceData data : dataInfo.data) {
                    if (data.stable == 1) {
                        data.lwhen = StringTime2Second(data.when);
                        dataList.add(data);
                    } else {
                        TaoLog.Logi(TAG, "Abandon unstable data, when: " + data.when + ", value: " + data.value);
                    }
                }

                dataInfo.data = dataList;
            } else { // other data types
                // Any other type keeps every reading, and dataList becomes the same list as
                // dataInfo.data.
                for (DeviceEvent.DeviceData data : dataInfo.data) {
                    data.lwhen = StringTime2Second(data.when);
                }
                dataList = dataInfo.data;
            }

            // The listener is told before the upload starts. When nothing is left, neither is
            // called.
            if (dataList.size() > 0) {
                TaoLog.Logi(TAG, "after filter, size: " + dataList.size());
                notifyDataRecieved(dataInfo);
                mUploader.startUpload(dataInfo);
            } else {
                TaoLog.Logi(TAG, "no data to upload after filter.");
            }
        }
    }

    /**
     * Parses the pattern in the default time zone and truncates milliseconds to whole seconds:
     * 1500 ms gives 1. Null or unparsable input is logged and yields 0. A new formatter on each
     * call means no formatter state is shared.
     */
    private Long StringTime2Second(String stringDate) {
        long resultLongTime = 0;
        try {
            SimpleDateFormat formatter    =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date=formatter.parse(stringDate);
            resultLongTime = date.getTime() / 1000;
        } catch (Exception e) {
            TaoLog.Loge(TAG, e.getMessage());
        }
        return resultLongTime;
    }

    /**
     * Both callbacks are invoked from the EventBus main-thread handler.
     */
    public interface BTDataListener {
        void onDataReceived(DeviceEvent.DeviceDataInfo deviceData);
        void onStateChanged(DeviceEvent.DeviceState deviceState);
    }
}
