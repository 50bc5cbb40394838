/*
 * Drives DeviceCenterBiz under Robolectric against a WifiDevice on loopback, through Broadcast v1
 * and v2, prepare, Router and SoftAP provisioning, discovery through DeviceDiscoveryManager2, and
 * device authorisation. Callbacks land in a Recorder or AuthRecorder, possibly from other threads,
 * and waitFor polls them while running the main looper, sleeping between rounds so background work
 * can go on. Tests that use a device start it before calling DeviceCenterBiz, and tearDown stops
 * provisioning, then the device, then drains the main looper. The SoftAP tests also hand waitFor a
 * radio Runnable that moves the shadow Wi-Fi connection to whichever network the code last
 * enabled.
 */
package com.aliyun.alink.business.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceauth.AuthStatus;
import com.aliyun.alink.business.devicecenter.deviceauth.IDeviceAuthListener;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;
import com.aliyun.alink.business.devicecenter.devicediscovery.DeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.devicediscovery.DeviceDiscoveryManager2;
import com.aliyun.alink.business.devicecenter.devicediscovery.DiscoveredDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.IotCloud;
import devices.WifiDevice;

/**
 * The device centre's routes through DeviceCenterBiz, as the app calls them, with the Wi-Fi device
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCenterBizTest {
    /**
     * The device gets SSID and PASSWORD through network(...) and params(...) sends the same pair,
     * so assertConfigSuccess can compare what the device heard with these constants.
     */
    private static final String SSID = "HomeWifi";
    private static final String PASSWORD = "secret123";
    /**
     * MODEL names the device, is expected back in each CONFIG_SUCCESS result checked by
     * assertConfigSuccess, and forms the soft AP name "alink_" + MODEL in startSoftAp.
     */
    private static final String MODEL = "BP_WIFI_01";

    private Application app;
    /**
     * Kept in a field, even when a test also holds a local of the same name, so tearDown can stop
     * it; device(...) assigns it.
     */
    private WifiDevice device;
    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty Recorder.
     */
    private final Recorder recorder = new Recorder();

    /** What the app's IConfigCallback receives. */
    static class Recorder implements IConfigCallback, IPrepareCallback {
        /**
         * Synchronized because callbacks may arrive on other threads while find iterates; each map
         * is copied on arrival so later changes to the caller's map do not alter what was
         * recorded.
         */
        final List<Map> results = Collections.synchronizedList(new ArrayList<Map>());
        /**
         * Volatile so the thread running waitFor sees values written by callback threads.
         */
        volatile DCErrorCode error;
        volatile boolean prepared;

        /**
         * Both interfaces declare onSuccess: the Map form records a provisioning result, the
         * no-argument form marks prepareDeviceConfig as done.
         */
        @Override
        public void onSuccess(Map result) {
            results.add(new java.util.HashMap(result));
        }

        @Override
        public void onSuccess() {
            prepared = true;
        }

        @Override
        public void onFailure(DCErrorCode error) {
            this.error = error;
        }

        /**
         * Returns the first recorded result whose key maps to value, or null; calling equals on
         * value means a map lacking the key simply fails to match, while a null value would throw.
         */
        Map find(String key, String value) {
            synchronized (results) {
                for (Map result : results) {
                    if (value.equals(result.get(key))) {
                        return result;
                    }
                }
            }
            return null;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WifiDevice.useLoopback();
    }

    @After
    public void tearDown() {
        // Provisioning is stopped before the device, and the main looper is drained last so
        // callbacks still queued run now rather than during the next test.
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        if (device != null) {
            device.stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WifiDevice device(String mac) throws Exception {
        // The serial number is derived from the mac: "A0:B1:C2:00:00:01" becomes "SNA0B1C2000001",
        // which assertConfigSuccess later expects in the result.
        device = new WifiDevice(MODEL, "SN" + mac.replace(":", ""), mac).network(SSID, PASSWORD);
        device.start();
        return device;
    }

    private static DCAlibabaConfigParams params(DCAliMode mode, int version) {
        DCAlibabaConfigParams params = new DCAlibabaConfigParams();
        params.type = DCType.Alibaba;
        params.ssid = SSID;
        params.password = PASSWORD;
        params.aliMode = mode;
        params.aliVersion = version;
        return params;
    }

    /** Runs the main looper until the condition holds, at most timeoutMs. */
    private static boolean waitFor(BooleanSupplier condition, long timeoutMs, Runnable eachRound) throws InterruptedException {
        // Waits by wall clock; each round advances the main looper's own clock by 50 ms, runs
        // eachRound, checks, then sleeps 50 ms of real time so other threads progress.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // handlers of the area post with a short delay: let the main looper's clock run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // eachRound runs after the looper step and before the check, so a network switch it
            // makes is seen in the same round.
            if (eachRound != null) {
                eachRound.run();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // After the deadline the looper is drained once more and the condition read a final time,
        // so work queued at the last moment still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        return waitFor(condition, timeoutMs, null);
    }

    private void assertConfigSuccess(WifiDevice device, String how) throws InterruptedException {
        // The lambda's match is not kept, so the result is looked up again once the wait succeeds.
        assertTrue("device answered", waitFor(() -> recorder.find("state", "CONFIG_SUCCESS") != null, 20000));
        Map result = recorder.find("state", "CONFIG_SUCCESS");
        assertEquals(device.mac, result.get("mac"));
        assertEquals(device.sn, result.get("sn"));
        assertEquals(MODEL, result.get("model"));
        // heardBy names the route by which the device got its credentials; these tests expect
        // "v1", "v2", "router" or "softap".
        assertEquals(how, device.heardBy);
        assertEquals(SSID, device.heardSsid);
        assertEquals(PASSWORD, device.heardPassword);
        // Success on the phone side is not enough: the device must also have been acknowledged,
        // within 5 s more.
        assertTrue("phone acked the device", waitFor(device::acked, 5000));
        assertNull(recorder.error);
    }

    @Test
    public void broadcastV1_deviceJoinsAndAnswers() throws Exception {
        WifiDevice device = device("A0:B1:C2:00:00:01");
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params(DCAliMode.Broadcast, 1), recorder);
        assertConfigSuccess(device, "v1");
    }

    @Test
    public void broadcastV1_nonAsciiSsidIsPackedAndDecoded() throws Exception {
        // The same non-ASCII SSID is both the device's network and the params' ssid, so success
        // needs the device to rebuild exactly these characters.
        device = new WifiDevice(MODEL, "SN2", "A0:B1:C2:00:00:02").network("家里的网", PASSWORD);
        device.start();
        DCAlibabaConfigParams params = params(DCAliMode.Broadcast, 1);
        params.ssid = "家里的网";
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params, recorder);
        assertTrue(waitFor(() -> recorder.find("state", "CONFIG_SUCCESS") != null, 20000));
        assertEquals("家里的网", device.heardSsid);
    }

    @Test
    public void broadcastV2_overP2p() throws Exception {
        WifiDevice device = device("A0:B1:C2:00:00:03");
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params(DCAliMode.Broadcast, 2), recorder);
        assertConfigSuccess(device, "v2");
    }

    @Test
    public void prepareV2_thenStart() throws Exception {
        WifiDevice device = device("A0:B1:C2:00:00:04");
        DCPrepareParams prepare = new DCPrepareParams();
        prepare.ssid = SSID;
        DeviceCenterBiz.getInstance().prepareDeviceConfig(app, prepare, recorder);
        // Checked without waiting, so the prepare callback is expected before prepareDeviceConfig
        // returns.
        assertTrue(recorder.prepared);
        assertTrue("device heard the prepared ssid", waitFor(() -> SSID.equals(device.preparedSsid()), 5000));
        // Preparation alone must yield no provisioning result; results appear only after
        // startDeviceConfig.
        assertTrue(recorder.results.isEmpty());
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params(DCAliMode.Broadcast, 2), recorder);
        assertConfigSuccess(device, "v2");
    }

    @Test
    public void routerMode_deviceReportsWhenTheRouterLetsItIn() throws Exception {
        WifiDevice device = device("A0:B1:C2:00:00:05");
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params(DCAliMode.Router, 1), recorder);
        // The device is told to join through the router only after provisioning has started.
        device.joinByRouter();
        assertConfigSuccess(device, "router");
    }

    @Test
    public void softAp_phoneJoinsTheDevicesApSendsCredentialsAndComesBack() throws Exception {
        WifiDevice device = device("A0:B1:C2:00:00:06");
        // Only this test opens the device's AP, which is what separates it from the unreachable
        // case below.
        device.startSoftAp();
        final int[] current = new int[1];
        // startSoftAp leaves the home network id in current[0]; it is copied now because the radio
        // overwrites current[0] as the phone moves.
        Runnable radio = startSoftAp(current);
        int homeId = current[0];
        // The radio runs each round so every network the code enables becomes the phone's
        // connection; the restore step is the signal that provisioning finished.
        assertTrue(waitFor(() -> recorder.find("step", "SOFTAP_RESTOREWIFI") != null, 30000, radio));
        assertNotNull("each step is told", recorder.find("step", "CONNECTED_SOFTAP"));
        assertNotNull(recorder.find("step", "SOFTAP_SENDDATA"));
        assertConfigSuccess(device, "softap");
        // After restoring Wi-Fi the phone must be back on the home network it started from.
        assertEquals(homeId, current[0]);
    }

    @Test
    public void softAp_deviceApUnreachable_failsAndGoesHome() throws Exception {
        // The device is running but its AP was never started, so the credentials cannot reach it.
        device("A0:B1:C2:00:00:06");
        final int[] current = new int[1];
        Runnable radio = startSoftAp(current);
        int homeId = current[0];
        assertTrue(waitFor(() -> recorder.error != null, 30000, radio));
        assertEquals(DCErrorCode.ID_CONFIG_FAILURE, recorder.error.id);
        // Failure comes without the restore step being reported, yet the phone still ends on its
        // home network.
        assertNull(recorder.find("step", "SOFTAP_RESTOREWIFI"));
        assertEquals(homeId, current[0]);
    }

    /**
     * The phone on the home Wi-Fi (its id in current[0]), the device's AP in the scan, soft AP
     * provisioning started; the returned radio moves the phone to whichever network it last enabled.
     */
    private Runnable startSoftAp(final int[] current) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as connected in ConnectivityManager so the code sees the phone online before
        // it switches networks.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration takes a quoted SSID, and connectTo passes the same quoted form as the
        // current connection.
        home.SSID = "\"" + SSID + "\"";
        int homeId = wifi.addNetwork(home);
        connectTo(wifi, home.SSID, homeId);
        // The scanned AP is named "alink_" + MODEL, matching params.model set below, so the soft
        // AP route has the device's network in the scan.
        ScanResult ap = ShadowScanResult.newInstance("alink_" + MODEL, "02:00:00:00:00:06", "[ESS]", -40, 2437);
        ap.timestamp = Long.MAX_VALUE / 2;
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));

        DCAlibabaConfigParams params = params(DCAliMode.SoftAP, 1);
        params.model = MODEL;
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params, recorder);
        current[0] = homeId;
        return () -> {
            // getLastEnabledNetwork gives the id last passed to enableNetwork; when it differs
            // from the current id, the phone is connected to that network under its stored SSID.
            Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
            if (last != null && last.first != current[0]) {
                current[0] = last.first;
                connectTo(wifi, shadowOf(wifi).getWifiConfiguration(last.first).SSID, last.first);
            }
        };
    }

    /**
     * Replaces the shadow WifiManager's connection info, so code reading getConnectionInfo sees
     * this SSID and network id.
     */
    private static void connectTo(WifiManager wifi, String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void mdnsDiscovery_findsTheDeviceOnTheLan() throws Exception {
        WifiDevice device = device("A0:B1:C2:00:00:07");
        final List<DiscoveredDevice> found = Collections.synchronizedList(new ArrayList<DiscoveredDevice>());
        DeviceDiscoveryListener listener = new DeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(DiscoveredDevice d) {
                found.add(d);
            }

            @Override
            public void onDeviceAuthed(DiscoveredDevice d) {
            }
        };
        DeviceDiscoveryManager2 discovery = DeviceDiscoveryManager2.getInstance();
        discovery.setContext(app);
        // Added before discovery restarts so no find is missed, and removed in finally even when
        // an assertion fails.
        discovery.addListener(listener, true);
        try {
            discovery.restartDiscovery();
            device.joinByRouter();
            // Both must hold: the manager knows the mac and the listener has been called.
            assertTrue(waitFor(() -> discovery.getDevice(device.mac) != null && !found.isEmpty(), 20000));
            DiscoveredDevice d = discovery.getDevice(device.mac);
            assertEquals(MODEL, d.model);
            assertEquals(device.sn, d.sn);
            // This device was built without protocol(...), and discovery reports its version as
            // "1.0".
            assertEquals("1.0", d.version);
        } finally {
            discovery.removeListener(listener);
        }
    }

    @Test
    public void deviceAuth_v11DeviceIsFoundAuthorisedAndBound() throws Exception {
        // A protocol "1.1" device with its own auth port; the other auth test uses a different
        // port.
        device = new WifiDevice(MODEL, "SN8", "A0:B1:C2:00:00:08").network(SSID, PASSWORD).protocol("1.1").authPort(65141);
        device.start();
        DCAlibabaConfigParams params = params(DCAliMode.Broadcast, 1);
        params.model = MODEL;
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params, recorder);
        assertTrue(waitFor(() -> recorder.find("step", "CODE_FOUND_WAIT_AUTH_DEVICE ") != null, 30000));
        assertEquals(device.mac, recorder.find("step", "CODE_FOUND_WAIT_AUTH_DEVICE ").get("mac"));
        // Provisioning is stopped once the device is found awaiting auth; authorisation then runs
        // separately, by mac.
        DeviceCenterBiz.getInstance().stopDeviceConfig();

        AuthRecorder auth = new AuthRecorder();
        DeviceCenterBiz.getInstance().authDevice(device.mac, "code-1", auth);
        // Waits for either outcome so a failure ends the wait early; the asserts below tell which
        // one arrived.
        assertTrue(waitFor(() -> auth.udid != null || auth.error != null, 20000));
        assertNull(auth.error);
        // A successful bind reports "udid-" followed by the device's uuid.
        assertEquals("udid-" + device.uuid, auth.udid);
        assertTrue(auth.statuses.contains(AuthStatus.RequestToken));
        assertTrue(auth.statuses.contains(AuthStatus.WaitResult));
        // The finished session stops listening for the device.
        assertTrue(waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(f -> f.getClassName().endsWith("RecvDataTask"))), 5000));
    }

    @Test
    public void deviceAuth_deviceBoundToSomeoneElseFails() throws Exception {
        device = new WifiDevice(MODEL, "SN9", "A0:B1:C2:00:00:09").network(SSID, PASSWORD).protocol("1.1").authPort(65142);
        device.start();
        // This device is reached by discovery alone, without provisioning, so authDevice can
        // resolve its mac.
        device.joinByRouter();
        DeviceDiscoveryManager2.getInstance().setContext(app);
        DeviceDiscoveryManager2.getInstance().restartDiscovery();
        assertTrue(waitFor(() -> DeviceDiscoveryManager2.getInstance().getDevice(device.mac) != null, 20000));
        // The device's uuid is marked as bound elsewhere before auth, which must then fail with
        // error id 3204.
        IotCloud.boundElsewhere(device.uuid, "20009");

        AuthRecorder auth = new AuthRecorder();
        DeviceCenterBiz.getInstance().authDevice(device.mac, "code-2", auth);
        assertTrue(waitFor(() -> auth.udid != null || auth.error != null, 20000));
        assertNull(auth.udid);
        assertEquals(3204, auth.error.id);
    }

    /**
     * Collects what authDevice reports; statuses is synchronized and the outcome fields volatile
     * for the same cross-thread reasons as in Recorder.
     */
    static class AuthRecorder implements IDeviceAuthListener {
        final List<AuthStatus> statuses = Collections.synchronizedList(new ArrayList<AuthStatus>());
        volatile String udid;
        volatile DCErrorCode error;

        @Override
        public void onSuccess(String uuid) {
            udid = uuid;
        }

        @Override
        public void onFail(DCErrorCode error) {
            this.error = error;
        }

        @Override
        public void onStatusChange(AuthStatus status) {
            statuses.add(status);
        }
    }

    @Test
    public void wrongParameters_areParamsErrors() throws Exception {
        // Each bad call is asserted right after it returns, so these errors are reported
        // synchronously; error is cleared between calls so each assertion reads the latest one.
        DeviceCenterBiz biz = DeviceCenterBiz.getInstance();
        biz.startDeviceConfig(app, null, recorder);
        assertEquals(DCErrorCode.ID_PARAMS_ERROR, recorder.error.id);

        recorder.error = null;
        DCAlibabaConfigParams noSsid = params(DCAliMode.Broadcast, 1);
        noSsid.ssid = null;
        biz.startDeviceConfig(app, noSsid, recorder);
        assertEquals(DCErrorCode.ID_PARAMS_ERROR, recorder.error.id);

        recorder.error = null;
        // aliVersion 3 is rejected; the other tests use 1 and 2.
        biz.startDeviceConfig(app, params(DCAliMode.Broadcast, 3), recorder);
        assertEquals(DCErrorCode.ID_PARAMS_ERROR, recorder.error.id);

        recorder.error = null;
        DCPrepareParams softAp = new DCPrepareParams();
        softAp.mode = DCAliMode.SoftAP;
        // Preparation in SoftAP mode is rejected too, and none of these calls may leave a result.
        biz.prepareDeviceConfig(app, softAp, recorder);
        assertEquals(DCErrorCode.ID_PARAMS_ERROR, recorder.error.id);
        assertTrue(recorder.results.isEmpty());

        AuthRecorder auth = new AuthRecorder();
        // No device with this mac was discovered in this test, and authDevice rejects it as a
        // parameter error.
        biz.authDevice("A0:B1:C2:00:00:FF", "code-3", auth);
        assertEquals(DCErrorCode.ID_PARAMS_ERROR, auth.error.id);
    }

    @Test
    public void wrongPassword_noAnswerUntilStopped() throws Exception {
        WifiDevice device = device("A0:B1:C2:00:00:0A");
        DCAlibabaConfigParams params = params(DCAliMode.Broadcast, 1);
        params.password = "wrong-pass";
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params, recorder);
        // The device hears the wrong password, yet it neither answers nor joins, and no error is
        // reported while sending goes on.
        assertTrue("device heard the frame", waitFor(() -> "wrong-pass".equals(device.heardPassword), 10000));
        assertFalse("no answer", waitFor(() -> !recorder.results.isEmpty(), 3000));
        assertFalse(device.joined());
        assertNull(recorder.error);

        // After stop, 500 ms lets any send in flight land before counting; the count must then
        // stay the same over the next 1.5 s.
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        Thread.sleep(500);
        int heard = device.framePackets();
        Thread.sleep(1500);
        assertEquals("nothing sent after stop", heard, device.framePackets());
        assertTrue(recorder.results.isEmpty());
        assertNotNull(device.heardSsid);
    }
}
