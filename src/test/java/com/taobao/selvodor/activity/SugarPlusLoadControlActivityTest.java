/*
 * Runs the blood-sugar meter import from the sugar record screen's meter entry through to the
 * result screen, with DiebetesPlusService supplying readings and Backend answering uploads. setUp
 * fills the static RECORDS list, enables Bluetooth LE and registers Posted on the default
 * EventBus; tearDown destroys every screen opened through open, unregisters Posted and resets the
 * service's static fields. A test opens the control screen with openFromRecordScreen, waits for
 * the started intent with awaitNext and opens the result through result, which checks that the
 * intent targets the result screen. Failure cases set DiebetesPlusService.failure, silent or a
 * Backend.failNext before opening.
 */
package com.taobao.selvodor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.alijk.activity.BloodSugarRecordActivity;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.out.SugarPlusRecord;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.eventBus.FamilyInfoEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.telnovan.diebetes.DiebetesPlusService;
import com.telnovan.diebetes.DiebetesServiceExceptionCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Import from the blood-sugar meter, opened from the sugar record screen's "import from meter"
 * entry, with the meter stand-in holding readings and the backend replacement answering.
 */
@RunWith(RobolectricTestRunner.class)
public class SugarPlusLoadControlActivityTest {
    /**
     * Member id passed to the record screen; it also comes back in the posted FamilyInfoEvent and
     * in the history file name.
     */
    private static final String MEMBER = "20002";
    /**
     * The upload API name that failNext targets.
     */
    private static final String BATCH_API = "mtop.selvodor.fmhealth.diabetes.batchmeasuredata";

    /** The events the import posts. */
    public static class Posted {
        /**
         * Both event types go into one list in the order they are posted, so a test can assert on
         * position as well as type.
         */
        final List<Object> events = new ArrayList<>();

        public void onEvent(FamilyInfoEvent event) {
            events.add(event);
        }

        public void onEvent(FinishRequestEvent event) {
            events.add(event);
        }
    }

