/*
 * Opens the blood-pressure panel through the container test's row intent and checks its native
 * header. It covers the bound device's title and right-hand action, the loading text as the device
 * page reports connect and disconnect, and the drawer of tips that tapping the title opens and
 * closes. It also covers the prompt that turns Bluetooth on and the bind entry once the device is
 * unbound. setUp resets the backend, reports Bluetooth on and drops the Bluetooth hub singleton.
 * open must run before text, page or any header lookup, because those read the panel and header
 * fields it sets.
 */
package com.taobao.alijk.view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.taobao.alijk.activity.DeviceContainerActivity;
import com.taobao.alijk.activity.DeviceContainerActivityTest;
import com.taobao.alijk.activity.DeviceTypeListActivity;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.DevicePage;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device header of the blood-pressure panel: the category's bound device, its connect state
 * as the device page reports it, the tips drawer, the Bluetooth prompt and the entry to bind one.
 */
@RunWith(RobolectricTestRunner.class)
public class BTLoadingNativeHeaderViewTest {
    /**
     * Set by open; text and page dereference these, so each test calls open before them.
     */
    private DeviceContainerActivity panel;
    private BTLoadingNativeHeaderView header;

    @Before
    public void setUp() {
        Backend.reset();
        // Tests that need Bluetooth off call bluetooth(false) after this and before open.
        bluetooth(true);
        // The process-wide Bluetooth hub belongs to the app's process: each test starts a new one.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.taobao.alijk.util.BTManager.class, "sInstance", null);
    }

    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // Enabled and state are set together so the two never disagree.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }

    private void open() throws Exception {
        // Uses the same helper as the container test, with device 30002, the one the unbind test
        // removes.
        Intent row = DeviceContainerActivityTest.rowIntent("101", "30002", "01", "BP_BLE_01", "20003");
        panel = Robolectric.buildActivity(DeviceContainerActivity.class, row).setup().get();
        // The cast fails if the layout's header is some other view type.
        header = (BTLoadingNativeHeaderView) panel.findViewById(R.id.aljk_care_btloading_header);
    }

    private String text(int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    private DevicePage page() {
        // Wraps the panel's web view, through which the test plays the part of the device page.
        return new DevicePage(panel.findViewById(R.id.aljk_care_container_webview));
    }

    @Test
    public void showsTheBoundDeviceAndItsConnectState() throws Exception {
        open();
        // Waiting on the title confirms the bound device has been fetched, and the loading text
        // still shows connecting because the page has not reported yet.
        Await.until(() -> "蓝牙血压计".equals(text(R.id.selvodor_care_btl_device_title)));
        assertEquals("管理", text(R.id.selvodor_care_btl_right_text));
        assertEquals("正在连接设备…", text(R.id.loading_description));
        // The page first reports loaded and then the connected state, as a loaded device page
        // does.
        page().loaded();
        page().state("CONNECTTED");
        Await.until(() -> "蓝牙血压计已连接".equals(text(R.id.selvodor_care_connect_status_tv)));
        // isConnecting reads true once connected and false after the disconnect below.
        assertTrue(header.isConnecting());
        page().state("DISCONNECT");
        Await.until(() -> "设备已断开".equals(text(R.id.loading_description)));
        assertFalse(header.isConnecting());
    }

    @Test
    public void drawerOpensWithTheTipsOfTheStateAndCloses() throws Exception {
        open();
        Await.until(() -> "蓝牙血压计".equals(text(R.id.selvodor_care_btl_device_title)));
        // The drawer is taken from the header's field so the test can poll isOpened directly.
        JKMultiDirectionSlidingDrawer drawer = header.mDrawerView.getDrawer();
        // Tapping the title toggles the drawer: the first tap opens it with the tip for the
        // current state, and the second tap closes it.
        header.findViewById(R.id.selvodor_care_btl_device_title).performClick();
        Await.until(drawer::isOpened);
        assertEquals("按下血压计开始键", text(R.id.bar_title));
        header.findViewById(R.id.selvodor_care_btl_device_title).performClick();
        Await.until(() -> !drawer.isOpened());
    }

    @Test
    public void bluetoothOffPromptTurnsItOnAndConnects() throws Exception {
        // Bluetooth is off before open, so the header starts with the prompt to switch it on.
        bluetooth(false);
        open();
        Await.until(() -> "请打开手机蓝牙".equals(text(R.id.loading_description)));
        page().loaded();
        // Tapping the status once the page is loaded brings up the Bluetooth prompt.
        header.findViewById(R.id.selvodor_care_btl_devcie_status).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要开启蓝牙才能搜索设备", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's handling, which must turn the shadow adapter on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(BluetoothAdapter.STATE_ON, BluetoothAdapter.getDefaultAdapter().getState());
        // The system turns Bluetooth on and tells the app.
        bluetooth(true);
        // The state-changed broadcast with STATE_ON is what the header must act on to resume
        // connecting.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Connecting shows up as the page being sent a script containing connectBTDevice.
        Await.until(() -> page().lastScript() != null && page().lastScript().contains("connectBTDevice"));
        assertEquals("正在连接设备…", text(R.id.loading_description));
    }

    @Test
    public void withoutDeviceTheEntryOpensTheModelList() throws Exception {
        // Unbinding device 30002 on the backend before open leaves the category with no bound
        // device; the SUCCESS check stops the test if the unbind failed.
        Map<String, String> unbind = new HashMap<>();
        unbind.put("deviceId", "30002");
        assertEquals("SUCCESS", Backend.get().call("mtop.selvodor.fmhealth.smart.device.unbind", "1.0", unbind, false, null).getRetCode());
        open();
        Await.until(() -> "还没有绑定设备".equals(text(R.id.selvodor_care_btl_device_title)));
        assertEquals("绑定", text(R.id.selvodor_care_btl_right_text));
        header.findViewById(R.id.selvodor_care_btl_right_text).performClick();
        Intent models = shadowOf(panel).getNextStartedActivity();
        assertEquals(DeviceTypeListActivity.class.getName(), models.getComponent().getClassName());
        // The model list must receive category 101, so it shows models of the blood-pressure
        // category.
        assertEquals("101", models.getStringExtra("categoryType"));
    }
}
