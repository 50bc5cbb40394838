/*
 * Tests the blood-pressure history and advice lists against the backend replacement. Readings for
 * member 20003 are seeded straight through the backend's create call, dated relative to today.
 * Each screen is started with only that member id in its bundle. Rows are read from the
 * pull-to-refresh list's adapter and filtered by model class, so day headers, measurements and
 * "more" rows are counted apart. Answers arrive through the main looper, so each check waits with
 * Await.until.
 */
package com.taobao.selvodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.Taps;
import com.taobao.selvodor.business.out.BloodPressureAdviceOutData;
import com.taobao.selvodor.business.out.BloodPressureHistoryMeasureOutData;
import com.taobao.selvodor.business.out.BloodPressureHistoryMoreModel;
import com.taobao.selvodor.business.out.BloodPressureHistoryOutData;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blood-pressure history by date range and the advice list, for the member the page is about. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureListsTest {

    @Before
    public void setUp() {
        // Each test starts from an empty backend, so readings seeded by one test never reach
        // another.
        Backend.reset();
    }

    /** Readings of the member on a day (0 today), at 00:00, 00:01, … */
    private static void readings(int daysAgo, int count) {
        // Reading i has systolic 100 + 5i and time 00:i, so a count of 9 gives systolics 100 to
        // 140 at 00:00 to 00:08. Counts above 60 would produce invalid minutes.
        for (int i = 0; i < count; i++) {
            Map<String, String> reading = new HashMap<>();
            reading.put("memberUserId", "20003");
            reading.put("systolicPressure", String.valueOf(100 + i * 5));
            reading.put("diastolicPressure", "70");
            reading.put("heartRate", "66");
            // %tF formats the Calendar as yyyy-MM-dd.
            reading.put("measureDate", String.format("%tF", day(daysAgo)));
            reading.put("measureTime", String.format("00:%02d", i));
            Backend.get().call("mtop.selvodor.fmhealth.smart.bloodpressure.createselfmeasuredata", "1.0", reading, false, null);
        }
    }

    private static Calendar day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        // A negative daysAgo moves forward, so day(-1) is tomorrow; the range tests use this.
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c;
    }

    /** As MemberHypertensionFragment opens its blood-pressure screens: the member id only. */
    private static <T extends android.app.Activity> T start(Class<T> type) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_memberUserId", "20003");
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), type.getName());
        intent.putExtras(bundle);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(android.app.Activity screen, int id) {
        return ((TMPullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static <T> List<T> rows(ListView list, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A null adapter, before the first answer, gives an empty list instead of throwing. Items
        // are kept only if they are of the requested model class.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                found.add(type.cast(list.getAdapter().getItem(i)));
            }
        }
        return found;
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the second-to-last item brings the end of the list into view, and the later
        // waits expect the count to grow after this. idleFor then advances the looper clock by 100
        // ms so that delayed tasks run.
        list.setSelection(list.getAdapter().getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aDayWithMoreThanSevenReadingsShowsSevenAndMore() throws Exception {
        // Nine readings on one day, which is more than the seven a day shows.
        readings(2, 9);
        BloodPressureHistoryListActivity screen = start(BloodPressureHistoryListActivity.class);
        ListView list = list(screen, R.id.selvodor_ic_blood_pressure_history_list);
        Await.until(() -> !rows(list, BloodPressureHistoryOutData.class).isEmpty());
        assertEquals(4, rows(list, BloodPressureHistoryOutData.class).size());
        // The 7 in 3 + 7 is the nine-reading day capped at seven. Clicking its More row must add
        // the other two, giving 3 + 9, and remove the More row.
        assertEquals(3 + 7, rows(list, BloodPressureHistoryMeasureOutData.class).size());
        BloodPressureHistoryMoreModel more = rows(list, BloodPressureHistoryMoreModel.class).get(0);
        int position = indexOf(list, more);
        // getView builds a row view for the click, since the More row may not be laid out; the
        // position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals(3 + 9, rows(list, BloodPressureHistoryMeasureOutData.class).size());
        assertEquals(0, rows(list, BloodPressureHistoryMoreModel.class).size());
    }

    private static int indexOf(ListView list, Object row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity, so only the exact model object taken from the adapter matches.
            if (list.getAdapter().getItem(i) == row) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void daysArePagedTenAtATimeWithinTheRange() throws Exception {
        // Twelve days with one reading each (days 4 to 15), plus one reading 40 days ago. The
        // first page shows 10 day rows, and after scrolling the wait expects 15.
        for (int d = 4; d <= 15; d++) {
            readings(d, 1);
        }
        readings(40, 1);
        BloodPressureHistoryListActivity screen = start(BloodPressureHistoryListActivity.class);
        ListView list = list(screen, R.id.selvodor_ic_blood_pressure_history_list);
        Await.until(() -> !rows(list, BloodPressureHistoryOutData.class).isEmpty());
        assertEquals(10, rows(list, BloodPressureHistoryOutData.class).size());
        scrollToEnd(list);
        Await.until(() -> rows(list, BloodPressureHistoryOutData.class).size() == 15);
    }

    @Test
    public void theRangeIsCheckedAndQueried() throws Exception {
        BloodPressureHistoryListActivity screen = start(BloodPressureHistoryListActivity.class);
        ListView list = list(screen, R.id.selvodor_ic_blood_pressure_history_list);
        Await.until(() -> !rows(list, BloodPressureHistoryOutData.class).isEmpty());
        // day(-1) is tomorrow, so an end date after today is refused with a toast.
        pick(screen, R.id.selvodor_ic_end_date_tv, day(-1));
        assertEquals("结束时间应小于当前时间", ShadowToast.getTextOfLatestToast());
        // Start yesterday and end two days ago puts the end before the start, which is refused.
        pick(screen, R.id.selvodor_ic_start_date_tv, day(1));
        pick(screen, R.id.selvodor_ic_end_date_tv, day(2));
        assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast());
        // The end is then yesterday, and a start of today falls after it, which is refused too.
        pick(screen, R.id.selvodor_ic_end_date_tv, day(1));
        pick(screen, R.id.selvodor_ic_start_date_tv, day(0));
        assertEquals("开始时间应小于结束时间", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.selvodor_ic_query_btn).performClick();
        // After these picks, the query yields exactly one day row, dated yesterday.
        Await.until(() -> rows(list, BloodPressureHistoryOutData.class).size() == 1);
        assertEquals(String.format("%tF", day(1)), rows(list, BloodPressureHistoryOutData.class).get(0).measureDate);
    }

    private static void pick(android.app.Activity screen, int id, Calendar day) {
        screen.findViewById(id).performClick();
        // Uses the first DatePicker in the dialog on top; Taps.tap then clicks the last shown view
        // reading 确定, which is the dialog's confirm button.
        Taps.all(Taps.dialog().getWindow().getDecorView(), DatePicker.class).get(0)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Taps.tap("确定");
    }

    @Test
    public void adviceIsPagedAndRefreshed() throws Exception {
        // Nine readings five days ago; the first page shows 10 advice rows, and scrolling to the
        // end loads up to 12.
        readings(5, 9);
        BloodPressureAdviceListActivity screen = start(BloodPressureAdviceListActivity.class);
        ListView list = list(screen, R.id.selvodor_ic_blood_pressure_advice_list);
        Await.until(() -> !rows(list, BloodPressureAdviceOutData.class).isEmpty());
        assertEquals(10, rows(list, BloodPressureAdviceOutData.class).size());
        // getView builds row 0 fresh from the adapter, so its status and measure texts are checked
        // without it being laid out.
        TextView status = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.selvodor_ic_status);
        assertEquals("正常", status.getText().toString());
        assertEquals("128/82mmHg 70 bpm", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.selvodor_ic_measure)).getText().toString());
        scrollToEnd(list);
        Await.until(() -> rows(list, BloodPressureAdviceOutData.class).size() == 12);

        // A new reading today followed by onRefresh(null) reloads the list. The wait ends when row
        // 1 carries today's 00:00 timestamp.
        readings(0, 1);
        screen.onRefresh(null);
        String added = String.format("%tF 00:00", day(0));
        Await.until(() -> added.equals(rows(list, BloodPressureAdviceOutData.class).get(1).measureDateTime));
        // Each measureDateTime may appear only once, so the refresh must not keep the earlier rows
        // alongside the reloaded ones.
        Set<String> times = new HashSet<>();
        for (BloodPressureAdviceOutData row : rows(list, BloodPressureAdviceOutData.class)) {
            assertTrue(row.measureDateTime, times.add(row.measureDateTime));
        }
    }
}
