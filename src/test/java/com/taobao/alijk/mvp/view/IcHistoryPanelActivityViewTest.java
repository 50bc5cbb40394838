/*
 * Opens IcHistoryPanelActivityView as a member's history screen: history_key 1 shows weight, 2
 * blood sugar and 3 blood pressure. start() waits for the first rows before returning. Rows are
 * read from the adapter as IItemBean items and then filtered by class. Dates are set through a
 * DatePicker dialog, and dialogs are confirmed through Taps. The tests cover the delete mode
 * toggled from the action bar, date-range queries and their checks, paging, editing a sugar
 * reading in BloodSugarRecordActivity, and a failed delete. MeasureHistoryChangeEvents posted
 * during a test are collected through an EventBus registration made before each test and removed
 * after it.
 */
package com.taobao.alijk.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.activity.BloodSugarRecordActivity;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.mvp.node.IcWeightHistoryPanelListNode;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.Taps;
import com.taobao.selvodor.business.out.BloodPressureHistoryMeasureOutData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MeasureData;
import com.taobao.selvodor.event.MeasureHistoryChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History of a member's readings with a date range and delete. */
@RunWith(RobolectricTestRunner.class)
public class IcHistoryPanelActivityViewTest {
    /**
     * Filled in arrival order. The failed-delete test expects this list to stay empty.
     */
    private final List<MeasureHistoryChangeEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.reset();
        // Registration finds the public onEvent method below. Unregistering in tearDown stops a
        // finished test from receiving later events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by the bus for each MeasureHistoryChangeEvent.
     */
    public void onEvent(MeasureHistoryChangeEvent event) {
        events.add(event);
    }

    /**
     * Only the id and relation name are set. The screen gets the rest of the member's data from
     * the backend.
     */
    private static FamilyInfoOutData member(String id, String relationName) {
        FamilyInfoOutData m = new FamilyInfoOutData();
        m.memberUserId = id;
        m.relationName = relationName;
        return m;
    }