    private final Posted posted = new Posted();
    /** The screens opened, closed after each test (which stops a reader still running). */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Backend.reset comes first so failures queued by an earlier test do not carry over.
        Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The BLE system feature and an enabled adapter are set on Robolectric's shadows; tests
        // that need Bluetooth off switch the adapter off again themselves.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Three readings sit in the meter's static list for every test; tearDown clears it.
        DiebetesPlusService.RECORDS.addAll(Arrays.asList("1.0523.240101.083000", "1.0610.240101.120000", "1.0875.240102.190000"));
        EventBus.getDefault().register(posted);
    }

    @After
    public void tearDown() {
        // Destroying each opened screen also stops a reader thread left running, as in
        // cancelStopsTheReader.
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        EventBus.getDefault().unregister(posted);
        DiebetesPlusService.RECORDS.clear();
        // failure and silent are static, so a test that sets them would otherwise affect every
        // later test.
        DiebetesPlusService.failure = null;
        DiebetesPlusService.silent = false;
    }

    /** The sugar record screen (as the sugar panel opens it) and a tap on its meter entry. */
    private SugarPlusLoadControlActivity openFromRecordScreen() {
        // The member id is passed under the key bundle_memberUserId, the same way the sugar panel
        // opens the record screen.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_memberUserId", MEMBER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodSugarRecordActivity.class).putExtras(bundle);
        BloodSugarRecordActivity record = open(BloodSugarRecordActivity.class, intent);
        // Tapping the meter entry must start SugarPlusLoadControlActivity and finish the record
        // screen; the control screen is then built from that very intent.
        record.findViewById(R.id.sugar_plus_enter_layout).performClick();
        Intent next = shadowOf(record).getNextStartedActivity();
        assertEquals(SugarPlusLoadControlActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(record.isFinishing());
        return open(SugarPlusLoadControlActivity.class, next);
    }

    /**
     * Builds and sets up the activity and records its controller in screens so tearDown destroys
     * it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Polls with peek, which leaves the intent in place, then takes it with getNextStartedActivity
     * so the next call looks at a later start.
     */
    private static Intent awaitNext(Activity activity) throws Exception {
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private SugarPlusLoadResultActivity result(Intent intent) {
        assertEquals(SugarPlusLoadResultActivity.class.getName(), intent.getComponent().getClassName());
        return open(SugarPlusLoadResultActivity.class, intent);
    }

    /**
     * Reads the imported count exactly as the result screen shows it.
     */
    private static String count(SugarPlusLoadResultActivity result) {
        return ((TextView) result.findViewById(R.id.selvodor_import_number)).getText().toString();
    }

    @Test
    public void importReadsTheMeterUploadsNewReadingsAndShowsThemByDate() throws Exception {
        SugarPlusLoadControlActivity control = openFromRecordScreen();
        // The control screen starts the result screen on its own and finishes itself once the
        // import is done.
        SugarPlusLoadResultActivity result = result(awaitNext(control));
        assertTrue(control.isFinishing());

        assertEquals("3", count(result));
        ListView list = (ListView) result.findViewById(R.id.selvodor_blood_suger_list);
        List<String> rows = new ArrayList<>();
        // The loop starts after the list's header views; rows with type 0 are date headings and
        // the rest are readings shown as time plus value.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            SugarPlusRecord r = (SugarPlusRecord) list.getAdapter().getItem(i);
            rows.add(r.type == 0 ? r.measureDate : r.measureTime + " " + r.bloodSugarValue);
        }
        // Newest date first: the rows are 2024-01-02 with one reading, then 2024-01-01 with two,
        // five rows in all.
        assertEquals(Arrays.asList("2024-01-02", "19:00 8.75", "2024-01-01", "12:00 6.10", "08:30 5.23"), rows);
        // One past the headers is the first reading row, under the 2024-01-02 heading, and its
        // value is shown with the unit mmol/L.
        View first = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("8.75 mmol/L", ((TextView) first.findViewById(R.id.selvodor_blood_suger_value)).getText().toString());

        // FamilyInfoEvent for the member comes first, then a FinishRequestEvent with status 3.
        FamilyInfoEvent changed = (FamilyInfoEvent) posted.events.get(0);
        assertEquals(MEMBER, changed.getMemberId());
        assertEquals(3, ((FinishRequestEvent) posted.events.get(1)).status);
        // The history file is named "sugar" plus the member id plus the meter's serial number in
        // upper case plus ".log", under the app's files dir.
        File history = new File(control.getFilesDir(), "sugar" + MEMBER + DiebetesPlusService.serialNumber.toUpperCase() + ".log");
        assertTrue(history.exists());
    }

    @Test
    public void withBluetoothOffTheImportStartsOnceTheUserLetsItBeSwitchedOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, opening the screen shows the ask-to-enable dialog instead of
        // starting the reader.
        shadowOf(adapter).setEnabled(false);
        SugarPlusLoadControlActivity control = openFromRecordScreen();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(control.getString(R.string.selvodor_diabetes_plus_bt_need_enabled), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog turns the adapter on, but the import waits for the state broadcast
        // sent next.
        assertTrue(adapter.isEnabled());
        // The phone tells that Bluetooth is on.
        control.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // After the STATE_ON broadcast the same three readings are imported.
        assertEquals("3", count(result(awaitNext(control))));
    }

    @Test
    public void bluetoothStillOffAfterFourSecondsShowsTheEnableFailedDialog() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        SugarPlusLoadControlActivity control = openFromRecordScreen();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter is switched off again after the confirm click, so it is still off when the
        // wait runs out.
        shadowOf(adapter).setEnabled(false);
        // Advancing the main looper by the activity's own WAITING_BT_ENABLE_TIME_MS lets its
        // delayed check run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(SugarPlusLoadControlActivity.WAITING_BT_ENABLE_TIME_MS));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(control.getString(R.string.selvodor_diabetes_plus_bt_enable_failed), shadowOf(failed).getMessage().toString());
        // No screen is started when enabling failed.
        assertNull(shadowOf(control).getNextStartedActivity());
    }

    @Test
    public void aMeterErrorShowsTheImportFailedDialogAndReturnsToTheStart() throws Exception {
        DiebetesPlusService.failure = DiebetesServiceExceptionCode.READ_ATTR_EXCEPTION;
        SugarPlusLoadControlActivity control = openFromRecordScreen();
        // The wait ends only on a showing dialog that contains the import-fail button, so another
        // dialog does not end it.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.selvodor_import_fail_i_know) != null);
        // The button goes back to its not-started label after the meter error.
        assertEquals(control.getString(R.string.selvodor_diabetes_plus_import_not_start),
                ((TextView) control.findViewById(R.id.selvodor_import_button)).getText().toString());
        assertNull(shadowOf(control).getNextStartedActivity());
    }

    @Test
    public void aSecondImportOfTheSameReadingsUploadsNothing() throws Exception {
        // The first import uploads all three readings.
        assertEquals("3", count(result(awaitNext(openFromRecordScreen()))));
        // Were anything uploaded now, the upload would fail and the screen would stay.
        Backend.get().failNext(BATCH_API, "FAIL_SYS_SERVICE_UNAVAILABLE", "不可用");
        // With the same readings already imported, the second result shows 0 and the no-new-data
        // view.
        SugarPlusLoadResultActivity again = result(awaitNext(openFromRecordScreen()));
        assertEquals("0", count(again));
        assertTrue(again.findViewById(R.id.no_new_data_found).isShown());
    }

    @Test
    public void aFailedUploadShowsTheNetworkErrorDialog() throws Exception {
        // The queued failure makes the first upload fail, which leads to the network-error dialog
        // and no result screen.
        Backend.get().failNext(BATCH_API, "FAIL_SYS_SERVICE_UNAVAILABLE", "不可用");
        SugarPlusLoadControlActivity control = openFromRecordScreen();
        String message = control.getString(R.string.selvodor_diabetes_plus_network_error);
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(shadowOf(control).getNextStartedActivity());
    }

    @Test
    public void cancelStopsTheReader() throws Exception {
        // With silent set, the reader is still running when the screen opens, so the button shows
        // its cancel label.
        DiebetesPlusService.silent = true;
        SugarPlusLoadControlActivity control = openFromRecordScreen();
        TextView button = (TextView) control.findViewById(R.id.selvodor_import_button);
        assertEquals(control.getString(R.string.selvodor_diabetes_plus_cancel_importing), button.getText().toString());
        button.performClick();
        // Cancelling needs the confirm dialog's positive button, then a looper idle for the label
        // to change back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(control.getString(R.string.selvodor_diabetes_plus_import_not_start), button.getText().toString());
        // The reader thread has to end, no screen may start, and no dialog may remain showing.
        Await.until(() -> !readerRunning());
        assertNull(shadowOf(control).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Looks for a live thread named SugarPlusLoadingThread among all threads of the JVM.
     */
    private static boolean readerRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("SugarPlusLoadingThread".equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
