/*
 * Robolectric tests that open a model's detail screen through AddDeviceSteps.detail with a
 * category and a model name, then check what the screen shows and which activity its buy or bind
 * button starts. The bind tests differ only in the model chosen: a QR model leads to
 * IcQcodeBindDeviceActivity, a Bluetooth one to DeviceScanActivity and a Wi-Fi one to
 * DeviceWifiSetUpActivity. The Bluetooth and Wi-Fi tests then start that next screen with the
 * forwarded intent.
 */
package com.taobao.alijk.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.alijk.reslocator.WebPageActivity;
import com.taobao.selvodor.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.HttpHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A model's detail page, opened from its category's model list, and where its bind button leads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the same Backend and HttpHost setup.
        Backend.reset();
        HttpHost.start();
    }

    @Test
    public void showsTheModelsPicturesAndItsBuyLinkOpensTheShop() throws Exception {
        DeviceDetailActivity detail = AddDeviceSteps.detail("体脂秤", "体脂秤").get();
        ImageView logo = (ImageView) detail.findViewById(R.id.device_detail_iv);
        ImageView desc = (ImageView) detail.findViewById(R.id.device_desc_iv);
        // The images load asynchronously, so the wait ends only when both views hold a
        // BitmapDrawable instead of whatever drawable they start with.
        Await.until(() -> logo.getDrawable() instanceof BitmapDrawable && desc.getDrawable() instanceof BitmapDrawable);
        View buy = detail.findViewById(R.id.device_detail_sub_tv);
        assertTrue(buy.isShown());

        buy.performClick();
        Intent next = AddDeviceSteps.next(detail, WebPageActivity.class);
        // Only the end of the URL is checked, so the test does not depend on the host and port the
        // link is built from.
        assertTrue(next.getStringExtra(WebPageActivity.EXTRA_URL).endsWith("/static/buy.html"));
    }

    @Test
    public void bindOfAQrModelOpensTheScanner() throws Exception {
        DeviceDetailActivity detail = AddDeviceSteps.detail("体脂秤", "体脂秤").get();
        detail.findViewById(R.id.device_detail_bind_btn).performClick();
        AddDeviceSteps.next(detail, IcQcodeBindDeviceActivity.class);
    }

    @Test
    public void bindOfABluetoothModelOpensTheScanScreenWithTheModel() throws Exception {
        DeviceDetailActivity detail = AddDeviceSteps.detail("血压计", "蓝牙血压计").get();
        detail.findViewById(R.id.device_detail_bind_btn).performClick();
        Intent next = AddDeviceSteps.next(detail, DeviceScanActivity.class);
        // The extras are compared as strings; getStringExtra returns null if the detail screen
        // stored them under another type, which fails these checks.
        assertEquals("BP_BLE_01", next.getStringExtra("deviceModel"));
        assertEquals("01", next.getStringExtra("deviceType"));
        assertEquals("selvodor", next.getStringExtra("deviceSupply"));
        // The scan screen, started with the forwarded intent and not finishing, shows that these
        // extras are enough for it to stay open.
        assertFalse(AddDeviceSteps.start(DeviceScanActivity.class, next).get().isFinishing());
    }

    @Test
    public void bindOfAWifiModelOpensTheWifiSetupWithTheModel() throws Exception {
        DeviceDetailActivity detail = AddDeviceSteps.detail("血压计", "Wi-Fi血压计").get();
        detail.findViewById(R.id.device_detail_bind_btn).performClick();
        Intent next = AddDeviceSteps.next(detail, DeviceWifiSetUpActivity.class);
        assertEquals("BP_WIFI_01", next.getStringExtra("deviceModel"));
        assertEquals("101", next.getStringExtra("categoryType"));
        // The default of true makes this fail unless the extra is present and explicitly false.
        assertFalse(next.getBooleanExtra("wifiReset", true));
        // Starting the setup screen with the forwarded intent checks only that it accepts these
        // extras without throwing.
        AddDeviceSteps.start(DeviceWifiSetUpActivity.class, next);
    }
}
