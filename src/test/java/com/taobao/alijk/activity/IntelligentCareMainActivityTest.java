/*
 * Checks the home page, started from the app's launch intent over the backend replacement's
 * devices and readings. start() launches it and waits until either list rows or the retry button
 * appear. rows() and row() read the adapter's items, so tests can check the computed reading
 * fields without parsing views. upload() sends a new meter reading through DeviceUploadBusiness.
 * The tests use it to change the data behind a refresh, a resume after a DeviceChangeEvent, or a
 * changed set of owners.
 */
package com.taobao.alijk.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.DeviceUploadBusiness;
import com.taobao.selvodor.business.out.BloodPressureData;
import com.taobao.selvodor.business.out.DeviceCategoryOutData;
import com.taobao.selvodor.business.out.DiabetesData;
import com.taobao.selvodor.business.out.TempData;
import com.taobao.selvodor.business.out.WeightData;
import com.taobao.selvodor.event.DeviceChangeEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import de.greenrobot.event.EventBus;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page, started as the app starts it, with the backend replacement holding the data
 * file's devices and readings.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentCareMainActivityTest {
    /**
     * Named so a test can make the next main-page load fail.
     */
    private static final String MAIN_PAGE_API = "mtop.selvodor.fmhealth.smart.careplan.getmainpage";

    /**
     * Both are set by start(), which every test calls first.
     */
    private ActivityController<IntelligentCareMainActivity> controller;
    private IntelligentCareMainActivity home;

    @Before
    public void setUp() {
        Backend.reset();
    }

    private void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent, so the page starts with what the launcher would pass.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(IntelligentCareMainActivity.class, launch).setup();
        home = controller.get();
        // Waits for either outcome, so the error test can use the same start as the success tests.
        Await.until(() -> !rows().isEmpty() || retryButton() != null);
    }

    private ListView list() {
        // The pull-to-refresh widget wraps the real ListView that holds the adapter.
        return (ListView) ((TMPullToRefreshListView) home.findViewById(R.id.selvodor_intelligent_care_listview)).getRefreshableView();
    }

    private List<Object> rows() {
        List<Object> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        // A null adapter gives an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Null items are dropped, so an index here is not a list position; tests add
            // getHeaderViewsCount to get one.
            if (adapter.getItem(i) != null) {
                rows.add(adapter.getItem(i));
            }
        }
        return rows;
    }

    /**
     * Returns the first row of that class, or null when the page shows none.
     */
    private <T> T row(Class<T> type) {
        for (Object row : rows()) {
            if (type.isInstance(row)) {
                return type.cast(row);
            }
        }
        return null;
    }

    private Button retryButton() {
        return find(home.getWindow().getDecorView(), home.getString(R.string.framework_retry));
    }

    private static Button find(View view, String text) {
        // Depth-first search for a shown Button whose text equals the retry string; hidden buttons
        // are skipped.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A blood-sugar meter reading arrives at the backend as the device uploads it. */
    private void upload(String deviceId, String value) throws Exception {
        // A one-element array, because the listener can set it but cannot reassign a captured
        // local.
        final boolean[] done = {false};
        DeviceUploadBusiness upload = new DeviceUploadBusiness();
        upload.setRemoteBusinessRequestListener(new IRemoteBusinessRequestListener() {
            public void onSuccess(RemoteBusiness b, Object c, int t, Object out) {
                done[0] = true;
            }

            public void onError(RemoteBusiness b, Object c, int t, MtopResponse r) {
                // A failed upload fails the test at once with the backend's message instead of
                // waiting forever.
                throw new AssertionError(r.getRetMsg());
            }
        });
        // The timestamp is in seconds, so this reading is the newest the device has.
        upload.deviceDataUpload(deviceId, "[{\"data\":{\"when\":" + System.currentTimeMillis() / 1000 + ",\"value\":\"" + value + "\"}}]");
        Await.until(() -> done[0]);
    }

    @Test
    public void listsCategoriesAndEachDevicesLatestReadingsComputed() throws Exception {
        start();
        DiabetesData sugar = row(DiabetesData.class);
        // From the data file: 5.6 gives measureType 1, and 8.3 is the upper bound of its range.
        assertEquals(5.6f, sugar.measureValue, 0.001);
        assertEquals(1, sugar.measureType);
        assertEquals(8.3f, sugar.measureContent.maxValue, 0.001);
        assertEquals(128, row(BloodPressureData.class).systolicPressure);
        assertEquals("体温正常", row(TempData.class).measureMsg);
        assertEquals(23.7, row(WeightData.class).bmiValue, 0.001);
        int categories = 0;
        for (Object row : rows()) {
            categories += row instanceof DeviceCategoryOutData ? 1 : 0;
        }
        // Category header rows are counted apart from device rows; the data file has four.
        assertEquals(4, categories);
    }

    @Test
    public void newestWeighingOfNoMemberShowsAnUnknownBmi() throws Exception {
        // Device 50004's owners are set to 20001 and 20003 before the weighing arrives.
        DeviceContainerActivityTest.call("mtop.selvodor.fmhealth.smart.device.changebelonguser",
                "deviceId", "50004", "userIds", "20001,20003");
        upload("50004", "66.5");
        start();
        // The adapter position is the row index plus the header count.
        int position = rows().indexOf(row(WeightData.class)) + list().getHeaderViewsCount();
        list().setSelection(position);
        // The list must have scrolled before the row has a child view to read.
        Await.until(() -> list().getFirstVisiblePosition() <= position && position <= list().getLastVisiblePosition());
        // getChildAt counts from the first visible row, so the first visible position is
        // subtracted.
        View weight = list().getChildAt(position - list().getFirstVisiblePosition());
        TextView bmi = (TextView) weight.findViewById(R.id.last_data_desc);
        assertTrue(bmi.isShown());
        // The expected text is BMI 0.0 followed by the unknown-value description.
        assertEquals("BMI 0.0 " + home.getString(R.string.selvodor_ic_unknown_desc), bmi.getText().toString());
    }

    @Test
    public void pullToRefreshShowsTheNewestReading() throws Exception {
        start();
        // Uploaded after the first load, so the list still shows 5.6 until a refresh.
        upload("30001", "7.9");
        TMPullToRefreshListView pull = (TMPullToRefreshListView) home.findViewById(R.id.selvodor_intelligent_care_listview);
        pull.setRefreshing();
        assertTrue(pull.isRefreshing());
        Await.until(() -> row(DiabetesData.class).measureValue > 7.8f);
        // 7.9 gives measureType 2, against 1 for 5.6 and 0 for 3.2 in the test below.
        assertEquals(2, row(DiabetesData.class).measureType);
        // The spinner must stop once the reload has been shown.
        assertFalse("the pull ended", pull.isRefreshing());
    }

    @Test
    public void deviceChangeReloadsOnResume() throws Exception {
        start();
        upload("30001", "3.2");
        // Posting the event alone is not waited on; the pause and resume that follow are what the
        // reload is awaited after.
        EventBus.getDefault().post(new DeviceChangeEvent(DeviceChangeEvent.DEVICE_LAST_MEASURE_VALUE_CHANGED, "100"));
        controller.pause().resume();
        Await.until(() -> row(DiabetesData.class).measureValue < 3.3f);
        assertEquals(0, row(DiabetesData.class).measureType);
    }

    @Test
    public void addDeviceOpensTheCategoryScreen() throws Exception {
        start();
        home.findViewById(R.id.add_device_layout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceCategoryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deviceRowOpensItsPanel() throws Exception {
        start();
        DiabetesData sugar = row(DiabetesData.class);
        int position = rows().indexOf(sugar) + list().getHeaderViewsCount();
        // The row view is built straight from the adapter, with no scrolling needed.
        View rowView = list().getAdapter().getView(position, null, list());
        rowView.findViewById(R.id.device_data).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30001", next.getStringExtra("deviceId"));
        // The panel intent carries the device id and its category "100".
        assertEquals("100", next.getStringExtra("categoryType"));
    }

    @Test
    public void backendErrorShowsRetryThatLoadsAgain() throws Exception {
        // Only the first main-page call fails, so the retry that follows can succeed.
        Backend.get().failNext(MAIN_PAGE_API, "FAIL_SYS_SERVICE_ERROR", "服务繁忙");
        start();
        assertTrue(rows().isEmpty() || row(DiabetesData.class) == null);
        Button retry = retryButton();
        assertNotNull(retry);
        retry.performClick();
        Await.until(() -> row(DiabetesData.class) != null);
    }
}
