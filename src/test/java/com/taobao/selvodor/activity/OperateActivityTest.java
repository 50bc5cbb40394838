/*
 * Drives the H5 device page of OperateActivity through SmurfsBridge calls and checks what the page
 * gets back, with BleDevice objects answering as the scale. Each test fills the shared controller
 * and page fields, through openFromDemoEntry or by building the activity itself, before it calls
 * the page. The order is createOperateSence, then a request with method "enter", then a wait for
 * onReady; only after that are isReady, read, write and notify exercised. Calls return through
 * page.answers() in arrival order and device traffic through page.events by event name, which
 * received and connected search.
 */
package com.taobao.selvodor.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.taobao.windvane.webview.WVWebView;
import android.util.Base64;

import com.taobao.selvodor.Await;
import com.taobao.selvodor.Page;
import com.taobao.selvodor.PageScript;
import com.taobao.selvodor.Phone;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.HttpHost;
import devices.BleDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK demo's H5 device page: the page's script drives one BLE device through the SmurfsBridge
 * plugin and gets the device's events.
 */
@RunWith(RobolectricTestRunner.class)
public class OperateActivityTest {
    /**
     * MAC of the main scale; BleDevice.iot is built with the same string, and cmd puts it into
     * each command, so the page's requests are addressed to this device.
     */
    private static final String SCALE = "C4:7C:8D:6A:10:21";
    /**
     * Both fields start empty for each test and stay so until a test opens the screen; leaving the
     * screen through controller is how the connection is closed.
     */
    private ActivityController<OperateActivity> controller;
    private Page page;

    @Before
    public void setUp() {
        // Runs before every test, so each one begins with Phone.newProcess and then Bluetooth
        // switched on.
        Phone.newProcess();
        Phone.bluetoothOn();
    }

    private void openFromDemoEntry() {
        // Opens the screen the way the demo does: the entry screen's operate button starts an
        // activity, and that same intent is handed to OperateActivity, so the activity gets
        // whatever extras the button put in.
        XzDemoMainActivity entry = Robolectric.buildActivity(XzDemoMainActivity.class).setup().get();
        entry.findViewById(R.id.ble_operate_btn).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        controller = Robolectric.buildActivity(OperateActivity.class, next).setup();
        // The page wraps the activity's webView; its call, answers and events are what every test
        // asserts on.
        page = new Page((WVWebView) controller.get().findViewById(R.id.webView));
    }

    /**
     * Builds one bridge command with the model fixed to SCALE_BLE_01; uuid and data are put only
     * when not null. For example cmd("read", SCALE, "2a25", null) holds model, mac, method and
     * uuid, with no data key.
     */
    private static String cmd(String method, String mac, String uuid, String data) throws Exception {
        JSONObject cmd = new JSONObject().put("model", "SCALE_BLE_01").put("mac", mac).put("method", method);
        if (uuid != null) {
            cmd.put("uuid", uuid);
        }
        if (data != null) {
            cmd.put("data", data);
        }
        return cmd.toString();
    }

    /**
     * NO_WRAP keeps the text on one line, so it compares equal to the data strings the page
     * reports.
     */
    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Scans the onReceived events in arrival order and returns the data of the first one whose
     * uuid matches; it returns null when none matches, which makes it usable as a wait condition.
     */
    private String received(String uuid) throws Exception {
        for (String event : page.events("onReceived")) {
            JSONObject e = new JSONObject(event);
            if (uuid.equals(e.getString("uuid"))) {
                return e.getString("data");
            }
        }
        return null;
    }

