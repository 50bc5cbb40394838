/*
 * Checks the Wi-Fi setup screen in both network states, starting it from the exact intent the
 * model detail's bind button launches. On Wi-Fi it shows the SSID, toggles password visibility,
 * passes the network and model data to the connect screen, and finishes when a FinishRequestEvent
 * with status 1 is posted. Off Wi-Fi it links to system settings, refuses to start with a toast,
 * and picks up the new network once the activity resumes. network rewrites the faked connectivity
 * and Wi-Fi state, so a test can switch networks between lifecycle steps.
 */
package com.taobao.alijk.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.selvodor.Await;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi setup screen of a Wi-Fi model, opened from its model detail.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceWifiSetUpActivityTest {
    private static final String MODEL = "BP_WIFI_01";

    private Application app;

    @Before
    public void setUp() {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The phone's network: Wi-Fi with this SSID, or mobile data when ssid is null. */
    private void network(String ssid) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ssid yields a connected mobile network, so the screen sees a phone that is online
        // but not on Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ssid == null ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        // Each call installs a fresh connection info, so switching to "HomeWifi" later replaces
        // the empty one.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Model detail of BP_WIFI_01, its bind button: the intent that opens the setup screen. */
    private Intent fromDetail() throws Exception {
        Intent intent = new Intent(app, DeviceDetailActivity.class).putExtra("deviceModel", MODEL);
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        // The detail text fills after the backend returns the model; the bind button launches
        // nothing before then.
        Await.until(() -> ((TextView) detail.findViewById(R.id.device_detail_tv)).getText().length() > 0);
        detail.findViewById(R.id.device_detail_bind_btn).performClick();
        Intent setup = shadowOf(detail).getNextStartedActivity();
        assertEquals(DeviceWifiSetUpActivity.class.getName(), setup.getComponent().getClassName());
        return setup;
    }

    @Test
    public void onWifi_showsTheNetworkTogglesThePasswordAndStartsTheConnectScreen() throws Exception {
        network("HomeWifi");
        DeviceWifiSetUpActivity setup = Robolectric.buildActivity(DeviceWifiSetUpActivity.class, fromDetail()).setup().get();
        assertEquals("HomeWifi", ((TextView) setup.findViewById(R.id.wifi_name_tv)).getText().toString());
        // The link to set up Wi-Fi is hidden while the phone is on Wi-Fi.
        assertEquals(View.GONE, setup.findViewById(R.id.setup_wifi_tv).getVisibility());

        EditText password = (EditText) setup.findViewById(R.id.wifi_password_middle_et);
        password.setText("secret123");
        setup.findViewById(R.id.wifi_password_if).performClick();
        // The first tap switches to the visible-password variation and the second back to the
        // masked one; the assertions compare the full input-type bits.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        setup.findViewById(R.id.wifi_password_if).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        setup.findViewById(R.id.start_add_button).performClick();
        Intent connect = shadowOf(setup).getNextStartedActivity();
        assertEquals(DeviceWifiConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals("HomeWifi", connect.getStringExtra("SSID_NAME"));
        assertEquals("secret123", connect.getStringExtra("SSID_PASSWORD"));
        assertEquals(MODEL, connect.getStringExtra("deviceModel"));
        assertEquals("Wi-Fi血压计", connect.getStringExtra("deviceName"));
        // deviceType, categoryType and the image come from the model the detail loaded, not from
        // the setup screen's own input.
        assertEquals("02", connect.getStringExtra("deviceType"));
        assertEquals("101", connect.getStringExtra("categoryType"));
        assertTrue(connect.getStringExtra("deviceImage").endsWith("/static/model_bp_wifi.png"));
        // The default of true means this passes only when the extra is present and false.
        assertFalse(connect.getBooleanExtra("wifiReset", true));

        // the connect screen reports the device added
        EventBus.getDefault().post(new FinishRequestEvent(1));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void offWifi_opensSettingsAndStartsNothingUntilThePhoneIsOnWifi() throws Exception {
        network(null);
        ActivityController<DeviceWifiSetUpActivity> controller =
                Robolectric.buildActivity(DeviceWifiSetUpActivity.class, fromDetail()).setup();
        DeviceWifiSetUpActivity setup = controller.get();
        assertTrue(setup.findViewById(R.id.setup_wifi_tv).isShown());
        setup.findViewById(R.id.setup_wifi_tv).performClick();
        // The settings link opens the system settings screen through Settings.ACTION_SETTINGS.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());

        setup.findViewById(R.id.start_add_button).performClick();
        // Off Wi-Fi the start button shows a toast and launches nothing; the null check proves no
        // intent was queued.
        assertEquals("请连接WiFi", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());

        // the user joins the home Wi-Fi in the settings and comes back
        network("HomeWifi");
        // The screen rereads the network on resume; without the pause and resume the SSID text
        // would keep the old state.
        controller.pause().resume();
        assertEquals("HomeWifi", ((TextView) setup.findViewById(R.id.wifi_name_tv)).getText().toString());
        setup.findViewById(R.id.start_add_button).performClick();
        // Once on Wi-Fi the same button now opens the connect screen.
        assertEquals(DeviceWifiConnectActivity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }
}
