/*
 * Drives the add-meter flow end to end under Robolectric. The flow opens the model list for
 * category "100", taps the SUGAR_PLUS_01 row, waits for the model detail to load, then presses
 * bind to reach the scan screen, where the meter read through DiebetesPlusService must show the
 * seeded serial number. setUp reports a Bluetooth LE capable, enabled adapter and seeds
 * DiebetesPlusService's static serial number and one record. tearDown destroys every screen and
 * resets those statics, since they outlive the test. Each screen is built from the intent its
 * predecessor launched, and start checks that intent's target class first.
 */
package com.taobao.alijk.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.out.DeviceTypeOutData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.telnovan.diebetes.DiebetesPlusService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a blood-sugar meter: the category's model list, the model's detail, and the scan screen,
 * which finds the meter through the meter SDK and binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanMeterTest {
    /**
     * Serial number the meter service reports; the found list item must carry it as deviceMac and
     * the panel intent as its "mac" extra.
     */
    private static final String SN = "0016A0000042";

    @Before
    public void setUp() {
        Backend.reset();
        // Both the LE feature and an enabled adapter are set before any screen is built, so the
        // scan screen already sees Bluetooth on its first run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DiebetesPlusService.serialNumber = SN;
        // One stored reading for the meter to hand over; the last wait expects the backend's
        // unowned count to grow by exactly this one.
        DiebetesPlusService.RECORDS.addAll(Arrays.asList("1.0523.240101.083000"));
    }

    /** The screens opened, closed after the test (which stops a meter scan still running). */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        DiebetesPlusService.RECORDS.clear();
        // Puts the static serial number back to a value other than SN, so a later test does not
        // find this test's meter.
        DiebetesPlusService.serialNumber = "0016A0000001";
    }

    private static Intent awaitNext(Activity activity) throws Exception {
        // The next activity may be started from a background callback, so this polls until
        // Robolectric records a started intent, then consumes it; a later call sees only the
        // intent after it.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once when the previous screen launched some other class, instead of building
        // the wrong activity from its intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume so its views are laid out;
        // keeping the controller lets tearDown destroy it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void theMeterIsFoundBySerialNumberAndBound() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceTypeListActivity.class).putExtra("categoryType", "100");
        DeviceTypeListActivity types = start(DeviceTypeListActivity.class, open);
        ListView typeList = (ListView) ((TMPullToRefreshListView) types.findViewById(R.id.type_list_view)).getRefreshableView();
        // The pull-to-refresh list carries header views, so the count must exceed the header count
        // before at least one model row has arrived.
        Await.until(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() > typeList.getHeaderViewsCount());
        // row stays -1 when no SUGAR_PLUS_01 item is listed; the click then opens nothing and
        // start fails on the missing intent.
        int row = -1;
        for (int i = 0; i < typeList.getAdapter().getCount(); i++) {
            Object item = typeList.getAdapter().getItem(i);
            // Header positions do not hold DeviceTypeOutData, so the instanceof check skips them;
            // positions count headers, matching what performItemClick expects.
            if (item instanceof DeviceTypeOutData && "SUGAR_PLUS_01".equals(((DeviceTypeOutData) item).deviceModel)) {
                row = i;
            }
        }
        typeList.performItemClick(null, row, row);
        DeviceDetailActivity detail = start(DeviceDetailActivity.class, shadowOf(types).getNextStartedActivity());
        // The detail loads from the backend, and the bind button opens nothing until that
        // completes, so the test waits for both the enabled button and non-empty detail text.
        Await.until(() -> detail.findViewById(R.id.device_detail_bind_btn).isEnabled()
                && ((android.widget.TextView) detail.findViewById(R.id.device_detail_tv)).length() > 0);
        detail.findViewById(R.id.device_detail_bind_btn).performClick();
        DeviceScanActivity scan = start(DeviceScanActivity.class, shadowOf(detail).getNextStartedActivity());

        ListView found = (ListView) scan.findViewById(R.id.scan_list_view);
        // Waits for a shown first row, not only adapter data, because the row's view is passed to
        // performItemClick below.
        Await.until(() -> found.getChildCount() > 0 && found.getChildAt(0).isShown());
        SmartDeviceInfo meter = (SmartDeviceInfo) found.getAdapter().getItem(0);
        assertEquals(SN, meter.deviceMac);
        assertEquals("SUGAR_PLUS_01", meter.deviceModel);

        // Binding the meter opens the device panel; the panel intent's deviceId must be all
        // digits, so the binding produced an id.
        found.performItemClick(found.getChildAt(0), 0, 0);
        Intent panel = awaitNext(scan);
        assertEquals(DeviceContainerActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("100", panel.getStringExtra("categoryType"));
        assertEquals(SN, panel.getStringExtra("mac"));
        assertTrue(panel.getStringExtra("deviceId").matches("\\d+"));
        // The scan screen and the model list both finish once the panel opens, so back does not
        // return into the add flow.
        assertTrue(scan.isFinishing());
        assertTrue(types.isFinishing());

        // The panel it opens reads the new meter by its serial number; its reading has no owner yet.
        int unowned = unownedReadings();
        start(DeviceContainerActivity.class, panel);
        Await.until(() -> {
            // Each poll advances the main looper's clock by one second, so delayed work the panel
            // posts gets to run while the backend count is rechecked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return unownedReadings() == unowned + 1;
        });
    }

    /**
     * Asks the backend directly for the diabetes base page of category "100" and returns its
     * data.belongDataNum, without going through any screen.
     */
    private static int unownedReadings() throws Exception {
        // The reply arrives as bytes and is decoded as UTF-8 before JSON parsing.
        String page = new String(Backend.get().call("mtop.selvodor.fmhealth.smart.diabetes.getbasepage", "1.0",
                Collections.singletonMap("categoryType", "100"), false, null).getBytedata(), StandardCharsets.UTF_8);
        return new JSONObject(page).getJSONObject("data").getInt("belongDataNum");
    }
}