    /** As MemberBodyWeightFragment.jumpToWightHistory opens it (history_key 1 weight, 2 sugar, 3 pressure). */
    private static IcHistoryPanelActivityView start(int historyKey, FamilyInfoOutData member) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("history_key", historyKey);
        bundle.putString("bundle_memberUserId", member.memberUserId);
        // The member is passed twice: its id as a string and the whole object as a Serializable.
        bundle.putSerializable("bundle_member", member);
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.taobao.alijk.mvp.view.IcHistoryPanelActivityView");
        intent.putExtras(bundle);
        IcHistoryPanelActivityView screen = Robolectric.buildActivity(IcHistoryPanelActivityView.class, intent).setup().get();
        // start() returns only once the first page of rows has loaded.
        Await.until(() -> !rows(screen).isEmpty());
        return screen;
    }

    private static ListView list(IcHistoryPanelActivityView screen) {
        return ((TMPullToRefreshListView) screen.findViewById(R.id.selvodor_history_list)).getRefreshableView();
    }

    private static List<IItemBean> rows(IcHistoryPanelActivityView screen) {
        List<IItemBean> rows = new ArrayList<>();
        ListView list = list(screen);
        // Items that aren't IItemBean are left out.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof IItemBean) {
                rows.add((IItemBean) list.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    private static <T> List<T> rows(IcHistoryPanelActivityView screen, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (IItemBean row : rows(screen)) {
            if (type.isInstance(row)) {
                found.add(type.cast(row));
            }
        }
        return found;
    }

    private static void tapRow(IcHistoryPanelActivityView screen, Object row) {
        ListView list = list(screen);
        int position = rows(screen).indexOf(row);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void pickDate(IcHistoryPanelActivityView screen, int viewId, Calendar day) {
        screen.findViewById(viewId).performClick();
        // Sets the first DatePicker in the newest dialog to the given day, then confirms that
        // dialog.
        Taps.all(Taps.dialog().getWindow().getDecorView(), DatePicker.class).get(0)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Taps.tap("确定");
    }

    private static Calendar daysAgo(int days) {
        // A negative count moves forward, so daysAgo(-1) is tomorrow.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    @Test
    public void weightHistoryRowsAreSelectedAndDeleted() throws Exception {
        IcHistoryPanelActivityView screen = start(1, member("20001", "我"));
        List<IcWeightHistoryPanelListNode> weights = rows(screen, IcWeightHistoryPanelListNode.class);
        // Member 20001 starts with three weight rows.
        assertEquals(3, weights.size());
        TextView del = (TextView) screen.getActionBar().getCustomView().findViewById(R.id.menu_id_del);
        // The first tap turns on selection mode, and its label changes to "完成". After a row is
        // selected, the second tap asks for confirmation and then deletes.
        del.performClick();
        assertEquals("完成", del.getText().toString());
        tapRow(screen, weights.get(0));
        del.performClick();
        Taps.tap("确定");
        Await.until(() -> rows(screen, IcWeightHistoryPanelListNode.class).size() == 2);
        assertEquals("删除", del.getText().toString());
        // The change event names category 103 and the member whose row was deleted.
        assertEquals("103", events.get(0).categoryType);
        assertEquals("20001", events.get(0).memberId);
    }

    @Test
    public void sugarHistoryByDateRange() throws Exception {
        IcHistoryPanelActivityView screen = start(2, member("20002", "爸爸"));
        // Counted before the range is applied, so the wait below can tell when the list has
        // narrowed.
        int all = rows(screen, MeasureData.class).size();
        pickDate(screen, R.id.selvodor_ic_start_date_tv, daysAgo(1));
        pickDate(screen, R.id.selvodor_ic_end_date_tv, daysAgo(0));
        screen.findViewById(R.id.selvodor_ic_query_btn).performClick();
        Await.until(() -> rows(screen, MeasureData.class).size() < all);
        List<String> values = new ArrayList<>();
        for (MeasureData row : rows(screen, MeasureData.class)) {
            values.add(row.bloodSugerValue);
        }
        // The range from yesterday to today leaves two readings, in this order.
        assertEquals(Arrays.asList("5.6", "6.4"), values);
    }

    @Test
    public void dateRangeChecks() throws Exception {
        IcHistoryPanelActivityView screen = start(2, member("20002", "爸爸"));
        // A future start date is refused with its own toast, checked right after each pick.
        pickDate(screen, R.id.selvodor_ic_start_date_tv, daysAgo(-1));
        assertEquals(screen.getString(R.string.selvodor_ic_blood_pressure_history_toast_start_should_before_now), ShadowToast.getTextOfLatestToast());
        pickDate(screen, R.id.selvodor_ic_end_date_tv, daysAgo(-1));
        assertEquals(screen.getString(R.string.selvodor_ic_blood_pressure_history_toast_end_should_before_now), ShadowToast.getTextOfLatestToast());
        // The end date is five days ago, before the start date of three days ago, which brings up
        // the end-after-start toast.
        pickDate(screen, R.id.selvodor_ic_start_date_tv, daysAgo(3));
        pickDate(screen, R.id.selvodor_ic_end_date_tv, daysAgo(5));
        assertEquals(screen.getString(R.string.selvodor_ic_blood_pressure_history_toast_end_should_after_start), ShadowToast.getTextOfLatestToast());
        // The end date is moved to two days ago and the start to yesterday, so the start now falls
        // after the end and a different toast appears.
        pickDate(screen, R.id.selvodor_ic_end_date_tv, daysAgo(2));
        pickDate(screen, R.id.selvodor_ic_start_date_tv, daysAgo(1));
        assertEquals(screen.getString(R.string.selvodor_ic_blood_pressure_history_toast_start_should_before_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pressureHistoryLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        // Seeds 25 extra readings for member 20003. They are dated 4 to 28 days ago, with systolic
        // values 111 to 135.
        for (int i = 1; i <= 25; i++) {
            Map<String, String> reading = new HashMap<>();
            reading.put("memberUserId", "20003");
            reading.put("systolicPressure", String.valueOf(110 + i));
            reading.put("diastolicPressure", "80");
            reading.put("heartRate", "70");
            // %tF formats the Calendar as yyyy-MM-dd.
            reading.put("measureDate", String.format("%tF", daysAgo(i + 3)));
            reading.put("measureTime", "21:00");
            Backend.get().call("mtop.selvodor.fmhealth.smart.bloodpressure.createselfmeasuredata", "1.0", reading, false, null);
        }
        IcHistoryPanelActivityView screen = start(3, member("20003", "妈妈"));
        // The first page holds 20 rows.
        assertEquals(20, rows(screen, BloodPressureHistoryMeasureOutData.class).size());
        ListView list = list(screen);
        // Scrolling to the second-to-last row brings the end of the list into view, which starts
        // the next page's load.
        list.setSelection(list.getAdapter().getCount() - 2);
        // Runs the main looper for 100 ms, so the scroll handling and any delayed work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 25 seeded readings plus the member's 3 existing ones make 28: 20 on the first page and 8
        // on the second.
        Await.until(() -> rows(screen, BloodPressureHistoryMeasureOutData.class).size() == 28);
    }

    @Test
    public void aSugarRowOpensItForEditing() throws Exception {
        IcHistoryPanelActivityView screen = start(2, member("20002", "爸爸"));
        MeasureData row = rows(screen, MeasureData.class).get(0);
        tapRow(screen, row);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.taobao.alijk.activity.BloodSugarRecordActivity", next.getComponent().getClassName());
        assertEquals("20002", next.getStringExtra("bundle_memberUserId"));
        // The editor gets the chosen reading itself, checked here by its id.
        assertEquals(row.bloodSugerId, ((MeasureData) next.getSerializableExtra("bundle_measure_data")).bloodSugerId);
    }

    @Test
    public void anEditedSugarReadingIsShownOnceInTheReloadedList() throws Exception {
        IcHistoryPanelActivityView screen = start(2, member("20002", "爸爸"));
        int all = rows(screen, MeasureData.class).size();
        MeasureData row = rows(screen, MeasureData.class).get(0);
        tapRow(screen, row);
        BloodSugarRecordActivity editor = Robolectric.buildActivity(BloodSugarRecordActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // One tap on the add button raises the value by 1, as the expected value below assumes.
        editor.findViewById(R.id.btn_value_add).performClick();
        editor.getActionBar().getCustomView().findViewById(R.id.save).performClick();
        // The expected text is String.valueOf of a float sum, so the row has to show the value in
        // Java's float format.
        String edited = String.valueOf(Float.parseFloat(row.bloodSugerValue) + 1);
        Await.until(() -> edited.equals(rows(screen, MeasureData.class).get(0).bloodSugerValue));
        // Leaves time for any second reload to arrive. A reading added twice would then show up in
        // the count.
        Thread.sleep(300);
        Await.until(() -> true);
        assertEquals(all, rows(screen, MeasureData.class).size());
    }

    @Test
    public void aFailedDeleteKeepsTheRowsAndSaysWhy() throws Exception {
        // The failure is armed before the screen opens. The history loads use a different API, so
        // it is the delete that fails.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.data.delmeasuredata", "FAIL_SYS_SERVICE_ERROR", "服务繁忙");
        IcHistoryPanelActivityView screen = start(3, member("20003", "妈妈"));
        TextView del = (TextView) screen.getActionBar().getCustomView().findViewById(R.id.menu_id_del);
        del.performClick();
        tapRow(screen, rows(screen, BloodPressureHistoryMeasureOutData.class).get(0));
        del.performClick();
        Taps.tap("确定");
        Await.until(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // All three rows stay, and no change event is posted when the delete fails.
        assertEquals(3, rows(screen, BloodPressureHistoryMeasureOutData.class).size());
        assertTrue(events.isEmpty());
    }
}
