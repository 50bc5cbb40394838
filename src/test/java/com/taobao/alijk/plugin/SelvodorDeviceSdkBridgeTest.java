/*
 * Pairs Wi-Fi devices through the registered "SelvodorDeviceSdkBridge" plugin. setUp resets
 * Backend, makes the shadow WifiManager report a connection to SSID, and attaches a WVUCWebView to
 * a started activity before initializing the plugin on it. Each test starts a WifiDevice and calls
 * pairingNetwork, then waits up to 30 seconds for the PairingResult event, read from the page's
 * last evaluated script. It then checks the binding by querying Backend directly through server().
 * tearDown stops device configuration in DeviceCenterBiz and stops the device, so no provisioning
 * runs on into the next test.
 */
package com.taobao.alijk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.aliyun.alink.business.devicecenter.DeviceCenterBiz;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.selvodor.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import devices.WifiDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device page's script pairs a Wi-Fi device through the app's JS bridge, as WindVane hands the
 * page's call to the plugin the app registered: provisioning with the device stand-in on
 * loopback, then the bridge's own bind at the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SelvodorDeviceSdkBridgeTest {
    /**
     * The network the phone reports and the devices join. getSSID must return it, and pairing
     * passes it together with PASSWORD.
     */
    private static final String SSID = "HomeWifi";
    private static final String PASSWORD = "secret123";
    private static final String MODEL = "BP_WIFI_01";
    /**
     * The name of the event fired into the page when pairing ends, whether it bound a device or
     * failed.
     */
    private static final String RESULT = "SelvodorDeviceSdkBridge_PairingResult";

    private Application app;
    private WifiDevice device;
    private WVUCWebView page;
    private WVApiPlugin bridge;

    @Before
    public void setUp() {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        // getSSID and pairing read the current network from this connection info.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WVUCWebView(host);
        host.setContentView(page);
        bridge = WVPluginManager.createPlugin("SelvodorDeviceSdkBridge");
        assertNotNull("the app registers the bridge", bridge);
        // The plugin gets the started activity as its context and the page as the view it answers
        // into.
        bridge.initialize(host, page);
    }

    @After
    public void tearDown() {
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        if (device != null) {
            device.stop();
        }
    }

    /** The page's call window.SelvodorDeviceSdkBridge.execute(action, params). */
    private boolean call(String action, String params) {
        // Each call gets a new call-back context on the same page, so every answer lands in that
        // page's evaluated scripts.
        return bridge.execute(action, params, new WVCallBackContext(page));
    }

    private String lastScript() {
        // The main looper is idled first, so answers posted there have been evaluated before the
        // shadow reports the last script.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    /** The data of the last event fired into the page, once it is this event. */
    private JsonObject event(String name, long ms) throws Exception {
        // Polls until the newest script names the event. An older matching script that a later one
        // has replaced does not count.
        Await.until(() -> lastScript() != null && lastScript().contains(name), ms);
        String script = lastScript();
        // Takes the text from two characters past the event name up to the last parenthesis. That
        // text is a quoted JSON string, so the first parse unquotes it and the second reads the
        // object.
        String quoted = script.substring(script.indexOf(name) + name.length() + 2, script.lastIndexOf(')'));
        return JsonParser.parseString(JsonParser.parseString(quoted).getAsString()).getAsJsonObject();
    }

    private static JsonObject server(String api, String... params) {
        Map<String, String> map = new HashMap<>();
        // params are name-value pairs in order. An odd count throws ArrayIndexOutOfBoundsException
        // when it reaches the last name.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        // Calls the backend directly at version "1.0". It decodes the response bytes as UTF-8 JSON
        // and returns their data object.
        byte[] body = Backend.get().call(api, "1.0", map, false, null).getBytedata();
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
    }

    private JsonObject found() {
        // The backend's record for this device's model and MAC. Its deviceId is absent while the
        // device is unbound.
        return server("mtop.selvodor.fmhealth.smart.device.getbluetooth", "deviceModel", MODEL, "macAddress", device.mac);
    }

    /** The account's Wi-Fi blood-pressure devices as the backend lists them (link type 2). */
    private JsonObject listed() {
        // Lists category "101" with link type "2", then returns the row whose macAddress equals
        // the device's, or null if there is none.
        JsonArray rows = server("mtop.selvodor.fmhealth.smart.device.getbinddevice", "categoryType", "101", "linkType", "2")
                .getAsJsonArray("result");
        for (JsonElement row : rows) {
            if (device.mac.equals(row.getAsJsonObject().get("macAddress").getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void pairingNetwork_newDeviceIsProvisionedAndBoundWithItsMacWifiAndLinkType() throws Exception {
        // a v1.1 device answers only a phone that names its model
        device = new WifiDevice(MODEL, "SNBPW2001", "A0:B1:C2:00:20:01").network(SSID, PASSWORD).protocol("1.1").authPort(65144);
        device.start();
        assertTrue(call("getSSID", "{}"));
        assertTrue(lastScript().contains(SSID));

        // The model is named in the params for this v1.1 device. The result must carry the
        // backend's deviceId, the device must have received the password, and the record must hold
        // SSID.
        assertTrue(call("pairingNetwork", "{\"ssid\":\"" + SSID + "\",\"password\":\"" + PASSWORD + "\",\"deviceModel\":\"" + MODEL + "\"}"));
        JsonObject result = event(RESULT, 30000);
        assertEquals(PASSWORD, device.heardPassword);
        JsonObject bound = found();
        assertEquals(bound.get("deviceId").getAsString(), result.get("deviceId").getAsString());
        assertEquals(SSID, bound.get("ssid").getAsString());
        assertNotNull("bound as a Wi-Fi device with its mac", listed());
    }

    @Test
    public void pairingNetwork_boundDeviceGetsItsNewWifiName() throws Exception {
        device = new WifiDevice(MODEL, "SNBPW2002", "A0:B1:C2:00:20:02").network(SSID, PASSWORD);
        device.start();
        // Binds the device beforehand under "OldWifi"; pairing must keep its deviceId and change
        // the stored Wi-Fi name to SSID.
        server("mtop.selvodor.fmhealth.smart.device.bind", "deviceModel", MODEL, "macAddress", device.mac,
                "linkType", "2", "wifiName", "OldWifi");
        String deviceId = found().get("deviceId").getAsString();

        // Here pairing runs without a deviceModel in the params.
        call("pairingNetwork", "{\"ssid\":\"" + SSID + "\",\"password\":\"" + PASSWORD + "\"}");
        JsonObject result = event(RESULT, 30000);
        assertEquals(deviceId, result.get("deviceId").getAsString());
        assertEquals(SSID, found().get("ssid").getAsString());
    }

    @Test
    public void pairingNetwork_deviceBoundToAnotherAccountIsReported() throws Exception {
        device = new WifiDevice(MODEL, "SNBPW2009", "A0:B1:C2:00:10:09").network(SSID, PASSWORD);
        device.start();
        call("pairingNetwork", "{\"ssid\":\"" + SSID + "\",\"password\":\"" + PASSWORD + "\"}");
        JsonObject result = event(RESULT, 30000);
        // The result must carry errorCode "1000" and a message, and the backend must still have no
        // deviceId, so nothing was bound.
        assertEquals("1000", result.get("errorCode").getAsString());
        assertTrue(result.get("errorMsg").getAsString().contains("邻居"));
        assertEquals(null, found().get("deviceId"));
    }
}