    @Test
    public void pageConnectsReadsWritesAndGetsNotifiedThenLeavingClosesTheConnection() throws Exception {
        // Only fff1 (notify) and fff2 (write) are declared, each starting as a single zero byte;
        // the read of 2a25 below still answers, and the assert shows its value is the serial
        // number given here.
        BleDevice scale = BleDevice.iot(SCALE, "SV-SCALE", "0a12").serialNumber("SC2016C0021")
                .characteristic("fff1", BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[]{0})
                .characteristic("fff2", BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[]{0})
                .advertise();
        openFromDemoEntry();
        page.call("SmurfsBridge", "createOperateSence", "{\"model\":\"SCALE_BLE_01\",\"mac\":\"" + SCALE + "\",\"needPair\":\"0\"}");
        // createOperateSence yields the first answer; isReady later yields the second, so it is
        // read at index 1.
        Await.until(() -> page.answers().size() == 1);
        page.call("SmurfsBridge", "request", cmd("enter", SCALE, null, null));
        Await.until(() -> !page.events("onReady").isEmpty());
        // By the time onReady has arrived, the first onMessage event is expected to be the
        // "connected" one.
        assertEquals("connected", new JSONObject(page.events("onMessage").get(0)).getString("event"));
        page.call("SmurfsBridge", "isReady", cmd("isReady", SCALE, null, null));
        Await.until(() -> page.answers().size() == 2);
        assertEquals("1", new JSONObject(page.answers().get(1)).getJSONObject("data").getString("isReady"));

        page.call("SmurfsBridge", "request", cmd("read", SCALE, "2a25", null));
        Await.until(() -> received("2a25") != null);
        assertEquals(base64("SC2016C0021".getBytes(StandardCharsets.UTF_8)), received("2a25"));

        // The written bytes {5, 1} travel as "BQE=" and must land unchanged in the device's fff2
        // value.
        page.call("SmurfsBridge", "request", cmd("write", SCALE, "fff2", base64(new byte[]{5, 1})));
        // The stored value is checked only after the page has reported didWrite.
        Await.until(() -> page.events("onMessage").toString().contains("didWrite"));
        assertArrayEquals(new byte[]{5, 1}, scale.value("fff2"));

        // Notify is requested before the scale sends, and the bytes 0x1E, 0x02 arrive at the page
        // as "HgI=".
        page.call("SmurfsBridge", "request", cmd("notify", SCALE, "fff1", null));
        scale.send("fff1", new byte[]{0x1E, 0x02});
        Await.until(() -> received("fff1") != null);
        assertEquals(base64(new byte[]{0x1E, 0x02}), received("fff1"));

        // Taking the activity down through pause, stop and destroy must leave the scale with no
        // open connection.
        controller.pause().stop().destroy();
        assertEquals(0, scale.connections());
    }

    /**
     * Collects the mac of each "connected" onMessage event in order, so a device connected twice
     * would appear twice.
     */
    private List<String> connected() throws Exception {
        List<String> macs = new ArrayList<>();
        for (String event : page.events("onMessage")) {
            JSONObject e = new JSONObject(event);
            if ("connected".equals(e.getString("event"))) {
                macs.add(e.getString("mac"));
            }
        }
        return macs;
    }

    @Test
    public void theServedDevicePageConnectsTheAddedDeviceAndGetsItsReadings() throws Exception {
        // HttpHost.start runs before the activity so the page it loads can be served.
        HttpHost.start();
        BleDevice scale = BleDevice.iot(SCALE, "SV-SCALE", "0a12").serialNumber("SC2016C0021")
                .characteristic("fff1", BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[]{0}).advertise();
        // The activity is opened directly with model, mac and uuid extras rather than from the
        // demo entry.
        Intent added = new Intent().putExtra("model", "SCALE_BLE_01").putExtra("mac", SCALE).putExtra("uuid", "50021");
        controller = Robolectric.buildActivity(OperateActivity.class, added).setup();
        WVWebView view = (WVWebView) controller.get().findViewById(R.id.webView);
        page = new Page(view);
        // PageScript runs the page's own scripts, and the test waits through script.until so that
        // those scripts keep running while it waits.
        PageScript script = new PageScript(view, view.pageScripts());
        script.until(() -> page.events("onReady").size() == 1);
        assertEquals(1, scale.connections());
        // The reading is sent as UTF-8 bytes of a JSON text, and any data arriving for fff1 ends
        // the wait.
        scale.send("fff1", "{\"value\":66.5}".getBytes(StandardCharsets.UTF_8));
        script.until(() -> received("fff1") != null);
    }

