/*
 * Robolectric tests for the Bluetooth LE scan-and-bind screen, each opening it through the model
 * detail's bind button with simulated devices advertising and the Backend answering lookups and
 * binds. Phone.bluetoothOn and BleDevice set up the radio and the devices first; then
 * openFromDetail builds the screen and fills the controller and scan fields that the helpers
 * share. row finds a device's list item by MAC, shownRow finds the laid-out child showing it, and
 * tap clicks that child. The tests check the list, dialogs and toasts, the started panel intent
 * and, through the shadow LE scanner, whether any scan is still running.
 */
package com.taobao.alijk.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.alijk.view.BlueToothDialog;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.Phone;
import com.taobao.selvodor.Taps;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.HttpHost;
import devices.BleDevice;
import mtopsdk.mtop.domain.MtopResponse;
import smurfs.alink.aliyun.com.smurfsdemo.device.net.ScanBLERequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE scan-and-bind screen as the model detail opens it, with BLE devices around and the
 * backend replacement answering.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
    /**
     * Both fields are set by openFromDetail; the controller lets a test take the screen through
     * pause, stop and destroy.
     */
    private ActivityController<DeviceScanActivity> controller;
    private DeviceScanActivity scan;

    @Before
    public void setUp() {
        Backend.reset();
        HttpHost.start();
        Phone.newProcess();
    }

    /** The model detail's bind button opens the scan screen with the model's extras. */
    private void openFromDetail(String model) throws Exception {
        // The detail screen gets only a deviceModel extra, so the model alone decides where the
        // bind button leads.
        final DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent().putExtra("deviceModel", model)).setup().get();
        final Intent[] next = new Intent[1];
        // The click is retried on each poll until the detail starts an activity, so the test does
        // not depend on when the button first takes effect.
        Await.until(() -> {
            detail.findViewById(R.id.device_detail_bind_btn).performClick();
            next[0] = shadowOf(detail).getNextStartedActivity();
            return next[0] != null;
        });
        assertEquals(DeviceScanActivity.class.getName(), next[0].getComponent().getClassName());
        // setup() takes the scan screen through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(DeviceScanActivity.class, next[0]).setup();
        scan = controller.get();
    }

    private ListView list() {
        return (ListView) scan.findViewById(R.id.scan_list_view);
    }

    /**
     * Searches the adapter's data rather than its views, so it finds a device that is listed but
     * not laid out. It skips items that are not SmartDeviceInfo and returns null when no item has
     * that MAC.
     */
    private SmartDeviceInfo row(String mac) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Object item = list().getAdapter().getItem(i);
            if (item instanceof SmartDeviceInfo && mac.equals(((SmartDeviceInfo) item).macAddress)) {
                return (SmartDeviceInfo) item;
            }
        }
        return null;
    }

    /** The row view the list shows for the device with that mac. */
    private View shownRow(String mac) {
        // Only laid-out children are searched. Each child's position is mapped back to its item
        // and compared by identity with row(mac), so the result is null while that row is off
        // screen.
        for (int i = 0; i < list().getChildCount(); i++) {
            View child = list().getChildAt(i);
            if (child.isShown() && list().getItemAtPosition(list().getPositionForView(child)) == row(mac)) {
                return child;
            }
        }
        return null;
    }

    private void tap(String mac) throws Exception {
        // Waits for a laid-out row, then clicks with that child's real position and id, so the
        // item-click listener gets the same arguments a touch would give it.
        Await.until(() -> shownRow(mac) != null);
        View child = shownRow(mac);
        int position = list().getPositionForView(child);
        list().performItemClick(child, position, list().getItemIdAtPosition(position));
    }

    @Test
    public void foundScalesAreShownAndATapBindsOneAndOpensItsPanel() throws Exception {
        Phone.bluetoothOn();
        BleDevice.iot("C4:7C:8D:6A:10:21", "SV-SCALE", "0a12").serialNumber("SC2016C0021").advertise();
        BleDevice.iot("C4:7C:8D:6A:10:23", "SV-SCALE", "0a12").serialNumber("SC2016C0023").advertise();
        openFromDetail("SCALE_BLE_01");
        Await.until(() -> shownRow("C4:7C:8D:6A:10:21") != null && shownRow("C4:7C:8D:6A:10:23") != null);
        // The result line counts both advertised scales.
        assertEquals("找到2台设备", ((TextView) scan.findViewById(R.id.top_result_tv)).getText().toString());
        // The listed name is not the advertised name given to BleDevice.iot, so it does not come
        // from the advertisement.
        assertEquals("蓝牙体脂秤", row("C4:7C:8D:6A:10:21").deviceName);

        tap("C4:7C:8D:6A:10:21");
        // After the bind the screen finishes and starts the device panel for category 103 with the
        // new device id.
        Await.until(() -> scan.isFinishing());
        Intent panel = shadowOf(scan).getNextStartedActivity();
        assertEquals(DeviceContainerActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("103", panel.getStringExtra("categoryType"));
        assertNotNull(panel.getStringExtra("deviceId"));
    }

    @Test
    public void helpTextMovedUnderAFullListStillOpensTheBluetoothHelp() throws Exception {
        Phone.bluetoothOn();
        // Twelve scales, with MAC endings 10 through 21, fill the list so that the help text moves
        // into a footer.
        for (int i = 10; i < 22; i++) {
            BleDevice.iot("C4:7C:8D:6A:11:" + i, "SV-SCALE", "0a12").serialNumber("SC2016C01" + i).advertise();
        }
        openFromDetail("SCALE_BLE_01");
        Await.until(() -> list().getFooterViewsCount() == 1);
        // Scrolls to the last position so the footer is laid out among the children; the
        // always-true wait is used only to let pending work run before they are read.
        list().setSelection(list().getCount() - 1);
        Await.until(() -> true);
        View help = null;
        for (int i = 0; i < list().getChildCount(); i++) {
            View child = list().getChildAt(i);
            // The last shown child that has the help text's id is kept.
            if (child.getId() == R.id.bottom_desc_tv && child.isShown()) {
                help = child;
            }
        }
        assertNotNull(help);
        help.performClick();
        assertTrue(Taps.dialog() instanceof BlueToothDialog && Taps.dialog().isShowing());
    }

    private String dialogMessage() {
        // Returns null when no dialog was shown or the latest one is no longer showing, so tests
        // can poll until a message appears.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aBoundDeviceGoesStraightToItsPanel() throws Exception {
        Phone.bluetoothOn();
        BleDevice.iot("C4:7C:8D:6A:10:04", "SV-SCALE", "0a12").serialNumber("SC2016C0004").advertise();
        openFromDetail("SCALE_BLE_01");
        Await.until(() -> row("C4:7C:8D:6A:10:04") != null);
        tap("C4:7C:8D:6A:10:04");
        // The tap leads straight to the panel for the already-bound device 50004 and finishes the
        // screen, with no wait between the tap and reading the started intent.
        Intent panel = shadowOf(scan).getNextStartedActivity();
        assertEquals(DeviceContainerActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("50004", panel.getStringExtra("deviceId"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void vendorDeviceFoundByItsNameIsRegisteredAndBound() throws Exception {
        Phone.bluetoothOn();
        // This device advertises only a name. The scale beside it is also advertising but must not
        // be listed for a blood pressure model, which leaves one row.
        BleDevice.named("C4:7C:8D:6A:10:31", "SV-BP-1031").advertise();
        BleDevice.iot("C4:7C:8D:6A:10:32", "SV-SCALE", "0a12").advertise();
        openFromDetail("BP_BLE_01");
        Await.until(() -> row("C4:7C:8D:6A:10:31") != null);
        tap("C4:7C:8D:6A:10:31");
        Await.until(() -> scan.isFinishing());
        Intent panel = shadowOf(scan).getNextStartedActivity();
        assertEquals("101", panel.getStringExtra("categoryType"));
        assertNotNull(panel.getStringExtra("deviceId"));
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnThenSearchFinds() throws Exception {
        // The scale is created but not advertised until Bluetooth is on and a new search starts,
        // so only that search can find it.
        BleDevice scale = BleDevice.iot("C4:7C:8D:6A:10:21", "SV-SCALE", "0a12");
        openFromDetail("SCALE_BLE_01");
        // With Bluetooth off, the screen opens with a dialog asking to switch it on.
        assertEquals(scan.getString(R.string.selvodor_scan_device_need_enabled), dialogMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> BluetoothAdapter.getDefaultAdapter().isEnabled());
        // After the positive button enables the adapter, the STATE_ON broadcast is sent, and a
        // toast then confirms that Bluetooth is on.
        scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Await.until(() -> true);
        assertEquals(scan.getString(R.string.selvodor_scan_device_bt_enabled), ShadowToast.getTextOfLatestToast());

        scale.advertise();
        scan.findViewById(R.id.search_button).performClick();
        Await.until(() -> row("C4:7C:8D:6A:10:21") != null);
    }

    @Test
    public void bluetoothSwitchedOffWhileSearchingStopsAndAsksAgain() throws Exception {
        Phone.bluetoothOn();
        openFromDetail("SCALE_BLE_01");
        // Waits until the shadow LE scanner has an active scan before switching the radio off.
        Await.until(() -> !scanner().getActiveScans().isEmpty());
        // The adapter is disabled in its shadow, and the matching STATE_OFF broadcast is sent to
        // the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Await.until(() -> dialogMessage() != null);
        assertEquals(scan.getString(R.string.selvodor_scan_device_need_enabled), dialogMessage());
        assertEquals("提示扫描失败，请确认蓝牙状态", ((TextView) scan.findViewById(R.id.top_result_tv)).getText().toString());
        // The search button is enabled again so the user can search once Bluetooth is back.
        assertTrue(scan.findViewById(R.id.search_button).isEnabled());
    }

    @Test
    public void deviceBoundToAnotherAccountNamesItsManager() throws Exception {
        Phone.bluetoothOn();
        BleDevice.iot("C4:7C:8D:6A:10:09", "SV-SCALE", "0a12").serialNumber("SC2016C0009").advertise();
        openFromDetail("SCALE_BLE_01");
        Await.until(() -> row("C4:7C:8D:6A:10:09") != null);
        tap("C4:7C:8D:6A:10:09");
        Await.until(() -> dialogMessage() != null);
        // The device is bound to another account; the message, leading space included, is matched
        // exactly and the screen stays open.
        assertEquals(" 亲,该设备已经被邻居绑定啦！", dialogMessage());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void serialNumberThatCannotBeReadFailsTheBind() throws Exception {
        Phone.bluetoothOn();
        // The fff1 characteristic returns a single byte, which does not yield a serial number, so
        // the bind fails.
        BleDevice.iot("C4:7C:8D:6A:10:22", "SV-SCALE", "0a12").characteristic("fff1",
                BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{1}).advertise();
        openFromDetail("SCALE_BLE_01");
        Await.until(() -> row("C4:7C:8D:6A:10:22") != null);
        tap("C4:7C:8D:6A:10:22");
        Await.until(() -> dialogMessage() != null);
        assertEquals(scan.getString(R.string.selvodor_scan_device_bind_fail), dialogMessage());
    }

    @Test
    public void lookupWithoutNetworkStopsTheSearchAndSaysSo() throws Exception {
        Phone.bluetoothOn();
        BleDevice.iot("C4:7C:8D:6A:10:21", "SV-SCALE", "0a12").advertise();
        // The Bluetooth lookup request fails with a network error while the scale is advertising.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.device.getbluetooth", MtopResponse.NETWORK_ERROR, "网络错误");
        openFromDetail("SCALE_BLE_01");
        Await.until(() -> dialogMessage() != null);
        assertEquals("请检查您的网络设置后再试", dialogMessage());
        Button search = (Button) scan.findViewById(R.id.search_button);
        assertTrue(search.isEnabled());
        // After the failure the search stops, and its button offers to continue and is enabled
        // again.
        assertEquals(scan.getString(R.string.selvodor_scan_device_continue), search.getText().toString());
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    private static ShadowBluetoothLeScanner scanner() {
        // Shadow.extract returns the Robolectric shadow of the adapter's LE scanner, which the
        // tests query for active scans.
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    @Test
    public void leavingBeforeTheModelConfigArrivesLeavesNoScanRunning() throws Exception {
        Phone.bluetoothOn();
        // The config server answers only once the user has left.
        final String config = ScanBLERequest.BLE_CONFIG_SANDBOX;
        // Counted down once the screen is destroyed, which releases the held request.
        final CountDownLatch left = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        late.createContext("/", exchange -> {
            try {
                // The handler blocks for up to 10 seconds until the screen is left; after a
                // timeout or interrupt it answers anyway.
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] body;
            try (InputStream in = new URL(config).openStream()) {
                body = in.readAllBytes();
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // Passing the body length sends the response with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        late.start();
        ScanBLERequest.BLE_CONFIG_SANDBOX = "http://127.0.0.1:" + late.getAddress().getPort() + "/config";
        try {
            openFromDetail("SCALE_BLE_01");
            // The screen is paused, stopped and destroyed while the config request is still held.
            controller.pause().stop().destroy();
            left.countDown();
            // For 1.5 seconds, pending work is given a chance to run every 20 ms, so a config that
            // arrives after destroy has time to start a scan if the screen would start one.
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                Await.until(() -> true);
                Thread.sleep(20);
            }
            // No scan may remain active once the late config has been delivered.
            assertTrue(scanner().getActiveScans().isEmpty());
        } finally {
            // stop(0) closes the server at once, including when the test fails.
            late.stop(0);
        }
    }
}
