/*
 * Drives the "SelvodorDeviceSdkBridge" plugin the way WindVane would, using a WVUCWebView whose
 * evaluateJavascript only records each script, so every answer the plugin gives appears as a
 * script string. ran() sorts those scripts by their WindVane prefix (onSuccess, onFailure or
 * fireEvent) and parses each call's arguments as a JSON array. A Panel subscriber on the default
 * EventBus collects the events the plugin posts. Each call idles the main looper, and Await.until
 * covers answers that arrive later. Tests clear scripts between steps so that get(0) reads the
 * newest answer.
 */
package com.taobao.alijk.plugin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.webkit.ValueCallback;

import com.taobao.selvodor.Await;
import com.taobao.selvodor.Phone;
import com.taobao.selvodor.event.BarColorChangeEvent;
import com.taobao.selvodor.event.BaseDataChangeEvent;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.telnovan.diebetes.DiebetesPlusService;
import com.telnovan.diebetes.DiebetesServiceExceptionCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.HttpHost;
import devices.BleDevice;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device SDK plugin as a page calls it: the plugin the app registered at start under its name,
 * answering through the page's call-back context; what it runs in the page is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SelvodorDeviceSdkBridgePanelTest {
    /**
     * Prefixes of the three kinds of script the call-back context runs. ran() strips a prefix and
     * the closing parenthesis to leave only the argument list.
     */
    private static final String SUCCESS = "window.WindVane&&WindVane.onSuccess(";
    private static final String FAILURE = "window.WindVane&&WindVane.onFailure(";
    private static final String EVENT = "window.WindVane&&WindVane.fireEvent(";

    /** The page: the script the plugin runs in it. */
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    /**
     * Set in setUp, where evaluateJavascript is overridden so that scripts are recorded instead of
     * executed.
     */
    private WVUCWebView page;
    private WVApiPlugin plugin;
    private WVCallBackContext callback;

    /** The panel's events. */
    public static class Panel {
        /**
         * Events of all three types are kept in arrival order, so tests index them by the order of
         * the calls that posted them.
         */
        final List<Object> events = new ArrayList<>();

        public void onEvent(BaseDataChangeEvent e) {
            events.add(e);
        }

        public void onEvent(DeviceChangeEvent e) {
            events.add(e);
        }

        public void onEvent(BarColorChangeEvent e) {
            events.add(e);
        }
    }

    /**
     * One Panel per test instance. It is registered in setUp and unregistered in tearDown so
     * events never leak into another test.
     */
    private final Panel panel = new Panel();

    @Before
    public void setUp() {
        Backend.reset();
        // Bluetooth starts enabled; the Bluetooth state test turns it off itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Context app = RuntimeEnvironment.getApplication();
        page = new WVUCWebView(app) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                // Being a CopyOnWriteArrayList, the list can take a new script while a test
                // iterates it without throwing ConcurrentModificationException.
                scripts.add(script);
            }
        };
        // The page is shown in a screen.
        Robolectric.setupActivity(Activity.class).setContentView(page);
        // The plugin is created by its registered name rather than constructed, so the test covers
        // the app's registration. initialize must run before execute so the plugin has its context
        // and page.
        plugin = WVPluginManager.createPlugin("SelvodorDeviceSdkBridge");
        plugin.initialize(app, page);
        // Answers through this context become scripts evaluated on page, and so are recorded in
        // scripts.
        callback = new WVCallBackContext(page);
        EventBus.getDefault().register(panel);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(panel);
        // RECORDS and failure are static, so without this reset they would carry over into the
        // next test.
        DiebetesPlusService.RECORDS.clear();
        DiebetesPlusService.failure = null;
    }

    private boolean call(String action, String params) {
        boolean handled = plugin.execute(action, params, callback);
        // Idling the main looper runs whatever the plugin posted there, so answers posted to the
        // main thread are already in scripts when call returns. Work on other threads still needs
        // Await.until.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** The arguments of each script run in the page that starts with the prefix. */
    private List<JSONArray> ran(String prefix) throws Exception {
        List<JSONArray> out = new ArrayList<>();
        for (String script : scripts) {
            if (script.startsWith(prefix)) {
                // Wrapping the arguments in brackets makes them a JSON array. For example, PREFIX
                // + "a,b)" leaves "a,b", and parsing "[a,b]" gives two elements.
                out.add(new JSONArray("[" + script.substring(prefix.length(), script.length() - 1) + "]"));
            }
        }
        return out;
    }

    private List<String> events(String name) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONArray args : ran(EVENT)) {
            // The first fireEvent argument is the event name and the second is its data, returned
            // as a string for tests to parse as JSON.
            if (name.equals(args.getString(0))) {
                out.add(args.getString(1));
            }
        }
        return out;
    }

    @Test
    public void scanDiabetesPlusImportsTheMeterAndAnswersTheNewReadings() throws Exception {
        // Two meter records are loaded into the service's static list before scanning, and both
        // are expected back as new readings.
        DiebetesPlusService.RECORDS.addAll(Arrays.asList("1.0523.240101.083000", "1.0610.240102.120000"));
        assertTrue(call("scanDiabetesPlus", "{\"memberUserId\":\"20002\"}"));
        Await.until(() -> !ran(SUCCESS).isEmpty());
        // The first success argument is a JSON string whose data array holds the readings; the
        // first entry's value must be "6.10".
        JSONArray data = new JSONObject(ran(SUCCESS).get(0).getString(0)).getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("6.10", data.getJSONObject(0).getString("bloodSugarValue"));
        // The progress events arrive in order, with state 0 first and state 1 second.
        List<String> progress = events("SelvodorDeviceSdkBridge_Scan_Diabetes_Plus_Progress");
        assertEquals(0, new JSONObject(progress.get(0)).getInt("state"));
        assertEquals(1, new JSONObject(progress.get(1)).getInt("state"));

        // The same readings again: nothing new, a plain success.
        scripts.clear();
        // Scanning again with the same records loaded.
        call("scanDiabetesPlus", "{\"memberUserId\":\"20002\"}");
        Await.until(() -> !ran(SUCCESS).isEmpty());
        // With no new readings, the success carries HY_SUCCESS instead of the readings.
        assertTrue(ran(SUCCESS).get(0).getString(0).contains("HY_SUCCESS"));
    }

    @Test
    public void scanDiabetesPlusFailsWithoutAMemberOrOnAMeterError() throws Exception {
        // Without memberUserId the failure has already been answered once the looper is idle, so
        // no wait is needed.
        call("scanDiabetesPlus", "{}");
        assertTrue(new JSONObject(ran(FAILURE).get(0).getString(0)).has("errorMsg"));

        scripts.clear();
        // The injected READ_ATTR_EXCEPTION makes the meter read fail; the page must get a failure
        // and no success at all.
        DiebetesPlusService.failure = DiebetesServiceExceptionCode.READ_ATTR_EXCEPTION;
        call("scanDiabetesPlus", "{\"memberUserId\":\"20002\"}");
        Await.until(() -> !ran(FAILURE).isEmpty());
        assertTrue(ran(SUCCESS).isEmpty());
    }

    @Test
    public void bindAndUnbindAMeterOnTheServer() throws Exception {
        call("bindDevice", "{\"deviceModel\":\"SUGAR_PLUS_01\",\"deviceSource\":1,\"linkType\":1,"
                + "\"deviceMac\":\"0016A0000077\",\"deviceCode\":\"0016A0000077\",\"deviceSupply\":\"telnovan\"}");
        Await.until(() -> !ran(SUCCESS).isEmpty());
        String deviceId = new JSONObject(ran(SUCCESS).get(0).getString(0)).getString("deviceId");
        // Binding answers a deviceId made only of digits, and the unbind calls below reuse it.
        assertTrue(deviceId.matches("\\d+"));

        scripts.clear();
        call("unBindDevice", "{\"deviceSource\":1,\"deviceId\":\"" + deviceId + "\"}");
        Await.until(() -> !ran(SUCCESS).isEmpty());

        // Not bound any more: the server refuses.
        scripts.clear();
        // A second unbind of the same id must fail, because the device is no longer bound.
        call("unBindDevice", "{\"deviceSource\":1,\"deviceId\":\"" + deviceId + "\"}");
        Await.until(() -> !ran(FAILURE).isEmpty());
    }

    @Test
    public void aFailedBindAnswersTheServerMessage() throws Exception {
        // failNext makes the backend fail the next call to this register API with the given code
        // and message. The failure answered to the page must carry that message as errorMsg.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.device.register", "FAIL_BIZ_DEVICE", "设备已被绑定");
        call("bindDevice", "{\"deviceModel\":\"SUGAR_PLUS_01\",\"deviceSource\":1,\"linkType\":1,\"deviceMac\":\"0016A0000077\"}");
        Await.until(() -> !ran(FAILURE).isEmpty());
        JSONObject error = new JSONObject(ran(FAILURE).get(0).getString(0));
        assertEquals("设备已被绑定", error.getString("errorMsg"));

        // Nothing to bind: the page is answered too.
        scripts.clear();
        // Empty params must still produce a failure answer rather than no answer.
        call("bindDevice", "");
        Await.until(() -> !ran(FAILURE).isEmpty());
    }

    @Test
    public void pageNotificationsBecomePanelEvents() throws Exception {
        // Each call has posted its event by the time it returns, so panel.events holds a
        // BaseDataChangeEvent, a DeviceChangeEvent and a BarColorChangeEvent in that order.
        assertTrue(call("notifyDeviceInfos", "{\"blueToothDeviceList\":[{\"deviceId\":\"30001\",\"deviceType\":\"03\"}],\"otherDeviceList\":[]}"));
        assertTrue(call("selectDevice", "{\"deviceId\":\"30001\"}"));
        assertTrue(call("setStateColor", "0x00b4a4"));
        BaseDataChangeEvent base = (BaseDataChangeEvent) panel.events.get(0);
        assertEquals("30001", base.mBTDeviceList.get(0).deviceId);
        assertEquals("30001", ((DeviceChangeEvent) panel.events.get(1)).curentDevice.deviceId);
        // The params "0x00b4a4" give only RGB; the expected color 0xff00b4a4 adds full alpha.
        assertEquals(0xff00b4a4, ((BarColorChangeEvent) panel.events.get(2)).color);
    }

    @Test
    public void bluetoothStateAndSwitchingItOn() throws Exception {
        // With Bluetooth off the reported state is 0. openBluetooth must enable the adapter, and
        // the later STATE_ON broadcast must become a BTStateChanged event with state 1.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        call("getBluetoothState", "");
        assertEquals(0, new JSONObject(ran(SUCCESS).get(0).getString(0)).getInt("bluetoothState"));
        call("openBluetooth", "");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The test sends the state-change broadcast itself and then idles the looper, so the
        // plugin's receiver has handled STATE_ON before the event is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new JSONObject(events("SelvodorDeviceSdkBridge_BTStateChanged").get(0)).getInt("bluetoothState"));
    }

    @Test
    public void scanDeviceFiresAResultForEachDeviceOfTheModelUntilStopped() throws Exception {
        // Sets up a phone with Bluetooth on and two advertising devices: one named with the SV-BP
        // prefix, and one advertising with iot. Scanning for BP_BLE_01 must report only the first.
        HttpHost.start();
        Phone.newProcess();
        Phone.bluetoothOn();
        BleDevice.named("C4:7C:8D:6A:10:31", "SV-BP-1031").advertise();
        BleDevice.iot("C4:7C:8D:6A:10:21", "SV-SCALE", "0a12").advertise();
        assertTrue(call("scanDevice", "{\"deviceModel\":\"BP_BLE_01\"}"));
        Await.until(() -> !events("SelvodorDeviceSdkBridge_ScanResult").isEmpty());
        JSONObject found = new JSONObject(events("SelvodorDeviceSdkBridge_ScanResult").get(0));
        assertEquals("C4:7C:8D:6A:10:31", found.getString("deviceMac"));
        // There must be exactly one result, so the iot device is not reported for this model.
        assertEquals(1, events("SelvodorDeviceSdkBridge_ScanResult").size());

        call("stopScanDevice", "");
        // stopScanDevice answers one success and leaves the LE scanner with no active scans.
        assertEquals(1, ran(SUCCESS).size());
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertTrue(scanner.getActiveScans().isEmpty());
    }
}
