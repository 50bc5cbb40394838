/*
 * Robolectric tests for the category device list in its two modes, chosen by the "type" extra: 0
 * manages the category's bound devices and offers adding one, and 1 picks a device and returns it
 * to the caller as a result. The list sits inside a pull-to-refresh view, so list() unwraps the
 * inner ListView, and the tests wait for its adapter to have rows before reading them. One test
 * runs an unbind and then a QR bind, pausing and resuming the list between the steps to make it
 * reload. Another makes the bound-device request fail to reach the retry view, which find()
 * locates by text in the shown view tree.
 */
package com.taobao.alijk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.alijk.qcode.ParserHelper;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.activity.DeviceBelongUnbindActivity;
import com.taobao.selvodor.business.out.DeviceBasicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bound devices of a category, to manage them or to pick one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerListActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    /** As a panel's device bar opens it to manage the category's devices. */
    private static Intent manage(String categoryType) {
        // The class is set by package and name, so the intent can be built before any activity
        // exists; member id 20001 is what the add-device test later expects to be forwarded to the
        // model list.
        Intent intent = new Intent();
        intent.setClassName("com.taobao.selvodor.fd.intelligent.care", DeviceManagerListActivity.class.getName());
        intent.putExtra("type", 0);
        intent.putExtra("categoryType", categoryType);
        intent.putExtra("categoryName", "设备管理");
        intent.putExtra("bundle_memberUserId", "20001");
        intent.putExtra("linkType", -1);
        return intent;
    }

    /**
     * The pull-to-refresh wrapper is not itself a ListView; getRefreshableView returns the
     * ListView inside it, which holds the adapter. The other tests in this package use it as well.
     */
    static ListView list(Activity screen) {
        return (ListView) ((TMPullToRefreshListView) screen.findViewById(R.id.category_list_view)).getRefreshableView();
    }

    @Test
    public void managesTheCategorysDevicesAndAddDeviceOpensTheModelList() throws Exception {
        DeviceManagerListActivity devices = AddDeviceSteps.start(DeviceManagerListActivity.class, manage("101")).get();
        // Rows arrive only after the asynchronous bound-device request, so the adapter is polled
        // until it has at least one.
        Await.until(() -> list(devices).getAdapter().getCount() > 0);
        // getView with a null convertView inflates a fresh row for position 0, so its text and
        // buttons can be reached without relying on the list's own layout.
        View row = list(devices).getAdapter().getView(0, null, list(devices));
        assertTrue(AddDeviceSteps.shows(row, "蓝牙血压计") && AddDeviceSteps.shows(row, "C4:7C:8D:6A:10:02"));

        row.findViewById(R.id.device_manage_btn).performClick();
        // The owners screen is expected to be started for a result with request code 1.
        assertEquals(1, shadowOf(devices).getNextStartedActivityForResult().requestCode);
        Intent owners = AddDeviceSteps.next(devices, DeviceBelongUnbindActivity.class);
        // The device travels as a parcelable DeviceBasicInfo; 30002 is the id of the device shown
        // in row 0.
        assertEquals("30002", ((DeviceBasicInfo) owners.getParcelableExtra("device_info")).deviceId);

        // The expected category name differs from the categoryName extra passed in manage(), so
        // the list forwards a name of its own rather than echoing that extra. The member id, by
        // contrast, is passed through unchanged.
        devices.findViewById(R.id.bottom_block_button).performClick();
        Intent models = AddDeviceSteps.next(devices, DeviceTypeListActivity.class);
        assertEquals("101", models.getStringExtra("categoryType"));
        assertEquals("血压计", models.getStringExtra("categoryName"));
        assertEquals("20001", models.getStringExtra("bundle_memberUserId"));
    }

    @Test
    public void inSelectModeATapReturnsTheDeviceToTheCaller() throws Exception {
        // As the blood-sugar panel opens it to pick the device to connect.
        Intent intent = new Intent();
        intent.setClassName("com.taobao.selvodor.fd.intelligent.care", DeviceManagerListActivity.class.getName());
        // Type 1 is pick mode, in which the bottom add button is hidden.
        intent.putExtra("type", 1);
        intent.putExtra("categoryType", "101");
        intent.putExtra("categoryName", "选择设备");
        intent.putExtra("linkType", 1);
        DeviceManagerListActivity devices = AddDeviceSteps.start(DeviceManagerListActivity.class, intent).get();
        Await.until(() -> list(devices).getAdapter().getCount() > 0);
        assertEquals(View.GONE, devices.findViewById(R.id.bottom_block_button).getVisibility());

        // performItemClick with a null view and position 0 calls the item-click listener directly,
        // which picks the first bound device.
        list(devices).performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf(devices);
        // Pick mode answers through setResult and finishes. The result carries the model, MAC,
        // device id and device type of that first device.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent picked = shadow.getResultIntent();
        assertEquals("BP_BLE_01", picked.getStringExtra("model"));
        assertEquals("C4:7C:8D:6A:10:02", picked.getStringExtra("mac"));
        assertEquals("30002", picked.getStringExtra("deviceId"));
        assertEquals("01", picked.getStringExtra("deviceType"));
        assertTrue(devices.isFinishing());
    }

    @Test
    public void reloadsAfterAnUnbindAndAfterABind() throws Exception {
        // The controller is kept because pausing and resuming it later is how this test makes the
        // list load again.
        ActivityController<DeviceManagerListActivity> controller = AddDeviceSteps.start(DeviceManagerListActivity.class, manage("103"));
        DeviceManagerListActivity devices = controller.get();
        Await.until(() -> list(devices).getAdapter().getCount() > 0);

        // The only scale is unbound on its owners screen.
        list(devices).getAdapter().getView(0, null, list(devices)).findViewById(R.id.device_manage_btn).performClick();
        // The intent started by the manage button is run as a real activity so that its unbind
        // flow can be driven.
        DeviceBelongUnbindActivity owners = AddDeviceSteps.start(DeviceBelongUnbindActivity.class,
                AddDeviceSteps.next(devices, DeviceBelongUnbindActivity.class)).get();
        // Waits until the unbind text appears anywhere in the owners window before reading its
        // rows.
        Await.until(() -> AddDeviceSteps.shows(owners.getWindow().getDecorView(), "解除绑定"));
        ListView ownerRows = (ListView) ((TMPullToRefreshListView) owners.findViewById(R.id.selvodor_ic_family_list)).getRefreshableView();
        View unbind = null;
        // Every row is inflated, and the last one that holds an unbind view wins. If no row has
        // one, unbind stays null and the click below fails the test.
        for (int i = 0; i < ownerRows.getAdapter().getCount(); i++) {
            View row = ownerRows.getAdapter().getView(i, null, ownerRows);
            unbind = row.findViewById(R.id.unbind_device) != null ? row.findViewById(R.id.unbind_device) : unbind;
        }
        unbind.performClick();
        // The unbind asks for confirmation in an alert dialog, and its positive button confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The owners screen finishing marks the unbind as done.
        Await.until(owners::isFinishing);
        // Once the only scale is gone, the reload is expected to show the empty-state text.
        controller.pause().resume();
        Await.until(() -> devices.findViewById(R.id.no_data_description).isShown());

        // A scale is added by its QR code.
        ParserHelper.nextScan = "SVQR:SCALE_QR_01:SC2016B0001";
        try {
            DeviceDetailActivity detail = AddDeviceSteps.detail("体脂秤", "体脂秤").get();
            detail.findViewById(R.id.device_detail_bind_btn).performClick();
            ActivityController<IcQcodeBindDeviceActivity> qr = AddDeviceSteps.start(IcQcodeBindDeviceActivity.class,
                    AddDeviceSteps.next(detail, IcQcodeBindDeviceActivity.class));
            // The intent the QR screen starts is delivered back to it through newIntent, and the
            // QR screen finishing marks the bind as done.
            qr.newIntent(AddDeviceSteps.next(qr.get(), IcQcodeBindDeviceActivity.class));
            Await.until(qr.get()::isFinishing);
        } finally {
            ParserHelper.nextScan = null;
        }
        controller.pause().resume();
        // The unbound scale's row stays in the hidden list, so the wait is for the list to show again.
        Await.until(() -> list(devices).isShown());
        assertFalse(devices.findViewById(R.id.no_data_description).isShown());
        // Row 0 now shows the new scale's serial number, which is the last part of the scanned
        // code.
        assertTrue(AddDeviceSteps.shows(list(devices).getAdapter().getView(0, null, list(devices)), "SC2016B0001"));
    }

    @Test
    public void aNetworkFailureShowsTheRetryViewUncoveredAndAPullLoadsTheList() throws Exception {
        // The first bound-device request fails with a network error; the later load below is
        // expected to succeed.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.device.getbinddevice", MtopResponse.NETWORK_ERROR, "网络错误");
        DeviceManagerListActivity devices = AddDeviceSteps.start(DeviceManagerListActivity.class, manage("101")).get();
        View root = devices.getWindow().getDecorView();
        Await.until(() -> find(root, devices.getString(R.string.framework_retry)) != null);
        // find() returns only shown views, so null here means no loading text is visible on top of
        // the retry view.
        assertNull("the spinner covers the retry button", find(root, devices.getString(R.string.framework_loading)));

        find(root, devices.getString(R.string.framework_retry)).performClick();
        // onRefresh is called directly with a null view, as a pull gesture would call it, and the
        // list must then fill.
        devices.onRefresh(null);
        Await.until(() -> list(devices).getAdapter().getCount() > 0);
        assertTrue(list(devices).isShown());
    }

    /** The shown view with this text. */
    private static View find(View view, String text) {
        // isShown checks the view and all its ancestors, so a hidden view ends the search of its
        // whole subtree.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares by characters, so the view's text matches even when it is a
        // Spanned rather than a String.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            // Children are searched depth-first in child order, and the first match found is
            // returned.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
