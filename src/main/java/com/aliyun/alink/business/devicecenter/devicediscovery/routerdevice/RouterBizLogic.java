/*
 * Front end for two router requests: name info and UUID. Each request stores the caller's
 * RouterInfoListener, builds a JSON body and passes it to one lazily created RouterTcpClient,
 * together with a matching internal callback. That callback posts the result to this object's
 * handler, which calls dispatchNameResult or dispatchUuidResult to turn the map into JSON for the
 * listener. The single instance comes from RouterBizLogicHolder. initContext supplies the
 * Application the client is built with, so it should run before the first request.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import android.app.Application;
import android.os.Handler;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class RouterBizLogic {
    /**
     * Static, so initContext can set it whether or not the singleton exists yet. It is read only
     * when the client is first created, so a later change does not reach an existing client.
     */
    private static Application application = null;
    /**
     * The handler binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper. All listener callbacks run there.
     */
    Handler handler = new RouterMessageHandler(this);
    private RouterTcpClient client = null;
    private RouterResultCallback nameResultCallback = new NameResultCallback(this);
    private RouterResultCallback uuidResultCallback = new UuidResultCallback(this);
    /**
     * Only the latest listener of each kind is kept. A second request before the first answers
     * replaces the earlier listener.
     */
    private RouterInfoListener nameCallback;
    private RouterInfoListener uuidCallback;

    RouterBizLogic() {
    }

    /**
     * Success means arg1 == 1; any other value counts as failure. A null map serializes to the
     * text "null", and a serialization error leaves the empty string, so the listener gets a
     * non-null string.
     */
    final void dispatchNameResult(int success, Map hashMap) {
        if (nameCallback != null) {
            String ret = "";

            try {
                ret = JSON.toJSONString(hashMap);
            } catch (Exception e) {
            }

            if (success == 1) {
                nameCallback.onSuccess(ret);
            } else {
                nameCallback.onFailure(ret);
            }
        }

    }

    /**
     * On success, copies the map and its data map, Base64-decodes data.uuidSec and adds it as
     * data.uuid before serializing. For example, uuidSec "YWJj" adds uuid "abc". The success
     * variable is reused as a flag: it becomes 1 only after the enriched JSON is delivered.
     */
    final void dispatchUuidResult(int success, Map hashMap) {
        if (uuidCallback != null) {
            if (success == 1) {
                success = 0;

                try {
                    // A null map throws here, is caught, and falls through to the plain success
                    // path below.
                    Map original = new HashMap(hashMap);
                    Object dataObj = original.get("data");
                    // fastjson's JSONObject is a Map, so a parsed response's data object passes
                    // this check.
                    if (dataObj != null && dataObj instanceof Map) {
                        Map data = new HashMap((Map)dataObj);
                        Object uuidSec = data.get("uuidSec");
                        if (uuidSec != null) {
                            String uuid = Base64Util.decode(uuidSec.toString());
                            data.put("uuid", uuid);
                            original.put("data", data);
                            String ro = JSON.toJSONString(original);
                            uuidCallback.onSuccess(ro);
                            success = 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when data or uuidSec is missing or the copy or decode threw. The
                // listener still gets onSuccess, with the original map as JSON.
                if (success == 0) {
                    String ret = "";

                    try {
                        ret = JSON.toJSONString(hashMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    uuidCallback.onSuccess(ret);
                }
            } else {
                String ret = "";

                try {
                    ret = JSON.toJSONString(hashMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                uuidCallback.onFailure(ret);
            }
        }

    }

    public static RouterBizLogic getInstance() {
        return RouterBizLogicHolder.getInstance();
    }

    /**
     * Stores the Application and creates the singleton on the calling thread, which also fixes the
     * thread its handler runs on.
     */
    public static void initContext(Application context) {
        application = context;
        getInstance();
    }

    /**
     * The body only names the method getDevInfo. If the client is still reading, startRequest
     * stops that read and starts over with this body.
     */
    public void requestRouterNameInfo(RouterInfoListener listener) {
        this.nameCallback = listener;
        Map bodyMap = new HashMap();
        bodyMap.put("method", "getDevInfo");
        String body = JSON.toJSONString(bodyMap);
        if (this.client == null) {
            this.client = new RouterTcpClient(application);
        }

        this.client.startRequest(this.nameResultCallback, body);
    }

    /**
     * uuid is Base64-encoded into pwSec, with null treated as empty, and secKey is always sent
     * empty. For example, uuid "abc" gives pwSec "YWJj".
     */
    public void requestRouterUUID(RouterInfoListener listener, String uuid) {
        this.uuidCallback = listener;
        Map bodyMap = new HashMap();
        bodyMap.put("method", "getUuid");
        Object pws;
        if (uuid != null) {
            pws = uuid;
        } else {
            pws = "";
        }

        String code = Base64Util.encode((String)pws);
        bodyMap.put("secKey", "");
        bodyMap.put("pwSec", code);
        String body = JSON.toJSONString(bodyMap);
        if (this.client == null) {
            this.client = new RouterTcpClient(application);
        }

        this.client.startRequest(this.uuidResultCallback, body);
    }

}
