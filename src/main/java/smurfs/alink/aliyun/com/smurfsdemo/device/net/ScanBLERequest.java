/*
 * Sends the BLE module's backend calls and turns each reply into a caller callback. Unbinding,
 * registering, binding, fetching the special device list and posting device data each build a
 * fresh MTopBusiness. The BLE model config is instead fetched as a plain HTTP request through
 * VolleyNet. Every method checks its inputs, builds a typed request and attaches an anonymous
 * listener that logs the reply and maps it onto the caller's interface. It then dispatches the
 * request. registerDeviceByUser hands back the uuid that bindDeviceByUser, requestUnbindDevice and
 * postData take as input.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device.net;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.TLog;

import java.util.HashMap;
import java.util.Map;

import smurfs.alink.aliyun.com.smurfsdemo.BLESdk;
import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.SelvodorDeviceConfig;
import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.IMTopRequest;
import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.MTopBusiness;
import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.MTopResponse;
import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.MtopSelvodorRequestSpecialDevice;
import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.MtopAlinkAppCoreDeviceRegisterByuserRequest;
import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.MtopAlinkAppCoreUserBinddeviceRequest;
import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.MtopAlinkAppCoreUserUnbinddeviceRequest;
import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.MtopAlinkAppDeviceDataPostRequest;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.ARequest;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.AResponse;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.IConnectListener;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.volley.VolleyNet;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IGetModelListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IGetSpecialDeivceListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IPostDeviceDataListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IUnBindDeviceListener;

/**
 *  BLE 模块业务相关的网络请求统一到这里
 */
public class ScanBLERequest {
    static final String TAG = ScanBLERequest.class.getSimpleName();
    private JSONObject modelMap ;
    private JSONObject supportDeviceName;
    private JSONObject nickNameMap;
    public static final String BLE_CONFIG_ONLINE = "https://config.example/api/info/model/viewConfig.do?type=bluetooth";
    public static String BLE_CONFIG_SANDBOX = "https://config-sandbox.example/api/info/model/viewConfig.do?type=bluetooth";

