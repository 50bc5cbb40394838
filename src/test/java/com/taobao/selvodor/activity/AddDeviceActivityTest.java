/*
 * Tests the BLE SDK demo's scan list as reached from the demo entry. Before each test, setUp
 * clears the backend replacement, starts its HTTP host and resets the SDK singletons; the test
 * then advertises simulated devices before opening the screen. Scan results and backend answers
 * arrive through the main looper, so checks wait with Await.until rather than asserting straight
 * after a click.
 */
package com.taobao.selvodor.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.Await;
import com.taobao.selvodor.Phone;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.HttpHost;
import devices.BleDevice;
import smurfs.alink.aliyun.com.smurfsdemo.base.util.SemiCircleView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE SDK demo's scan list, opened from the demo entry, with BLE devices around and the
 * backend replacement answering.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    /**
     * Set by openFromDemoEntry, which each test must call before list(), row() or any toast or
     * intent checks.
     */
    private AddDeviceActivity screen;

    @Before
    public void setUp() {
        // The backend is cleared before its host starts, and the SDK singletons are dropped so
        // that they pick up this test's Bluetooth adapter.
        Backend.reset();
        HttpHost.start();
        Phone.newProcess();
    }

    private void openFromDemoEntry() {
        XzDemoMainActivity entry = Robolectric.buildActivity(XzDemoMainActivity.class).setup().get();
        entry.findViewById(R.id.ble_bind_btn).performClick();
        // getNextStartedActivity consumes the intent the entry fired, so AddDeviceActivity is
        // built with exactly the extras the entry put in it.
        Intent next = shadowOf(entry).getNextStartedActivity();
        screen = Robolectric.buildActivity(AddDeviceActivity.class, next).setup().get();
    }

    private ListView list() {
        return (ListView) screen.findViewById(R.id.listview_deviceblescan_devices);
    }

    /** The row of the device with that mac, as the list shows it. */
    private View row(String mac) {
        ListView list = list();
        // Only laid-out child rows are searched, not every adapter item, so a device scrolled out
        // of view gives null. A row matches when its name text contains "mac=" followed by the
        // address.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.textview_adddevice_devblescan_devlist_name)).getText().toString();
            if (row.isShown() && text.contains("mac=" + mac)) {
                return row;
            }
        }
        return null;
    }

    private static ShadowBluetoothLeScanner scanner() {
        // The shadow of the default adapter's LE scanner exposes which scans are still active.
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    @Test
    public void foundDevicesAreListedOnceUnderRipplesAndAddOpensTheDevicePage() throws Exception {
        Phone.bluetoothOn();
        BleDevice.iot("C4:7C:8D:6A:10:21", "SV-SCALE", "0a12").advertise();
        BleDevice.iot("C4:7C:8D:6A:10:23", "SV-SCALE", "0a12").advertise();
        BleDevice vendor = BleDevice.named("C4:7C:8D:6A:10:31", "SV-BP-1031").advertise();
        openFromDemoEntry();
        // Three different devices were advertised, so the list is expected to settle at three
        // rows.
        Await.until(() -> list().getAdapter().getCount() == 3);
        // The vendor device is advertised again after it is already listed. Await.until(() ->
        // true) idles the looper once, and the count must stay at 3.
        vendor.advertise();
        Await.until(() -> true);
        assertEquals(3, list().getAdapter().getCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.textview_deviceblescan_tips).getVisibility());
        RelativeLayout base = (RelativeLayout) screen.findViewById(R.id.relativelayout_deviceblescan_base);
        // A ripple is a FrameLayout child of the base layout whose first child is a SemiCircleView
        // and that has an animation attached; six are expected while scanning.
        int ripples = 0;
        for (int i = 0; i < base.getChildCount(); i++) {
            View child = base.getChildAt(i);
            ripples += child instanceof FrameLayout
                    && ((FrameLayout) child).getChildAt(0) instanceof SemiCircleView
                    && child.getAnimation() != null ? 1 : 0;
        }
        assertEquals(6, ripples);

        // Selecting position 2 brings the third row, the vendor device, into layout so that row()
        // can find it.
        list().setSelection(2);
        Await.until(() -> row("C4:7C:8D:6A:10:31") != null);
        row("C4:7C:8D:6A:10:31").findViewById(R.id.button_adddevice_devblescan_devlist_addbtn).performClick();
        // Tapping add must stop the scan before the device page starts.
        assertTrue(scanner().getActiveScans().isEmpty());
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), page.getComponent().getClassName());
        // The device page receives the model, the mac, the advertised name and a uuid of digits
        // only as string extras.
        assertEquals("BP_BLE_01", page.getStringExtra("model"));
        assertEquals("C4:7C:8D:6A:10:31", page.getStringExtra("mac"));
        assertEquals("SV-BP-1031", page.getStringExtra("name"));
        assertTrue(page.getStringExtra("uuid").matches("\\d+"));
    }

    private String toastAfter(View row, int button) throws Exception {
        // Reset so that getLatestToast stays null until this click's toast arrives; otherwise an
        // earlier toast would end the wait at once.
        ShadowToast.reset();
        row.findViewById(button).performClick();
        Await.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anAddedDeviceTakesATestUploadAndIsUnbound() throws Exception {
        Phone.bluetoothOn();
        BleDevice.iot("C4:7C:8D:6A:10:04", "SV-SCALE", "0a12").advertise();
        openFromDemoEntry();
        Await.until(() -> row("C4:7C:8D:6A:10:04") != null);
        View row = row("C4:7C:8D:6A:10:04");
        // Unbinding before the device is added reports that it is not registered.
        assertEquals("device not registered yet", toastAfter(row, R.id.button_adddevice_devblescan_devlist_unbindBtn));

        // The add must finish, which the started device page shows, before test upload and unbind
        // are tried.
        row.findViewById(R.id.button_adddevice_devblescan_devlist_addbtn).performClick();
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("50004", shadowOf(screen).getNextStartedActivity().getStringExtra("uuid"));
        assertEquals("Upload Success", toastAfter(row, R.id.button_adddevice_devblescan_devlist_testUploadBtn));
        assertEquals("Ubind Success", toastAfter(row, R.id.button_adddevice_devblescan_devlist_unbindBtn));
        // A second unbind after a successful one must fail; the first argument only labels the
        // assertion.
        assertEquals("device not bound", "Ubind Fail:fail 3082",
                toastAfter(row, R.id.button_adddevice_devblescan_devlist_unbindBtn));
    }

    @Test
    public void bluetoothOffAsksTheSystemToSwitchItOnThenScans() throws Exception {
        // Bluetooth LE is present but the adapter is never enabled here, so opening the screen
        // must ask the system to switch it on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleDevice.iot("C4:7C:8D:6A:10:21", "SV-SCALE", "0a12").advertise();
        openFromDemoEntry();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        Phone.bluetoothOn();
        // Bluetooth is switched on first, and then RESULT_OK is delivered for the request.
        // Scanning resumes, which the advertised device's row appearing confirms.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        Await.until(() -> row("C4:7C:8D:6A:10:21") != null);
    }
}
