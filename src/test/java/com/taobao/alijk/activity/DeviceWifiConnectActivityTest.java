/*
 * Runs the Wi-Fi blood-pressure model through its detail, setup and connect screens while a
 * WifiDevice listens for the provisioning broadcast, then checks the outcome both on screen and in
 * Backend's stored state. setUp resets the backend, puts the phone on SSID and registers Events on
 * the default EventBus. tearDown unregisters Events, stops DeviceCenterBiz's device config and
 * stops the device, so no broadcast or listener carries into the next test. connect builds the
 * screen chain, and server, found, iotUuid and iotBindCode query backend APIs directly to see what
 * was registered and bound. Tests cover a new device, a Wi-Fi reset, protocol 1.1, a wrong
 * password, a device bound elsewhere, a backend refusal, back during provisioning and a missing
 * SSID.
 */
package com.taobao.alijk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.DeviceCenterBiz;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.event.WifiResetEvent;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import de.greenrobot.event.EventBus;
import devices.WifiDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a Wi-Fi blood-pressure monitor as a user does: model detail, Wi-Fi setup, provisioning
 * by one-key broadcast with the device stand-in on loopback, register and bind at the IoT cloud
 * and the app's backend (the backend replacement).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceWifiConnectActivityTest {
    /**
     * The phone's network and the network the device is told to join; the connect screen must show
     * it and the bound record must store it.
     */
    private static final String SSID = "HomeWifi";
    private static final String PASSWORD = "secret123";
    private static final String MODEL = "BP_WIFI_01";

    private Application app;
    /**
     * Set by device(mac) so tearDown can stop whichever device a test started; stays null in tests
     * that start none.
     */
    private WifiDevice device;
    private final Events events = new Events();

    /** What the other screens hear. */
    public static class Events {
        /**
         * Kept in post order, so last can return the most recent event of a type.
         */
        final List<Object> posted = new ArrayList<>();

        /**
         * EventBus of this package finds subscriber methods by the name onEvent and their
         * parameter type, so each event type needs its own public overload.
         */
        public void onEvent(FinishRequestEvent e) {
            posted.add(e);
        }

        public void onEvent(DeviceChangeEvent e) {
            posted.add(e);
        }

        public void onEvent(WifiResetEvent e) {
            posted.add(e);
        }

        <T> T last(Class<T> type) {
            // Walks the whole list and keeps the last match; null means no event of that type was
            // posted, which tests assert for absence.
            T found = null;
            for (Object e : posted) {
                if (type.isInstance(e)) {
                    found = type.cast(e);
                }
            }
            return found;
        }
    }

    @Before
    public void setUp() {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        // The network is faked before any screen is built, because the screens read the SSID when
        // they open.
        onWifi(SSID);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // Stops any provisioning still broadcasting, so the next test's device does not hear it.
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        if (device != null) {
            device.stop();
        }
    }

    /** The phone is on this Wi-Fi. */
    private void onWifi(String ssid) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected Wi-Fi, then gives WifiManager a connection info
        // carrying the SSID that the screens display.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private WifiDevice device(String mac) throws Exception {
        // The serial number is "SN" plus the MAC without colons: "A0:B1:C2:00:10:01" gives
        // "SNA0B1C2001001"; network() hands the device the SSID and password it compares against
        // what it hears.
        device = new WifiDevice(MODEL, "SN" + mac.replace(":", ""), mac).network(SSID, PASSWORD);
        return device;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the intent the screen launched and checks its class before building, so a wrong
        // route fails with a message naming the source screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the model detail of BP_WIFI_01 (reset: as the owners screen's Wi-Fi row opens it) to the connect screen. */
    private DeviceWifiConnectActivity connect(boolean reset, String password) throws Exception {
        Intent intent = new Intent(app, DeviceDetailActivity.class).putExtra("deviceModel", MODEL);
        // These extras make the detail open in Wi-Fi reset mode for an existing device, with
        // category "101" and a name already known.
        if (reset) {
            intent.putExtra("deviceName", "Wi-Fi血压计").putExtra("categoryType", "101").putExtra("wifiReset", true);
        }
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        // The detail text fills once the backend returns the model; clicking bind earlier would
        // start no setup screen.
        Await.until(() -> ((TextView) detail.findViewById(R.id.device_detail_tv)).getText().length() > 0);
        detail.findViewById(R.id.device_detail_bind_btn).performClick();
        DeviceWifiSetUpActivity setup = next(detail, DeviceWifiSetUpActivity.class);
        ((EditText) setup.findViewById(R.id.wifi_password_middle_et)).setText(password);
        setup.findViewById(R.id.start_add_button).performClick();
        return next(setup, DeviceWifiConnectActivity.class);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The backend's answer to an API, as the server holds its state now. */
    private static JsonObject server(String api, String... params) {
        Map<String, String> map = new HashMap<>();
        // params are flat key/value pairs: ("uuid", u) becomes {uuid=u}; an odd count throws on
        // the last key's missing value.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        // Calls the backend in-process with version "1.0" and unwraps the top-level "data" object
        // of its JSON reply.
        byte[] body = Backend.get().call(api, "1.0", map, false, null).getBytedata();
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
    }

    private static JsonObject found(String mac) {
        // The backend's record for this model and MAC; tests treat a missing deviceId as not
        // bound.
        return server("mtop.selvodor.fmhealth.smart.device.getbluetooth", "deviceModel", MODEL, "macAddress", mac);
    }

    private static String iotUuid(String mac) {
        // The uuid sits one level deeper, under data.data; tests rely on it matching the uuid the
        // flow registered for the same MAC.
        return server("mtop.alink.app.core.device.registerbyuser", "model", MODEL, "mac", mac)
                .getAsJsonObject("data").get("uuid").getAsString();
    }

    private static String iotBindCode(String uuid) {
        // Tests compare this code with "3086", which the first test's assertion message ties to
        // the device being bound at the IoT cloud.
        return server("mtop.alink.app.core.user.binddevice", "uuid", uuid).get("code").getAsString();
    }

    @Test
    public void newDevice_provisionedRegisteredBoundAndOpensThePanel() throws Exception {
        device("A0:B1:C2:00:10:01").start();
        DeviceWifiConnectActivity connect = connect(false, PASSWORD);
        assertEquals(SSID, text(connect, R.id.wifi_name_tv));

        // The success dialog marks the end of provisioning and binding, which happen over real
        // sockets off the main thread, so the wait allows up to 30 s of wall time.
        Await.until(() -> dialog() != null, 30000);
        // The device records what it received: heardBy must be "v1" and heardPassword the typed
        // password.
        assertEquals("v1", device.heardBy);
        assertEquals(PASSWORD, device.heardPassword);
        assertEquals(100, ((ProgressBar) connect.findViewById(R.id.progressbar)).getProgress());
        String uuid = iotUuid(device.mac);
        assertEquals("bound to the account at the IoT cloud", "3086", iotBindCode(uuid));
        // The backend binding must reuse the IoT uuid as deviceId and store the phone's SSID.
        JsonObject bound = found(device.mac);
        assertEquals(uuid, bound.get("deviceId").getAsString());
        assertEquals(SSID, bound.get("ssid").getAsString());
        assertEquals("设备测量的数据将自动上传", shadowOf(dialog()).getMessage().toString());

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the button: starting the panel and
        // posting events.
        shadowOf(Looper.getMainLooper()).idle();
        Intent panel = shadowOf(connect).getNextStartedActivity();
        assertEquals(DeviceContainerActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("101", panel.getStringExtra("categoryType"));
        // These status values are what the flow posts after a successful add; the setup screen in
        // its own test finishes on FinishRequestEvent(1).
        assertEquals(1, events.last(FinishRequestEvent.class).status);
        assertEquals(65298, events.last(DeviceChangeEvent.class).status);
        assertEquals(uuid, events.last(DeviceChangeEvent.class).deviceId);
        // A new device posts no WifiResetEvent; only the reset path does.
        assertNull(events.last(WifiResetEvent.class));
        assertTrue(connect.isFinishing());
    }

    @Test
    public void wifiReset_boundDeviceOnlyGetsItsNewWifiName() throws Exception {
        device("A0:B1:C2:00:10:02").start();
        // Registers and binds the device at the IoT cloud, then binds it at the backend with
        // "OldWifi", so the flow starts from an already bound device.
        String uuid = iotUuid(device.mac);
        iotBindCode(uuid);
        server("mtop.selvodor.fmhealth.smart.device.bind", "deviceModel", MODEL, "deviceId", uuid,
                "macAddress", device.mac, "linkType", "2", "wifiName", "OldWifi");

        DeviceWifiConnectActivity connect = connect(true, PASSWORD);
        Await.until(() -> dialog() != null, 30000);
        // After the reset the record holds the new SSID and still the same deviceId, so no second
        // binding replaced it.
        assertEquals(SSID, found(device.mac).get("ssid").getAsString());
        assertEquals(uuid, found(device.mac).get("deviceId").getAsString());

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SSID, events.last(WifiResetEvent.class).newWifiSsid);
        assertTrue(connect.isFinishing());
    }

    @Test
    public void v11Device_answersWithTheCatalogueModelAndIsBound() throws Exception {
        // The device uses protocol "1.1" with its own auth port; the test checks only that it ends
        // bound under the uuid registered for its MAC.
        device("A0:B1:C2:00:10:03").protocol("1.1").authPort(65143).start();
        connect(false, PASSWORD);
        Await.until(() -> dialog() != null, 30000);
        assertEquals(iotUuid(device.mac), found(device.mac).get("deviceId").getAsString());
    }

    @Test
    public void wrongPassword_progressEachSecondThenTimeoutAndRetryReturnsToTheDetail() throws Exception {
        device("A0:B1:C2:00:10:04").start();
        DeviceWifiConnectActivity connect = connect(false, "wrong-pass");
        // Waits in wall time until the device has heard the wrong password, then drives the
        // progress with the main looper's clock.
        Await.until(() -> "wrong-pass".equals(device.heardPassword), 15000);
        ProgressBar progress = (ProgressBar) connect.findViewById(R.id.progressbar);
        assertEquals(1, progress.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time take the bar from 1 to 16 while the failure view stays
        // hidden.
        assertEquals(16, progress.getProgress());
        assertFalse(connect.findViewById(R.id.wifi_connect_fail).isShown());

        // After 49 more seconds, 59 in all, the attempt has timed out and the failure view shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
        assertTrue(connect.findViewById(R.id.wifi_connect_fail).isShown());
        assertEquals("设备配网失败", text(connect, R.id.no_possible_fail_tv));
        assertFalse(device.joined());
        // Real sleeps because the device counts packets on a real socket: a count unchanged over
        // one second means broadcasting has ended.
        Thread.sleep(500);
        int heard = device.framePackets();
        Thread.sleep(1000);
        assertEquals("provisioning stopped", heard, device.framePackets());
        // A failed attempt leaves no backend binding for the MAC.
        assertNull(found(device.mac).get("deviceId"));

        connect.findViewById(R.id.match_retry).performClick();
        Intent detail = shadowOf(connect).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MODEL, detail.getStringExtra("deviceModel"));
        // Retry posts status 2, unlike the 1 of a successful add, and reopens the detail for the
        // same model.
        assertEquals(2, events.last(FinishRequestEvent.class).status);
        assertTrue(connect.isFinishing());
    }

    @Test
    public void deviceBoundToAnotherAccount_failsWithoutBinding() throws Exception {
        // No step here pre-binds this MAC, so the bound-elsewhere outcome comes from how Backend
        // or the device answers for it.
        device("A0:B1:C2:00:10:09").start();
        DeviceWifiConnectActivity connect = connect(false, PASSWORD);
        Await.until(() -> connect.findViewById(R.id.wifi_connect_fail).isShown(), 30000);
        assertEquals("设备已被绑定", text(connect, R.id.no_possible_fail_tv));
        // Unlike a timeout, this failure hides the possible-causes view.
        assertEquals(View.GONE, connect.findViewById(R.id.possible_fail_view).getVisibility());
        assertNull(found(device.mac).get("deviceId"));
        assertNull(dialog());
    }

    @Test
    public void bindRefusedByTheBackend_undoesTheIotBindAndFails() throws Exception {
        device("A0:B1:C2:00:10:05").start();
        // Only the next backend bind call fails, with this code and message; the message must
        // appear on the failure screen.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.device.bind", "FAIL_BIZ_DEVICE_BIND", "绑定失败，请重试");
        DeviceWifiConnectActivity connect = connect(false, PASSWORD);
        Await.until(() -> connect.findViewById(R.id.wifi_connect_fail).isShown(), 30000);
        assertEquals("绑定失败，请重试", text(connect, R.id.no_possible_fail_tv));
        String uuid = iotUuid(device.mac);
        // The app undoes the IoT binding after the backend refusal and not right away, so the bind
        // code is polled for up to 5 s until it is no longer "3086".
        Await.until(() -> !"3086".equals(iotBindCode(uuid)), 5000);
        JsonElement deviceId = found(device.mac).get("deviceId");
        assertNull(deviceId);
    }

    @Test
    public void backDuringProvisioning_asksAndStops() throws Exception {
        device("A0:B1:C2:00:10:06").start();
        DeviceWifiConnectActivity connect = connect(false, "wrong-pass");
        Await.until(() -> device.framePackets() > 0, 15000);
        // Back during provisioning asks first, so the screen must not finish until the positive
        // button is pressed.
        connect.onBackPressed();
        assertFalse(connect.isFinishing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connect.isFinishing());
        // Same packet-count check as in the wrong-password test: the broadcast must end once the
        // screen closes.
        Thread.sleep(500);
        int heard = device.framePackets();
        Thread.sleep(1000);
        assertEquals("provisioning stopped", heard, device.framePackets());
    }

    @Test
    public void noSsid_closesAtOnce() {
        // Without an SSID_NAME extra the screen finishes during setup and nothing is provisioned.
        DeviceWifiConnectActivity connect = Robolectric.buildActivity(DeviceWifiConnectActivity.class,
                new Intent(app, DeviceWifiConnectActivity.class).putExtra("deviceModel", MODEL)).setup().get();
        assertTrue(connect.isFinishing());
    }
}
