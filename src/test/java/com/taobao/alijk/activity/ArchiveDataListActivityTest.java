/*
 * Drives the archive screen of unowned sugar and weight readings end to end against Backend, which
 * is reset before each test so every test starts from the same rows. start builds the screen from
 * an intent shaped like the one the tabs send and waits for the first rows. values, tapRow and
 * pickMember then read and act on the list and its dialogs, and history asks Backend directly
 * where a reading ended up. Registering on the default EventBus in setUp, paired with
 * unregistering in tearDown, collects the DeviceChangeEvent that tests check after destroying the
 * screen.
 */
package com.taobao.alijk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.Taps;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The archive of readings no member owns yet, started as the sugar and weight tabs start it. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveDataListActivityTest {
    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test;
     * onEvent appends in arrival order and tests read index 0 as the first change reported.
     */
    private final List<DeviceChangeEvent> events = new ArrayList<>();
    /**
     * Kept so a test can destroy the screen itself after reading its result, before checking the
     * events.
     */
    private ActivityController<ArchiveDataListActivity> controller;

    @Before
    public void setUp() {
        // Restores Backend's data so the counts asserted below hold whatever earlier tests
        // changed: two unowned sugar readings and one weight.
        Backend.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers posted events to public methods named onEvent by parameter type; this one
     * takes every DeviceChangeEvent posted while the test runs.
     */
    public void onEvent(DeviceChangeEvent event) {
        events.add(event);
    }

    /** DiabetesTabFragment passes no bundle; BodyWeightTabFragment passes dataType 2. */
    private ArchiveDataListActivity start(Bundle bundle) throws Exception {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.taobao.alijk.activity.ArchiveDataListActivity");
        // A null bundle stands for the sugar tab's launch, which adds no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        controller = Robolectric.buildActivity(ArchiveDataListActivity.class, intent).setup();
        ArchiveDataListActivity screen = controller.get();
        // The list fills asynchronously, so the test waits for at least one row before reading
        // counts.
        Await.until(() -> list(screen).getCount() > 0);
        return screen;
    }

    private static ListView list(ArchiveDataListActivity screen) {
        return ((TMPullToRefreshListView) screen.findViewById(R.id.data_list)).getRefreshableView();
    }

    private static List<String> values(ArchiveDataListActivity screen) {
        List<String> values = new ArrayList<>();
        ListView list = list(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Null items are skipped, so the result holds only reading rows; the starting sugar
            // archive gives two values.
            if (list.getAdapter().getItem(i) != null) {
                // Each row is inflated fresh with a null convertView and its user_value text read,
                // for example "5.1 mmol/L" or "58.4KG".
                values.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.user_value)).getText().toString());
            }
        }
        return values;
    }

    private static void tapRow(ArchiveDataListActivity screen, int position) {
        ListView list = list(screen);
        // performItemClick goes through the list's own click listener as a tap would; the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void pickMember(String relationName) {
        // Checks the radio button in the open dialog whose text equals the relation name, then
        // confirms. If no button matches, nothing is checked before the confirm.
        for (RadioButton b : Taps.all(Taps.dialog().getWindow().getDecorView(), RadioButton.class)) {
            if (relationName.contentEquals(b.getText())) {
                b.setChecked(true);
            }
        }
        Taps.tap("确定");
    }

    private static String history(String api, String memberUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("memberUserId", memberUserId);
        // Asks the history API at version "1.0" for one member and returns the raw UTF-8 body, so
        // tests can search it for JSON fragments.
        return new String(Backend.get().call(api, "1.0", params, false, null).getBytedata(), StandardCharsets.UTF_8);
    }

    @Test
    public void aSugarReadingIsGivenToAMemberWithItsMealTime() throws Exception {
        // The first of the two rows is the 5.1 reading. Giving it to "爸爸" with a meal time removes
        // it from the archive, leaving one row.
        ArchiveDataListActivity screen = start(null);
        assertEquals(2, values(screen).size());
        assertEquals("5.1 mmol/L", values(screen).get(0));
        tapRow(screen, 0);
        Taps.tap("家人");
        pickMember("爸爸");
        Taps.tap("测量时间");
        Taps.all(Taps.dialog().getWindow().getDecorView(), android.widget.NumberPicker.class).get(0).setValue(6);
        Taps.tap("确定");   // the meal-time wheel
        Taps.tap("确定");   // the form
        Await.until(() -> values(screen).size() == 1);

        // Leaving the screen returns RESULT_OK with the chosen member's id; "20002" is the member
        // shown as "爸爸".
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("20002", shadowOf(screen).getResultIntent().getStringExtra("bundle_memberIds"));
        controller.destroy();
        // "100" is the category code the sugar tab is opened with in DeviceContainerActivityTest.
        assertEquals("100", events.get(0).categoryType);
        String history = history("mtop.selvodor.fmhealth.smart.diabetes.gethistorymsg", "20002");
        assertTrue(history, history.contains("\"bloodSugerType\":\"0\",\"bloodSugerValue\":\"5.1\""));
    }

    @Test
    public void noMemberChosenSendsNothing() throws Exception {
        // Confirming without choosing a member shows "请选择家人", keeps the dialog open and sends
        // nothing, so both rows remain.
        ArchiveDataListActivity screen = start(null);
        tapRow(screen, 0);
        Taps.tap("确定");
        assertEquals("请选择家人", ShadowToast.getTextOfLatestToast());
        assertTrue(Taps.dialog().isShowing());
        assertEquals(2, values(screen).size());
    }

    @Test
    public void aWeightIsGivenToAMember() throws Exception {
        // dataType 2 switches the archive to weights. Picking "我" assigns the only row with no
        // meal-time step, so the list empties; the result carries "20001" and the event carries
        // category "103".
        Bundle b = new Bundle();
        b.putInt("dataType", 2);
        ArchiveDataListActivity screen = start(b);
        assertEquals("58.4KG", values(screen).get(0));
        tapRow(screen, 0);
        pickMember("我");
        Await.until(() -> values(screen).isEmpty());
        screen.onBackPressed();
        assertEquals("20001", shadowOf(screen).getResultIntent().getStringExtra("bundle_memberIds"));
        controller.destroy();
        assertEquals("103", events.get(0).categoryType);
        assertTrue(history("mtop.selvodor.fmhealth.smart.weight.gethistorymsg", "20001").contains("\"measureValue\":\"58.4\""));
    }

    @Test
    public void theNextPageIsLoadedAtTheEndOfTheList() throws Exception {
        // Device 30001 is given two owners so that its uploads land in the archive. Twelve sugar
        // readings are then uploaded one hour apart, the newest one hour before now.
        DeviceContainerActivityTest.call("mtop.selvodor.fmhealth.smart.device.changebelonguser",
                "deviceId", "30001", "userIds", "20001,20002");
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Each element is {"data":{"when":seconds,"value":"6.d"}}, with when set to now minus
            // i hours. The first element opens with "[" and later ones with ","; the "]" is added
            // at the upload. For i = 10, i % 10 gives the value "6.0".
            data.append(i == 1 ? "[" : ",").append("{\"data\":{\"when\":").append(System.currentTimeMillis() / 1000 - i * 3600)
                    .append(",\"value\":\"6.").append(i % 10).append("\"}}");
        }
        DeviceContainerActivityTest.call("mtop.selvodor.fmhealth.smart.data.uploaddata", "deviceId", "30001", "data", data + "]");
        ArchiveDataListActivity screen = start(null);
        // Only the first page of 10 rows shows at first. Selecting the second-to-last row reaches
        // the end of the list and loads the next page, giving 14 rows: the 12 uploads plus the 2
        // rows already there.
        assertEquals(10, values(screen).size());
        ListView list = list(screen);
        list.setSelection(list.getAdapter().getCount() - 2);
        // Advances the main looper 100 ms so the scroll callbacks posted by setSelection run
        // before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Await.until(() -> values(screen).size() == 14);
        TextView footer = (TextView) Taps.all(list, TextView.class).stream()
                .filter(t -> "加载中…".contentEquals(t.getText())).findFirst().orElse(null);
        // Once the page has loaded, the "加载中…" footer is either gone or hidden.
        assertTrue(footer == null || !footer.isShown());
        // Row 13 is the last of the 14 and came from the second page; opening its form and
        // choosing "家人" shows that rows loaded later respond like the first ones.
        tapRow(screen, 13);
        Taps.tap("家人");
    }

    @Test
    public void selectedReadingsAreDeleted() throws Exception {
        ArchiveDataListActivity screen = start(null);
        // The delete button sits in the action bar's custom view. Pressing it enters selection
        // mode, where it reads "完成"; pressing it again with a row selected asks for confirmation.
        TextView del = (TextView) screen.getActionBar().getCustomView().findViewById(R.id.menu_id_del);
        del.performClick();
        assertEquals("完成", del.getText().toString());
        tapRow(screen, 1);
        del.performClick();
        Taps.tap("确定");
        Await.until(() -> values(screen).size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("删除", del.getText().toString());
        // Row 1 was deleted, so the 5.1 reading at row 0 is the one left.
        assertEquals("5.1 mmol/L", values(screen).get(0));
    }

    @Test
    public void deletingTheLastWeightLeavesNoRows() throws Exception {
        Bundle b = new Bundle();
        b.putInt("dataType", 2);
        ArchiveDataListActivity screen = start(b);
        assertEquals(1, values(screen).size());
        TextView del = (TextView) screen.getActionBar().getCustomView().findViewById(R.id.menu_id_del);
        del.performClick();
        tapRow(screen, 0);
        del.performClick();
        Taps.tap("确定");
        Await.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        Await.until(() -> values(screen).isEmpty());
    }
}
