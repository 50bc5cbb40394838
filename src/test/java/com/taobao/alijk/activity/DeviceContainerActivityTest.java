/*
 * Opens the device category panel with the intent IcUtils builds for a home-page device row, then
 * checks each category's tab, member pages, navigation and readings against Backend's family,
 * devices and readings. open closes any earlier panel first, so a test can switch categories while
 * only one panel holds the tab's page data services; close also runs after each test. Member pages
 * are found by their header name and awaited until a chosen field shows the expected value,
 * because page data arrives asynchronously. The upload tests drive the panel's web page through
 * PageScript or DevicePage, and passing lets the looper clock move while they wait.
 */
package com.taobao.alijk.activity;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.taobao.alijk.fragment.BodyWeightTabFragment;
import com.taobao.alijk.fragment.DiabetesTabFragment;
import com.taobao.alijk.fragment.HypertensionTabFragment;
import com.taobao.alijk.util.IcUtils;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.DevicePage;
import com.taobao.selvodor.PageScript;
import com.taobao.selvodor.Phone;
import com.taobao.selvodor.Taps;
import com.taobao.selvodor.activity.BloodPressureHistoryListActivity;
import com.taobao.selvodor.business.BodyWeightPageDataService;
import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.HttpHost;
import devices.BleDevice;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The category panels, opened as the home page's device rows open them, with the backend
 * replacement holding the data file's family, devices and readings.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceContainerActivityTest {
    /**
     * The panel opened last; tab and page look inside it.
     */
    private DeviceContainerActivity panel;
    /**
     * Kept so close can walk the panel through its lifecycle to destroy.
     */
    private org.robolectric.android.controller.ActivityController<DeviceContainerActivity> controller;

    @Before
    public void setUp() {
        // Restores Backend's family, devices and readings, so the values asserted below, such as
        // 5.6, 128/82 and 70.1, hold in every test.
        Backend.reset();
        // The process-wide Bluetooth hub belongs to the app's process: each test starts a new one.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.taobao.alijk.util.BTManager.class, "sInstance", null);
        // The default adapter is set enabled and in STATE_ON, so the panel finds Bluetooth
        // switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
    }

    /** The intent the home page's row of this device sends, as IcUtils builds it. */
    public static Intent rowIntent(String category, String deviceId, String deviceType, String model, String memberUserId) {
        Application app = RuntimeEnvironment.getApplication();
        DeviceBasicInfo row = new DeviceBasicInfo();
        row.categoryType = category;
        row.deviceId = deviceId;
        row.deviceType = deviceType;
        row.deviceModel = model;
        row.memberUserId = memberUserId;
        // The app's own jump code starts the activity from the application context; the shadow
        // then yields the intent it started, so tests open panels with the same extras the app
        // would send.
        IcUtils.jumpToPannelActivity(app, row);
        return shadowOf(app).getNextStartedActivity();
    }

    private void open(String category, String deviceId, String deviceType, String model, String memberUserId) throws Exception {
        // Closing first tears down the previous panel's tab and its services before the next panel
        // is built.
        close();
        controller = Robolectric.buildActivity(DeviceContainerActivity.class, rowIntent(category, deviceId, deviceType, model, memberUserId)).setup();
        panel = controller.get();
    }

    /** Leaves the open panel, as the back key does: its tab shuts its page data service (and the cached pages) down. */
    @After
    public void close() {
        if (controller != null) {
            // Pause, stop and destroy run in the order a real exit takes. The field is then nulled
            // so that a second call, such as the @After run after a test's own close, does
            // nothing.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private Fragment tab() {
        // The category's tab fragment sits in fragment_container, and its child fragments are the
        // member pages.
        return panel.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The member page whose header names this member, once its page data is shown. */
    private View page(String relationName) {
        // Fragments in the list may be null or may not have a view yet; both are skipped. A page
        // is returned only once its header name view holds the relation name.
        for (Fragment f : tab().getChildFragmentManager().getFragments()) {
            View v = f == null ? null : f.getView();
            TextView name = v == null ? null : (TextView) v.findViewById(R.id.member_device_head_member_name);
            if (name != null && relationName.contentEquals(name.getText())) {
                return v;
            }
        }
        return null;
    }

    private String text(View root, int id) {
        TextView t = (TextView) root.findViewById(id);
        // Returns null when no view has that id, so an awaited condition stays false instead of
        // throwing.
        return t == null ? null : t.getText().toString();
    }

    private View pageWith(String relationName, int id, String text) throws Exception {
        // Looks the page up again on every poll rather than caching it, so a page that appears or
        // is filled later is still found.
        Await.until(() -> page(relationName) != null && text.equals(text(page(relationName), id)));
        return page(relationName);
    }

    /** Runs the main looper with the clock moving (the upload threads and the panel's delayed refresh wait on it). */
    public static void passing(Callable<Boolean> condition) throws Exception {
        // The deadline is fifteen seconds. Each round advances the main looper 200 ms and sleeps
        // 10 ms of real time, so background threads get time to post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }

    public static void call(String api, String... params) {
        Map<String, String> map = new HashMap<>();
        // The parameters alternate key and value, so ("deviceId", "30001", "userIds", "") becomes
        // two entries. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        // Fails with the API name as the message unless retCode is SUCCESS, so a test stops at the
        // data change Backend refused.
        assertEquals(api, "SUCCESS", Backend.get().call(api, "1.0", map, false, null).getRetCode());
    }

    @Test
    public void rowOfEachCategoryOpensItsTab() throws Exception {
        open("100", "30001", "03", "SUGAR_PLUS_01", "20002");
        assertTrue(tab() instanceof DiabetesTabFragment);
        open("101", "30002", "01", "BP_BLE_01", "20003");
        assertTrue(tab() instanceof HypertensionTabFragment);
        open("103", "50004", "09", "SCALE_BLE_01", "20001");
        assertTrue(tab() instanceof BodyWeightTabFragment);
    }

    @Test
    public void otherCategoryToastsAndCloses() throws Exception {
        // Overwrites the category of an otherwise valid row intent with "105"; the panel then
        // toasts "系统错误" and finishes during setup.
        Intent intent = rowIntent("101", "30002", "01", "BP_BLE_01", "20003").putExtra("categoryType", "105");
        panel = Robolectric.buildActivity(DeviceContainerActivity.class, intent).setup().get();
        assertTrue(panel.isFinishing());
        assertEquals("系统错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sugarTabShowsTheMembersLatestReadingChartAdviceAndUnownedReadings() throws Exception {
        open("100", "30001", "03", "SUGAR_PLUS_01", "20002");
        View dad = pageWith("爸爸", R.id.member_device_head_value, "5.6");
        assertEquals("正常", text(dad, R.id.member_device_head_value_state));
        assertEquals(7, ((com.taobao.alijk.view.chart.JKCurveChart) dad.findViewById(R.id.member_diabetes_chart_view)).getItems().size());
        assertEquals("血糖控制良好，请保持规律饮食和运动。", text(dad, R.id.member_hyperglycemia_doctor_advice_content));
        assertEquals("空腹血糖多少算正常？", text(dad, R.id.hot_answer_item_question));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.head_archive_pop).getVisibility());
        assertEquals(1, ((android.support.v4.view.ViewPager) tab().getView().findViewById(R.id.viewpager)).getCurrentItem());
    }

    private int background(View page, int headId) {
        // getCreatedFromResId gives the drawable resource the header background came from, so
        // header colours are compared by drawable id.
        return shadowOf(page.findViewById(headId).getBackground()).getCreatedFromResId();
    }

    private Intent next() {
        // Each call takes the next intent the panel started, so successive calls see the starts in
        // order, and null once they run out.
        return shadowOf(panel).getNextStartedActivity();
    }

    @Test
    public void pressureTabShowsStatusWordColourAdviceAndSwitchesMember() throws Exception {
        open("101", "30002", "01", "BP_BLE_01", "20003");
        View mum = pageWith("妈妈", R.id.member_device_head_bloodpressure_value, "128/82");
        assertEquals("正常", text(mum, R.id.member_device_head_value_state));
        assertEquals(R.drawable.fd_member_divice_head_bg_green, background(mum, R.id.member_hypertension_head));
        assertEquals("血压正常，请继续保持健康的生活方式。", text(mum, R.id.member_hypertension_doctor_advice_content));
        assertEquals("什么时间量血压最准？", text(mum, R.id.hot_answer_item_question));

        ((android.view.ViewGroup) tab().getView().findViewById(R.id.head_archive_heads)).getChildAt(0).performClick();
        Await.until(() -> "20001".equals(com.taobao.alijk.help.PanelUiManager.mCurPageMemUserId));
        panel.findViewById(R.id.selvodor_care_btl_right_text).performClick();
        Intent devices = next();
        assertEquals(DeviceManagerListActivity.class.getName(), devices.getComponent().getClassName());
        assertEquals("20001", devices.getStringExtra("bundle_memberUserId"));
    }

    @Test
    public void weightTabShowsBmiFromTheMembersHeightAndOpensRecordHistoryAndDevices() throws Exception {
        open("103", "50004", "09", "SCALE_BLE_01", "20001");
        View me = pageWith("我", R.id.member_device_head_value, "70.1");
        assertEquals("BMI23.7", text(me, R.id.member_device_head_left_desc));
        assertEquals("正常", text(me, R.id.member_device_head_value_state));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.head_archive_pop).getVisibility());
        android.widget.GridView micro = (android.widget.GridView) me.findViewById(R.id.member_body_weight_micro_gridview);
        assertEquals(View.VISIBLE, micro.getVisibility());
        View fat = micro.getAdapter().getView(0, null, micro);
        assertEquals("体脂率", text(fat, R.id.body_weight_micro_item_name));
        assertEquals("偏高", text(fat, R.id.body_weight_micro_item_state));

        me.findViewById(R.id.member_device_head_manual_measure).performClick();
        Intent record = next();
        assertEquals("com.taobao.selvodor.activity.ManualRecordActivity", record.getComponent().getClassName());
        assertEquals("103", record.getStringExtra("categoryType"));
        assertEquals("20001", record.getStringExtra("bundle_memberUserId"));
        me.findViewById(R.id.member_body_weight_chart_title).performClick();
        Intent history = next();
        assertEquals("com.taobao.alijk.mvp.view.IcHistoryPanelActivityView", history.getComponent().getClassName());
        assertEquals(1, history.getIntExtra("history_key", 0));
        me.findViewById(R.id.member_device_head_action_right).performClick();
        assertEquals(DeviceManagerListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void deviceWithoutOwnerAsksForItsOwners() throws Exception {
        // Empty userIds clear device 30001's owners. The panel then starts FDChangeUsersActivity
        // for that device with the three-member list, after its data has loaded.
        call("mtop.selvodor.fmhealth.smart.device.changebelonguser", "deviceId", "30001", "userIds", "");
        open("100", "30001", "03", "SUGAR_PLUS_01", "20002");
        Intent owners = nextStarted();
        assertEquals(FDChangeUsersActivity.class.getName(), owners.getComponent().getClassName());
        assertEquals("30001", owners.getStringExtra(IcUtils.INTENT_PARAMS_DEVICE_IDS));
        assertEquals(3, owners.getParcelableArrayListExtra(IcUtils.INTENT_PARAMS_MEMBER_LIST).size());
    }

    @Test
    public void pressureDeviceWithoutOwnerAsksForItsOwners() throws Exception {
        call("mtop.selvodor.fmhealth.smart.device.changebelonguser", "deviceId", "30002", "userIds", "");
        open("101", "30002", "01", "BP_BLE_01", "20003");
        Intent owners = nextStarted();
        assertEquals(FDChangeUsersActivity.class.getName(), owners.getComponent().getClassName());
        assertEquals("30002", owners.getStringExtra(IcUtils.INTENT_PARAMS_DEVICE_IDS));
        assertEquals(3, owners.getParcelableArrayListExtra(IcUtils.INTENT_PARAMS_MEMBER_LIST).size());
    }

    /** The next screen the panel starts, waiting for it up to ten seconds. */
    private Intent nextStarted() throws Exception {
        // A one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign to a local variable.
        Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = next()) != null);
        return started[0];
    }

    @Test
    public void historyEntriesOfTheSugarAndPressurePages() throws Exception {
        // On the sugar page, the chart title button and the value both open the history panel with
        // history_key 2 for member 20002; building that screen shows the sugar title.
        open("100", "30001", "03", "SUGAR_PLUS_01", "20002");
        View dad = pageWith("爸爸", R.id.member_device_head_value, "5.6");
        dad.findViewById(R.id.member_diabetes_chart_view_title).findViewById(R.id.card_title_right_button).performClick();
        dad.findViewById(R.id.member_device_head_value_container).performClick();
        // The array initializer calls next() left to right, so the chart button's intent comes
        // first.
        for (Intent history : new Intent[]{next(), next()}) {
            assertEquals("com.taobao.alijk.mvp.view.IcHistoryPanelActivityView", history.getComponent().getClassName());
            assertEquals(2, history.getIntExtra("history_key", 0));
            assertEquals("20002", history.getStringExtra("bundle_memberUserId"));
            android.app.Activity screen = Robolectric.buildActivity(com.taobao.alijk.mvp.view.IcHistoryPanelActivityView.class, history).setup().get();
            assertEquals(screen.getString(R.string.blood_sugar_title), String.valueOf(screen.getActionBar().getTitle()));
        }

        open("101", "30002", "01", "BP_BLE_01", "20003");
        // On the pressure page, the value opens BloodPressureHistoryListActivity for member 20003,
        // and its list comes to show 128/82.
        pageWith("妈妈", R.id.member_device_head_bloodpressure_value, "128/82").findViewById(R.id.member_device_head_value_container).performClick();
        Intent history = next();
        assertEquals(BloodPressureHistoryListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("20003", history.getStringExtra("bundle_memberUserId"));
        BloodPressureHistoryListActivity screen = Robolectric.buildActivity(BloodPressureHistoryListActivity.class, history).setup().get();
        Await.until(() -> Taps.shows(screen.getWindow().getDecorView(), "128/82"));
    }

    /** A high sugar before a meal and an overweight weight, recorded for the mother: the status words and header colours. */
    @Test
    public void highSugarAndOverweightShowTheirWordsAndColours() throws Exception {
        // The readings are stamped with the current time in unpadded day and time formats so that
        // they become the mother's latest readings on both tabs.
        java.util.Date now = new java.util.Date();
        String day = new java.text.SimpleDateFormat("yyyy-M-d").format(now);
        String time = new java.text.SimpleDateFormat("H:m").format(now);
        call("mtop.fmhealth.diabetes.report.createSelfMeasureDataMember", "memberUserId", "20003", "measureDate", day, "measureTime", time,
                "bloodSugerValue", "7.5", "bloodSugerType", "1");
        call("mtop.selvodor.fmhealth.smart.weight.createselfmeasuredata", "memberUserId", "20003", "measureDate", day, "measureTime", time,
                "weight", "65.5");

        open("100", "30001", "03", "SUGAR_PLUS_01", "20003");
        View sugar = pageWith("妈妈", R.id.member_device_head_value, "7.5");
        assertEquals("偏高", text(sugar, R.id.member_device_head_value_state));
        assertEquals(R.drawable.fd_member_divice_head_bg_pink, background(sugar, R.id.member_diabetes_head));

        open("103", "50004", "09", "SCALE_BLE_01", "20003");
        View weight = pageWith("妈妈", R.id.member_device_head_value, "65.5");
        // 65.5 against the mother's height gives BMI 26.2, shown as "超重" with a yellow header; her
        // 7.5 sugar shows "偏高" with a pink header.
        assertEquals("BMI26.2", text(weight, R.id.member_device_head_left_desc));
        assertEquals("超重", text(weight, R.id.member_device_head_value_state));
        assertEquals(R.drawable.fd_member_divice_head_bg_yellow, background(weight, R.id.member_body_weight_head));
    }

    @Test
    public void readingOfTheDevicePageIsUploadedAndShownOnTheOwnersPage() throws Exception {
        HttpHost.start();
        Phone.newProcess();
        BleDevice monitor = BleDevice.named("C4:7C:8D:6A:10:02", "SV-BP-1002")
                .characteristic("fff1", BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[]{0}).advertise();
        open("101", "30002", "01", "BP_BLE_01", "20003");
        pageWith("妈妈", R.id.member_device_head_bloodpressure_value, "128/82");
        WVUCWebView view = (WVUCWebView) panel.findViewById(R.id.aljk_care_container_webview);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://127.0.0.1:8765/h5/bloodpressure?"));
        PageScript script = new PageScript(view, view.pageScripts());
        // The page's scripts run until the panel reports the monitor as connected, which must take
        // exactly one connection.
        script.until(() -> "蓝牙血压计已连接".equals(text(panel.getWindow().getDecorView(), R.id.selvodor_care_connect_status_tv)));
        assertEquals(1, monitor.connections());

        // A JSON reading sent on fff1 must pass through the page and the upload to the owner's
        // header. Each round of passing also runs the page's pending scripts, so the upload can
        // finish.
        monitor.send("fff1", "{\"systolic\":151,\"diastolic\":95,\"heartRate\":80}".getBytes(StandardCharsets.UTF_8));
        passing(() -> {
            script.run();
            return "151/95".equals(text(page("妈妈"), R.id.member_device_head_bloodpressure_value));
        });
        View mum = page("妈妈");
        assertEquals("偏高", text(mum, R.id.member_device_head_value_state));
        assertEquals(R.drawable.fd_member_divice_head_bg_pink, background(mum, R.id.member_hypertension_head));
        // 151/95 shows as "偏高" with a pink header, and the tip reports one record synced.
        assertEquals("本次同步1条数据", text(mum, R.id.member_device_head_upload_tip));
    }

    @Test
    public void readingThatCannotBeUploadedForWantOfNetworkSaysSo() throws Exception {
        open("101", "30002", "01", "BP_BLE_01", "20003");
        pageWith("妈妈", R.id.member_device_head_bloodpressure_value, "128/82");
        // DevicePage drives the web view directly, without HttpHost or a BLE device. It reports
        // the page loaded and the state "CONNECTTED" before a reading is sent.
        DevicePage device = new DevicePage(panel.findViewById(R.id.aljk_care_container_webview));
        device.loaded();
        device.state("CONNECTTED");
        // Only the upload of this one reading fails with NETWORK_ERROR; the panel answers with its
        // network toast.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.data.uploaddata", MtopResponse.NETWORK_ERROR, "网络错误");
        device.reading("systolic", "151", "diastolic", "95", "heartRate", "80");
        passing(() -> "网络有问题，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void readingOfADeviceWithoutASingleOwnerIsKeptForTheArchive() throws Exception {
        // Giving scale 50004 two owners leaves a new reading with no single owner. The archive
        // count goes from 1 to 2, and the header of "我" stays at 70.1.
        call("mtop.selvodor.fmhealth.smart.device.changebelonguser", "deviceId", "50004", "userIds", "20001,20003");
        open("103", "50004", "09", "SCALE_BLE_01", "20001");
        pageWith("我", R.id.member_device_head_value, "70.1");
        assertEquals(1, BodyWeightPageDataService.getInstance().getBelongDataNum());
        DevicePage device = new DevicePage(panel.findViewById(R.id.aljk_care_container_webview));
        device.loaded();
        device.state("CONNECTTED");
        device.reading("value", "66.5");
        passing(() -> BodyWeightPageDataService.getInstance().getBelongDataNum() == 2);
        assertEquals("70.1", text(page("我"), R.id.member_device_head_value));
    }
}