    /**
     *  删除用户和设备的绑定接口
     */
    public static final String METHOD_REQUEST_UNBIND_DEVICE = "unbindDeviceByUser";
    /**
     * Returns false without sending anything when uuid is null or empty. True only means the call
     * was dispatched; the outcome arrives later through listener. A null listener is allowed, and
     * the result is then only logged.
     */
    public static boolean requestUnbindDevice(String uuid , final IUnBindDeviceListener listener){
        if(TextUtils.isEmpty(uuid)){
            return false;
        }

        TLog.logi(TAG, "requestUnbindDevice(),uuid=" + uuid);
        MTopBusiness business = new MTopBusiness();
        MtopAlinkAppCoreUserUnbinddeviceRequest request = new MtopAlinkAppCoreUserUnbinddeviceRequest();
        request.setUuid(uuid);   // 设备标识

        business.setListener(new MTopBusiness.IListener() {
            @Override
            public void onSuccess(IMTopRequest request, MTopResponse response) {

                TLog.logi(TAG, "requestUnbindDevice(),onSuccess");
                if(listener != null){
                    listener.onUnBindSuccess();
                }
            }

            @Override
            public void onFailed(IMTopRequest request,  MTopResponse response) {
                // Failure logs code and msg from response.data and forwards the same two values to
                // onUnBindFail as code and desc.
                TLog.logi(TAG, "requestUnbindDevice(),onFail,code="+response.data.code
                        +" msg="+response.data.msg
                );
                if(listener != null){
                    listener.onUnBindFail(response.data.code, response.data.msg);
                }
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        });

        // The listener is attached before this call so that it is in place when the request is
        // dispatched.
        business.request(request, null);
        return true;
    }
    
    /**
     * smurfs请求ble配置.
     */
    public static void getModelInfo(Context context, final IGetModelListener listener) {

        ARequest request = new ARequest();
        String urlStr ;

        // Only an env of exactly "release" picks the online endpoint; any other value, such as
        // "daily", picks the sandbox endpoint.
        if(!BLESdk.getH5Env().equals("release")){ // 预发
            urlStr = BLE_CONFIG_SANDBOX;
        }else{
            urlStr = BLE_CONFIG_ONLINE;
        }

        request.data = urlStr;
        VolleyNet.getInstance(context).asyncSend(request, new IConnectListener() {
            @Override
            public void onSuccess(ARequest request, AResponse response) {
                // The response body is cast to String, so the network layer must deliver text on
                // this path.
                String rspStr = (String) response.data;
                TLog.logi(TAG, "getModelInfo,onSuccess,"+rspStr);

                // Line breaks are stripped before the text is handed on, e.g. "{\r\n"a":1}"
                // becomes "{"a":1}"; spaces and tabs are kept.
                rspStr= rspStr.replaceAll("(\\r|\\n)", "");
                if(listener != null){
                    listener.onSuccess(rspStr);
                }
            }

            @Override
            public void onFailed(ARequest request, String error) {
                TLog.logi(TAG, "getModelInfo,onFailed(),"+error);
                if(listener != null) {
                    listener.onFail(error);
                }
            }

            @Override
            public void onBadNetwork(ARequest request) {
                TLog.logi(TAG, "getModelInfo,onBadNetwork()");
                if(listener != null) {
                    listener.onBadNetWorkd();
                }
            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        });
    }

    /**
     * Tag sent with each registration request that registerDeviceByUser builds.
     */
    public static final String SELVODOR_TAG = "tag_ali_health";
    /**
     * Registers a device for the current user and reports through callback.onResult(code, uuid).
     * On success it passes the server code and the uuid; on failure, the code and null; and "-1"
     * with null when the success payload can't be read. Checks run before any network call: model
     * is required, plus at least one of mac and sn. For example, model "M1" with an empty mac and
     * sn "123" passes, while "M1" with both empty gets PARAM_ERROR.
     */
    public static void registerDeviceByUser(String tag, String model, String mac, String sn, final IRegisterDeviceByUser callback){

        if(TextUtils.isEmpty(model) || (TextUtils.isEmpty(mac)&&TextUtils.isEmpty(sn))){
            TLog.logi(TAG, "registerDeviceByUser, params empty");
            if(callback != null) {
                callback.onResult("PARAM_ERROR,no Model or no mac&sn", null);
            }
            return;
        }

        TLog.logi(TAG, "registerDeviceByUser(),model="+model
                +" mac="+mac
                +" sn="+sn);
        MTopBusiness business = new MTopBusiness();
        MtopAlinkAppCoreDeviceRegisterByuserRequest request = new MtopAlinkAppCoreDeviceRegisterByuserRequest();

        request.setModel(model);
        // Only non-empty identifiers are set, so an empty mac or sn is left off the request rather
        // than sent blank.
        if(!TextUtils.isEmpty(mac)){
            request.setMac(mac);
        }

        if(!TextUtils.isEmpty(sn)){
            request.setSn(sn);
        }
        
        request.setTag(SELVODOR_TAG);

        business.setListener(new MTopBusiness.IListener() {
            @Override
            public void onSuccess(IMTopRequest request, MTopResponse response) {
                try{
                    TLog.logi(TAG, "registerDeviceByUser(),onSuccess");
                    // The uuid is read from response.data.data, which must be a JSONObject; a
                    // failed cast or any other exception drops to the catch below.
                    String uuid = ((JSONObject)response.data.data).getString("uuid");
                    if(callback != null) {
                        callback.onResult(response.data.code, uuid);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                    TLog.logi(TAG, "registerDeviceByUser,onSucc, parse error");
                    if(callback != null) {
                        callback.onResult("-1", null);
                    }
                }
            }

            @Override
            public void onFailed(IMTopRequest request,  MTopResponse response) {
                TLog.logi(TAG, "registerDeviceByUser(),onFail,code="+response.data.code
                        +" msg="+response.data.msg
                );
                if(callback != null) {
                    callback.onResult(response.data.code, null);
                }
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        });

        business.request(request, null);
    }

    /**
     * The second argument of onResult carries the uuid on success, not message text, and it is
     * null on every failure path.
     */
    public interface IRegisterDeviceByUser
    {
        void onResult(String code, String message);
    }

    /**
     *  绑定用户和设备的关系
     */
    public static void bindDeviceByUser(String uuid, final IBindDeviceByUserDetail callback){

        if(TextUtils.isEmpty(uuid)){
            TLog.logi(TAG, "bindDeviceByUser, uuid empty");
            return;
        }

        TLog.logi(TAG, "bindDeviceByUser(),uuid="+uuid);
        MTopBusiness business = new MTopBusiness();
        MtopAlinkAppCoreUserBinddeviceRequest request = new MtopAlinkAppCoreUserBinddeviceRequest();
        request.setUuid(uuid);

        business.setListener(new MTopBusiness.IListener() {
            @Override
            public void onSuccess(IMTopRequest request, MTopResponse response) {
                TLog.logi(TAG, "bindDeviceByUser(),onSuccess");
                if(callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(IMTopRequest request,  MTopResponse response) {
                TLog.logi(TAG, "bindDeviceByUser(),onFail,code="+response.data.code
                        +" msg="+response.data.msg
                );

                String code = response.data.code;
                // desc takes the description field, while the log line above prints msg.
                String desc = response.data.description;

                // 自己重复绑定，成功.
                if(code.equals("3086")){
                    if(callback != null) {
                        callback.onSuccess();
                    }
                }else if(code.equals("3204")){
                    // 被别人绑定
                    try{
                        // For 3204 the details are read from response.data.data as a JSONObject. A
                        // wrong type or a missing payload is caught and turned into onFail with
                        // the same code.
                        JSONObject dataJson = (JSONObject)response.data.data;
                        String mgrName = dataJson.getString("mgrName");
                        String mac = dataJson.getString("mac");
                        String sn = dataJson.getString("sn");
                        // extraInfo gets one newline-led line for each non-empty field. Mac
                        // "AA:BB" with an empty sn gives a single MAC line, and both empty give an
                        // empty string.
                        String extraInfo = "";
                        if(!TextUtils.isEmpty(mac)){
                            extraInfo += "\n设备MAC："+mac;
                        }
                        if(!TextUtils.isEmpty(sn)){
                            extraInfo += "\n设备SN："+sn;
                        }
                        if(callback != null){
                            callback.onDevExistMgr(mgrName, extraInfo);
                        }
                    }catch(Exception e){
                        TLog.logi(TAG, "bindDeviceByUser,code =3204,get mgrName error");
                        e.printStackTrace();
                        if(callback != null) {
                            callback.onFail(code, "code =3204,get mgrName error");
                        }
                    }

                } else{
                    // Any other code is passed through together with the server description.
                    if(callback != null) {
                        callback.onFail(code, desc);
                    }
                }
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        });

        business.request(request, null);
    }

    /**
     * Each response path in bindDeviceByUser calls one of these, and the failure code decides
     * which one.
     */
    public interface IBindDeviceByUserDetail
    {
        // 在bind返回
        void onSuccess();

        void onFail(String code, String desc);

        void onDevExistMgr(String mgrName, String extraInfo);
    }

    /**
     *  获取所有的特殊设备列表
     */
    public static void getSelvodorDevice(final IGetSpecialDeivceListener listener){
        TLog.logi(TAG, "Request special device list");
        MTopBusiness business = new MTopBusiness();
        MtopSelvodorRequestSpecialDevice requestSpecialDevice = new MtopSelvodorRequestSpecialDevice();
        business.setDummyListener(new MTopBusiness.IListener() {
            @Override
            public void onSuccess(IMTopRequest request, MTopResponse response) {
                TLog.logi(TAG, "get special device list success");
                try{

                    // deviceList holds a JSON object string. Each of its values is turned back
                    // into text with toString and parsed again as a SelvodorDeviceConfig.
                    String data = response.data.deviceList;
                    HashMap<String, SelvodorDeviceConfig> deviceMap = new HashMap<>();
                    JSONObject object = JSON.parseObject(data);
                    for (Map.Entry<String, Object> entry : object.entrySet()){
                        String key = entry.getKey().toString();
                        SelvodorDeviceConfig value = JSON.parseObject(entry.getValue().toString(), SelvodorDeviceConfig.class);
                        // Entries with an empty key, or a value that parses to null, are dropped,
                        // so the map may be smaller than the JSON object or even empty.
                        if(!TextUtils.isEmpty(key) && value != null){
                            deviceMap.put(key, value);
                        }
                    }
                    listener.onSuccess(deviceMap);
                    
                }catch(Exception e){
                    // Any exception while parsing, such as a deviceList that is not a JSON object,
                    // reports the fixed text "Parse error" instead of a server code.
                    TLog.logi(TAG, "error parse >> "+e);
                    listener.onFail("Parse error");
                }

            }

            @Override
            public void onFailed(IMTopRequest request,  MTopResponse response) {
                TLog.logi(TAG, "get special device list fail");
                // The first element of the ret array is forwarded as the result code when it is
                // present and non-empty; otherwise onFail gets null.
                if (response.getRet() != null && !TextUtils.isEmpty(response.getRet()[0])) {
                    listener.onFail(response.getRet()[0]);
                } else {
                    listener.onFail(null);
                }
            }


            @Override
            public boolean needUISafety() {
                return false;
            }
        });

        business.request(requestSpecialDevice, null);
    }

    /**
     * Sends deviceData for the device uuid and reports the result through listener. It returns
     * early, with no callback, only when both uuid and deviceData are empty. If just one of them
     * is empty, the request still goes out with that field empty.
     */
    public static void postData(String uuid, String deviceData, final IPostDeviceDataListener listener){
        if(TextUtils.isEmpty(uuid) && TextUtils.isEmpty(deviceData)){
            TLog.logi(TAG, "postData, params empty");
            return;
        }

        TLog.logi(TAG, "postData(),uuid="+uuid
                +" deviceData="+deviceData);
        MTopBusiness business = new MTopBusiness();
        MtopAlinkAppDeviceDataPostRequest request = new MtopAlinkAppDeviceDataPostRequest();
        request.setUuid(uuid);
        request.setDeviceData(deviceData);
        
        business.setListener(new MTopBusiness.IListener() {
            @Override
            public void onSuccess(IMTopRequest request, MTopResponse response) {
                if(listener!=null){
                    listener.onPostSuccess();
                }
            }

            @Override
            public void onFailed(IMTopRequest request,  MTopResponse response) {
                TLog.logi(TAG, "postData(),onFail,code="+response.data.code
                        +" msg="+response.data.msg
                );
                if(listener!=null){
                    // Failure hands over originalMtopResponse, the underlying SDK response, rather
                    // than the wrapped code and msg that are logged above.
                    listener.onPostFail(response.originalMtopResponse);
                }
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        });

        business.request(request, null);
    }
}
