/*
 * Runs DeviceCenterBiz's vendor routes (the MXChip, HF, XK, DL, Wiimu and Opple config types)
 * against a WifiDevice on loopback, reusing DeviceCenterBizTest.Recorder for callbacks. setUp
 * resets Backend and sets the phone's current SSID; each test then starts its device, provisions
 * with SSID and PASSWORD, and checks that the device heard both through the "vendor" route and
 * that a result names it. tearDown stops provisioning, then the device, then drains the main
 * looper.
 */
package com.aliyun.alink.business.devicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCMxchipConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCOppleConfigParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Map;

import backend.Backend;
import devices.WifiDevice;

/**
 * The vendor provisioning routes of DeviceCenterBiz, each through its vendor SDK's stand-in, with
 * the Wi-Fi device stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorConfigTest {
    private static final String SSID = "HomeWifi";
    private static final String PASSWORD = "secret123";
    private static final String MODEL = "BP_WIFI_01";
    /**
     * Passed as int_ip to the MXChip and Opple params; the params-error test leaves it unset.
     */
    private static final int ROUTER_IP = 0x0101A8C0;

    private Application app;
    private WifiDevice device;
    private final DeviceCenterBizTest.Recorder recorder = new DeviceCenterBizTest.Recorder();

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        // The shadow WifiManager reports the phone as connected to SSID, so code reading the
        // phone's current connection sees it.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        DeviceCenterBiz.getInstance().stopDeviceConfig();
        if (device != null) {
            device.stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void device(String mac) throws Exception {
        device = new WifiDevice(MODEL, "SN" + mac.replace(":", ""), mac).network(SSID, PASSWORD);
        device.start();
    }

    /**
     * Generic so the caller gets its own subclass back and can set vendor fields such as int_ip
     * afterwards.
     */
    private static <T extends DCConfigParams> T params(T params, DCType type) {
        params.type = type;
        params.ssid = SSID;
        params.password = PASSWORD;
        return params;
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Unlike DeviceCenterBizTest.waitFor, this checks before the first round and runs only
        // main-looper tasks already due, without advancing the looper's clock.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The device joined through the vendor route and the result names it. */
    private Map provisioned(DCConfigParams params) throws Exception {
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params, recorder);
        // Ends on a result carrying the device's mac or on an error, so a failing route does not
        // wait the full 20 s.
        assertTrue("device answered", waitFor(() -> recorder.find("mac", device.mac) != null || recorder.error != null, 20000));
        assertNull(recorder.error);
        assertEquals("vendor", device.heardBy);
        assertEquals(SSID, device.heardSsid);
        assertEquals(PASSWORD, device.heardPassword);
        // The result is picked by mac, so results without that mac are ignored.
        return recorder.find("mac", device.mac);
    }

    @Test
    public void mxchip_ftcAnswerIsFlattened() throws Exception {
        device("A0:B1:C2:00:30:01");
        DCMxchipConfigParams params = params(new DCMxchipConfigParams(), DCType.MXChip);
        params.int_ip = ROUTER_IP;
        Map result = provisioned(params);
        assertEquals(device.sn, result.get("sn"));
        assertEquals(MODEL, result.get("model"));
    }

    @Test
    public void hf_deviceJsonIsHandedOn() throws Exception {
        device("A0:B1:C2:00:30:02");
        assertEquals(device.sn, provisioned(params(new DCConfigParams(), DCType.HF)).get("sn"));
    }

    @Test
    public void konke_deviceJsonIsHandedOn() throws Exception {
        device("A0:B1:C2:00:30:03");
        assertEquals(device.sn, provisioned(params(new DCConfigParams(), DCType.XK)).get("sn"));
    }

    @Test
    public void broadbox_sendsThePasswordWithThePhonesNetwork() throws Exception {
        device("A0:B1:C2:00:30:04");
        assertEquals(device.sn, provisioned(params(new DCConfigParams(), DCType.DL)).get("sn"));
    }

    @Test
    public void wiimu_jsonQuotedInTheSdkTextIsCutOut() throws Exception {
        device("A0:B1:C2:00:30:05");
        assertEquals(MODEL, provisioned(params(new DCConfigParams(), DCType.Wiimu)).get("model"));
    }

    @Test
    public void opple_reportsTheDiscoveredDeviceInUpperCase() throws Exception {
        // The device's mac is lower case here while the assertion expects upper case, so the route
        // must report it upper-cased.
        device("a0:b1:c2:00:30:06");
        DCOppleConfigParams params = params(new DCOppleConfigParams(), DCType.Opple);
        params.int_ip = ROUTER_IP;
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params, recorder);
        assertTrue(waitFor(() -> !recorder.results.isEmpty() || recorder.error != null, 20000));
        assertNull(recorder.error);
        // The first result is read directly, since the device's mac and the reported one differ in
        // case and find would not match.
        assertEquals("A0:B1:C2:00:30:06", recorder.results.get(0).get("mac"));
        assertEquals("vendor", device.heardBy);
    }

    @Test
    public void wrongParameters_areParamsErrors() throws Exception {
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params(new DCMxchipConfigParams(), DCType.MXChip), recorder);
        // The wait's outcome is ignored; the assertion afterwards is what fails if no error
        // arrived.
        waitFor(() -> recorder.error != null, 2000);
        assertEquals(DCErrorCode.ID_PARAMS_ERROR, recorder.error.id);

        recorder.error = null;
        // Neither call sets int_ip, and this one also pairs DCType.Opple with a
        // DCMxchipConfigParams; both must be rejected without any result.
        DeviceCenterBiz.getInstance().startDeviceConfig(app, params(new DCMxchipConfigParams(), DCType.Opple), recorder);
        waitFor(() -> recorder.error != null, 2000);
        assertEquals(DCErrorCode.ID_PARAMS_ERROR, recorder.error.id);
        assertTrue(recorder.results.isEmpty());
    }
}
