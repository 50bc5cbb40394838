/*
 * Drives the device owner screen through Robolectric against a backend that is reset before every
 * test, reaching it mostly as a user would. The main care activity is launched, a device row's
 * title is tapped, and the intent it starts is replayed into DeviceBelongUnbindActivity. Rows are
 * found by item type or by visible text, because one adapter mixes owner rows, button-user rows, a
 * Wi-Fi row and an unbind row. An EventBus subscription, added in setUp and removed in tearDown,
 * records device and user change events so each test can check what was broadcast, or that nothing
 * was. Loads and saves finish asynchronously, so every wait goes through Await.until.
 */
package com.taobao.selvodor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.activity.DeviceDetailActivity;
import com.taobao.alijk.activity.DeviceManagerListActivity;
import com.taobao.alijk.activity.IntelligentCareMainActivity;
import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.alijk.listener.DeviceBindListener;
import com.taobao.alijk.manager.DeviceBindManager;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.Taps;
import com.taobao.selvodor.business.out.BloodPressureUserItemData;
import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.selvodor.business.out.DeviceBindResponseData;
import com.taobao.selvodor.business.out.DeviceUserInfo;
import com.taobao.selvodor.business.out.TempData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.DeviceUserChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device's owners, the users of its buttons, its Wi-Fi and its unbinding. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBelongUnbindActivityTest {
    /**
     * Every DeviceChangeEvent posted while this instance is registered, in arrival order; the
     * unbind tests read the last one or require the list to stay empty.
     */
    private final List<DeviceChangeEvent> changes = new ArrayList<>();
    /**
     * User change events; a failed owner save must leave this list empty.
     */
    private final List<DeviceUserChangeEvent> userChanges = new ArrayList<>();
    /**
     * Set by startHome and kept, so the unbind test can feed the owner screen's result back into
     * the same home activity that started it.
     */
    private IntelligentCareMainActivity home;

    @Before
    public void setUp() {
        // The backend keeps state between tests, so it is reset before anything registers or
        // launches; otherwise an owner saved or a device unbound in one test would carry into the
        // next.
        Backend.reset();
        // Registering lets the two onEvent methods receive posts; greenrobot's EventBus of this
        // package finds handlers by the name onEvent and the parameter type, so both must stay
        // public and keep that name.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is process-wide, so without unregistering, a finished test instance
        // would keep collecting events.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(DeviceChangeEvent event) {
        changes.add(event);
    }

    public void onEvent(DeviceUserChangeEvent event) {
        userChanges.add(event);
    }

    // ---- the home page, where the device rows open this screen ----

    private void startHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent of the app's own package starts the main activity as the device's
        // home screen would; setup() then takes it through create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(IntelligentCareMainActivity.class, launch).setup().get();
        // The device rows arrive from the backend asynchronously, so the home list is polled until
        // its adapter holds items.
        Await.until(() -> !homeRows().isEmpty());
    }

    private ListView homeList() {
        // The pull-to-refresh wrapper holds the actual ListView, whose adapter carries the row
        // items.
        return (ListView) ((TMPullToRefreshListView) home.findViewById(R.id.selvodor_intelligent_care_listview)).getRefreshableView();
    }

    private List<Object> homeRows() {
        List<Object> rows = new ArrayList<>();
        ListAdapter adapter = homeList().getAdapter();
        // A null adapter gives an empty list instead of an exception, which lets startHome poll
        // before the adapter is set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    /** Taps the device name of the home page's row of this kind: the device's owners open. */
    private Intent ownersFromHome(Class<?> rowType) throws Exception {
        // Each call builds a fresh home screen, so the returned intent comes from a home created
        // within the current test.
        startHome();
        int position = -1;
        // Picks the first row whose adapter item is an instance of rowType; the match is on item
        // classes, not on views.
        for (int i = 0; i < homeRows().size(); i++) {
            if (rowType.isInstance(homeRows().get(i))) {
                position = i;
                break;
            }
        }
        // The row view is built straight from the adapter with no recycled view, so the tap works
        // whether or not the list has laid that row out.
        View row = homeList().getAdapter().getView(position, null, homeList());
        row.findViewById(R.id.device_title).performClick();
        // Home starts the owner screen for a result; the shadow records the intent and request
        // code 1, and callers reuse that intent both to open the screen and to deliver the result
        // back.
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DeviceBelongUnbindActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);
        return next.intent;
    }

    // ---- this screen ----

    private static DeviceBelongUnbindActivity open(Intent intent, Class<?> loadedRow) throws Exception {
        DeviceBelongUnbindActivity owners = Robolectric.buildActivity(DeviceBelongUnbindActivity.class, intent).setup().get();
        // A row of loadedRow's item type marks the owners as loaded; callers pass DeviceUserInfo
        // for ordinary owner screens and BloodPressureUserItemData for blood-pressure button
        // screens.
        Await.until(() -> row(owners, loadedRow) != null);
        return owners;
    }

    private static ListView list(Activity owners) {
        return (ListView) ((TMPullToRefreshListView) owners.findViewById(R.id.selvodor_ic_family_list)).getRefreshableView();
    }

    /** The view of the first row whose item is of this type and passes the check. */
    private static View row(Activity owners, Class<?> type) {
        ListAdapter adapter = list(owners).getAdapter();
        // Returns a fresh view for the first item that is an instance of type, or null when there
        // is none or the adapter is not yet set; open() polls on that null.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                return adapter.getView(i, null, list(owners));
            }
        }
        return null;
    }

    private static View rowShowing(Activity owners, String text) {
        // Unlike row(), this reads the adapter without a null check, so it is only called after
        // open() has waited for a load.
        ListAdapter adapter = list(owners).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list(owners));
            if (find(view, text) != null) {
                return view;
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        // A depth-first search in child order; contentEquals compares character content, so styled
        // text still matches the plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static CheckBox owner(Activity owners, String relationName) {
        // The owner check box inside the row that shows the relation name; if no row shows that
        // name, rowShowing returns null and this throws NullPointerException.
        return (CheckBox) rowShowing(owners, relationName).findViewById(R.id.belong_user_state);
    }

    /** Picks a member in the button's picker dialog. */
    private static void pick(Activity owners, String button, String member) {
        // Tapping the button's name field opens a picker, taken as the most recently shown dialog;
        // the member's radio button is checked, then the confirm button is pressed.
        rowShowing(owners, button).findViewById(R.id.pop_name).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((RadioButton) find(picker.getWindow().getDecorView(), member)).setChecked(true);
        find(picker.getWindow().getDecorView(), "确定").performClick();
    }

    @Test
    public void ownersAreCheckedAndSavedOnLeaving() throws Exception {
        // The intent is kept so the screen can be opened a second time after saving, to see what
        // the backend stored.
        Intent intent = ownersFromHome(com.taobao.selvodor.business.out.DiabetesData.class);
        DeviceBelongUnbindActivity owners = open(intent, DeviceUserInfo.class);
        assertTrue(owner(owners, "爸爸").isChecked());
        assertFalse("the only owner can't be taken off", owner(owners, "爸爸").isEnabled());
        assertFalse(owner(owners, "妈妈").isChecked());

        // Tapping the whole row toggles the owner check box; the change is sent only on leaving
        // the screen, which onBackPressed triggers.
        rowShowing(owners, "妈妈").performClick();
        assertTrue(owner(owners, "妈妈").isChecked());
        owners.onBackPressed();
        // The toast is read only after the screen is finishing, once the save's outcome has been
        // shown.
        Await.until(owners::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // A second screen from the same intent loads the owners again from the backend, proving
        // the save was stored; with two owners, the first box turns enabled.
        DeviceBelongUnbindActivity again = open(intent, DeviceUserInfo.class);
        assertTrue(owner(again, "爸爸").isChecked() && owner(again, "妈妈").isChecked());
        assertTrue("two owners: either can be taken off", owner(again, "爸爸").isEnabled());
    }

    @Test
    public void theTwoButtonsOfABloodPressureMonitorGetTheirUsers() throws Exception {
        Intent intent = ownersFromHome(com.taobao.selvodor.business.out.BloodPressureData.class);
        DeviceBelongUnbindActivity owners = open(intent, BloodPressureUserItemData.class);
        // Blood pressure devices list button users instead of owner rows, so no relation name
        // shows at first and each button shows the placeholder prompt.
        assertNull(rowShowing(owners, "爸爸"));
        assertNotNull(rowShowing(owners, "请选择设备使用者"));

        // The first pick fills the first button, so the placeholder then remains only on the
        // second row, which the second pick finds by that same text.
        pick(owners, "请选择设备使用者", "爸爸");
        pick(owners, "请选择设备使用者", "妈妈");
        owners.onBackPressed();
        Await.until(owners::isFinishing);

        DeviceBelongUnbindActivity again = open(intent, BloodPressureUserItemData.class);
        // Items are read from the adapter in list order, so the expected list also checks which
        // button got which member.
        List<String> users = new ArrayList<>();
        ListAdapter adapter = list(again).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BloodPressureUserItemData) {
                users.add(((BloodPressureUserItemData) adapter.getItem(i)).relationName);
            }
        }
        assertEquals(java.util.Arrays.asList("爸爸", "妈妈"), users);
    }

    @Test
    public void aWifiDevicesRowResetsItsWifi() throws Exception {
        // The monitor is bound first through the bind manager so that the category list holds it;
        // its ssid is the text by which the Wi-Fi row is later found.
        SmartDeviceInfo monitor = new SmartDeviceInfo();
        monitor.deviceModel = "BP_WIFI_01";
        monitor.deviceMac = "C4:7C:8D:6A:10:31";
        monitor.deviceSource = 0;
        monitor.linkType = 2;
        monitor.ssid = "家里的WiFi";
        // Holds the new device id on success or a "failed"-prefixed message on failure, so the
        // wait ends either way.
        AtomicReference<String> bound = new AtomicReference<>();
        DeviceBindManager.getInstance().bindDevice(monitor, new DeviceBindListener() {
            public void onSuccess(DeviceBindResponseData data) {
                bound.set(data.deviceId);
            }

            public void onFail(int code, String message) {
                bound.set("failed " + message);
            }
        });
        Await.until(() -> bound.get() != null);

        // "My devices" of the category, as a panel opens it; the monitor's "manage" button.
        Intent manage = new Intent(RuntimeEnvironment.getApplication(), DeviceManagerListActivity.class);
        manage.putExtra("type", 0);
        manage.putExtra("categoryType", "101");
        manage.putExtra("categoryName", "设备管理");
        manage.putExtra("linkType", -1);
        DeviceManagerListActivity devices = Robolectric.buildActivity(DeviceManagerListActivity.class, manage).setup().get();
        ListView deviceList = (ListView) ((TMPullToRefreshListView) devices.findViewById(R.id.category_list_view)).getRefreshableView();
        // The wait ends once the adapter holds more than one item.
        Await.until(() -> deviceList.getAdapter().getCount() > 1);
        View wifiRow = null;
        // Every row is scanned and the last one showing that title is kept; the loop does not stop
        // at the first match.
        for (int i = 0; i < deviceList.getAdapter().getCount(); i++) {
            View view = deviceList.getAdapter().getView(i, null, deviceList);
            wifiRow = find(view, "Wi-Fi血压计") != null ? view : wifiRow;
        }
        wifiRow.findViewById(R.id.device_manage_btn).performClick();
        // The manage button starts the owner screen without asking for a result, so the plain next
        // started intent is read.
        Intent intent = shadowOf(devices).getNextStartedActivity();

        DeviceBelongUnbindActivity owners = open(intent, BloodPressureUserItemData.class);
        // Tapping the name field of the Wi-Fi row, found by its ssid text, starts the detail
        // screen in Wi-Fi reset mode for this model rather than opening a picker dialog.
        rowShowing(owners, "家里的WiFi").findViewById(R.id.pop_name).performClick();
        Intent detail = shadowOf(owners).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("BP_WIFI_01", detail.getStringExtra("deviceModel"));
        assertTrue(detail.getBooleanExtra("wifiReset", false));
    }

    private static void unbind(Activity owners) {
        // The unbind button raises a confirmation; its positive button on the most recent alert
        // dialog carries out the unbind.
        rowShowing(owners, "解除绑定").findViewById(R.id.unbind_device).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void unbindReturnsTheDeviceToTheHomePageWhichDropsIt() throws Exception {
        // The temperature row's device is the one whose id, 30003, is asserted below.
        Intent intent = ownersFromHome(TempData.class);
        DeviceBelongUnbindActivity owners = open(intent, DeviceUserInfo.class);
        unbind(owners);
        Await.until(owners::isFinishing);

        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // Only the last change event is checked, since other posts may come before it.
        assertEquals(DeviceChangeEvent.STATUS_UNBIND_DEVICE_SUCCESS, changes.get(changes.size() - 1).status);
        ShadowActivity result = shadowOf(owners);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The result intent carries the unbound device as a parcelable under device_info.
        DeviceBasicInfo device = result.getResultIntent().getParcelableExtra("device_info");
        assertEquals("30003", device.deviceId);

        // The result is delivered to home as the return from the owner screen would deliver it,
        // with the original request intent; afterwards no temperature row with that id may remain.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, result.getResultIntent());
        for (Object row : homeRows()) {
            assertFalse(row instanceof TempData && "30003".equals(((TempData) row).deviceId));
        }
    }

    @Test
    public void aFailedUnbindSaysWhyAndKeepsTheScreen() throws Exception {
        // Sets up a failure for the next unbind call with this code and message; the failure toast
        // then joins a fixed prefix to the server's message.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.device.unbind", "FAIL_SYS_SERVICE_ERROR", "服务繁忙");
        Intent intent = ownersFromHome(TempData.class);
        DeviceBelongUnbindActivity owners = open(intent, DeviceUserInfo.class);
        unbind(owners);
        // A failed unbind does not finish the screen, so the wait is on the toast instead.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("解绑失败服务繁忙", ShadowToast.getTextOfLatestToast());
        assertFalse(owners.isFinishing());
        assertTrue(changes.isEmpty());
    }

    @Test
    public void aFailedLoadOfTheOwnersShowsTheErrorViewWhoseRetryLoadsThem() throws Exception {
        // Makes the owner query fail, so the screen is built directly rather than through open(),
        // whose wait for a loaded row would never end.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.device.querybelonguser", "FAIL_SYS_SERVICE_ERROR", "服务繁忙");
        Intent intent = ownersFromHome(com.taobao.selvodor.business.out.DiabetesData.class);
        DeviceBelongUnbindActivity owners = Robolectric.buildActivity(DeviceBelongUnbindActivity.class, intent).setup().get();
        View root = owners.getWindow().getDecorView();
        // Taps.shows looks for the text anywhere under the decor view, so the error view is found
        // wherever it is placed.
        Await.until(() -> Taps.shows(root, owners.getString(R.string.framework_error)));
        assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
        assertNull(row(owners, DeviceUserInfo.class));

        // Retry sends the owner query again; this time it succeeds, so the owner rows appear.
        Taps.tap(root, owners.getString(R.string.framework_retry));
        Await.until(() -> row(owners, DeviceUserInfo.class) != null);
        assertFalse(Taps.shows(root, owners.getString(R.string.framework_error)));
        assertFalse("the spinner covers the owners", Taps.shows(root, owners.getString(R.string.framework_loading)));
    }

    @Test
    public void aFailedSaveOfTheOwnersSaysSoAndLeavesTheScreen() throws Exception {
        // A failed change of owners still closes the screen, unlike a failed unbind, which keeps
        // it open.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.device.changebelonguser", "FAIL_SYS_SERVICE_ERROR", "服务繁忙");
        Intent intent = ownersFromHome(com.taobao.selvodor.business.out.DiabetesData.class);
        DeviceBelongUnbindActivity owners = open(intent, DeviceUserInfo.class);
        rowShowing(owners, "妈妈").performClick();
        owners.onBackPressed();
        Await.until(owners::isFinishing);

        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        // No user change event is posted, and reopening shows that the backend kept the old
        // owners.
        assertTrue(userChanges.isEmpty());
        DeviceBelongUnbindActivity again = open(intent, DeviceUserInfo.class);
        assertFalse(owner(again, "妈妈").isChecked());
    }
}