    @Test
    public void twoDevicesOfOnePageEachConnectToTheirOwnScene() throws Exception {
        String other = "C4:7C:8D:6A:10:23";
        BleDevice scale = BleDevice.iot(SCALE, "SV-SCALE", "0a12").serialNumber("SC2016C0021");
        BleDevice second = BleDevice.iot(other, "SV-SCALE", "0a12").serialNumber("SC2016C0023");
        openFromDemoEntry();
        // Both scenes and both "enter" requests go out before either device advertises, so the
        // connections come from scanning.
        page.call("SmurfsBridge", "createOperateSence", "{\"model\":\"SCALE_BLE_01\",\"mac\":\"" + SCALE + "\",\"needPair\":\"0\"}");
        page.call("SmurfsBridge", "createOperateSence", "{\"model\":\"SCALE_BLE_01\",\"mac\":\"" + other + "\",\"needPair\":\"0\"}");
        page.call("SmurfsBridge", "broadcast", "{\"status\":true}");
        page.call("SmurfsBridge", "request", cmd("enter", SCALE, null, null));
        page.call("SmurfsBridge", "request", cmd("enter", other, null, null));
        scale.advertise();
        second.advertise();
        Await.until(() -> page.events("onReady").size() == 2);
        // The scan is expected to log a line that names the second MAC.
        assertTrue(page.events("onLog").toString().contains("扫描到设备-- mac:" + other));
        // Two connected events and one connection per device together show that neither device was
        // connected twice.
        assertEquals(2, connected().size());
        assertEquals(1, scale.connections());
        assertEquals(1, second.connections());
        // The read is addressed by MAC, so the answer must carry the second device's serial and
        // not the first's.
        page.call("SmurfsBridge", "request", cmd("read", other, "2a25", null));
        Await.until(() -> received("2a25") != null);
        assertEquals(base64("SC2016C0023".getBytes(StandardCharsets.UTF_8)), received("2a25"));
    }

    @Test
    public void aDeviceThatNeedsPairingIsReadyOnceBonded() throws Exception {
        BleDevice scale = BleDevice.iot(SCALE, "SV-SCALE", "0a12").serialNumber("SC2016C0021").advertise();
        openFromDemoEntry();
        // needPair "1" makes bonding part of entering the scene.
        page.call("SmurfsBridge", "createOperateSence", "{\"model\":\"SCALE_BLE_01\",\"mac\":\"" + SCALE + "\",\"needPair\":\"1\"}");
        page.call("SmurfsBridge", "request", cmd("enter", SCALE, null, null));
        // The bond completes first, but onReady must not arrive until confirmPairing is called on
        // the device.
        Await.until(() -> BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE).getBondState()
                == BluetoothDevice.BOND_BONDED);
        assertEquals(0, page.events("onReady").size());
        scale.confirmPairing();
        Await.until(() -> page.events("onReady").size() == 1);
        // After pairing exactly one connected event, for SCALE, is expected.
        assertEquals(Collections.singletonList(SCALE), connected());
    }

    @Test
    public void aDeviceGoingOutOfReachTellsThePage() throws Exception {
        BleDevice scale = BleDevice.iot(SCALE, "SV-SCALE", "0a12").serialNumber("SC2016C0021").advertise();
        openFromDemoEntry();
        page.call("SmurfsBridge", "createOperateSence", "{\"model\":\"SCALE_BLE_01\",\"mac\":\"" + SCALE + "\",\"needPair\":\"0\"}");
        page.call("SmurfsBridge", "request", cmd("enter", SCALE, null, null));
        Await.until(() -> page.events("onReady").size() == 1);
        // The device goes out of reach after onReady; the page is told through an onMessage event
        // containing "disconnect".
        scale.leave();
        Await.until(() -> page.events("onMessage").toString().contains("disconnect"));
        page.call("SmurfsBridge", "isReady", cmd("isReady", SCALE, null, null));
        Await.until(() -> page.answers().size() == 2);
        // The second answer now reports isReady "0", and the device holds no connection.
        assertEquals("0", new JSONObject(page.answers().get(1)).getJSONObject("data").getString("isReady"));
        assertEquals(0, scale.connections());
    }
}
