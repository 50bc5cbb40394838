/*
 * Exercises the manual blood sugar form against Backend: setting a value with the plus and minus
 * buttons, a meal time, a date and a clock time, saving, and reading the result back through the
 * diabetes history API. start opens the form for a member the way MemberDiabetesFragment does,
 * then idles the main looper. save presses the action-bar button and pickDate drives the date
 * dialog. Registering on the default EventBus in setUp, paired with tearDown, lets tests see
 * whether a save posted a BloodSugarDataImportEvent for a new reading or a
 * MeasureHistoryChangeEvent for an edited one.
 */
package com.taobao.alijk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.alijk.reslocator.Util;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.Taps;
import com.taobao.selvodor.activity.SugarPlusLoadControlActivity;
import com.taobao.selvodor.business.out.MeasureData;
import com.taobao.selvodor.event.BloodSugarDataImportEvent;
import com.taobao.selvodor.event.MeasureHistoryChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import de.greenrobot.event.EventBus;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blood sugar by hand, started as the diabetes member page and the sugar history start it. */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarRecordActivityTest {
    /**
     * Both event kinds go into one list in arrival order, so a test can check which kind a save
     * posted first.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Resets Backend so member 20002's history starts from the same rows in every test,
        // including the first row the edit test takes.
        Backend.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus for each BloodSugarDataImportEvent; tests expect this kind after saving a
     * new reading.
     */
    public void onEvent(BloodSugarDataImportEvent event) {
        events.add(event);
    }

    /**
     * Called by EventBus for each MeasureHistoryChangeEvent; tests expect this kind after saving
     * an edited reading.
     */
    public void onEvent(MeasureHistoryChangeEvent event) {
        events.add(event);
    }

    /** As MemberDiabetesFragment.onManualMeasClick opens it. */
    private static BloodSugarRecordActivity start(Bundle bundle) {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.taobao.alijk.activity.BloodSugarRecordActivity");
        intent.putExtras(bundle);
        BloodSugarRecordActivity screen = Robolectric.buildActivity(BloodSugarRecordActivity.class, intent).setup().get();
        // Runs the tasks posted during setup so the form is settled before a test reads or presses
        // anything.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static Bundle member(String memberUserId) {
        Bundle bundle = new Bundle();
        // The only extra the member page passes; it names whose reading is saved and is handed on
        // to the meter screen.
        bundle.putString("bundle_memberUserId", memberUserId);
        return bundle;
    }

    private static void save(BloodSugarRecordActivity screen) {
        // The save button lives in the action bar's custom view, so it is looked up there and not
        // in the content layout.
        screen.getActionBar().getCustomView().findViewById(R.id.save).performClick();
    }

    /** The day picked in the date dialog and confirmed. */
    private static void pickDate(BloodSugarRecordActivity screen, Calendar day) {
        // Opens the date dialog from the date row and sets the picker. Calendar and DatePicker
        // both count months from 0, so the month passes through unchanged before the dialog is
        // confirmed.
        screen.findViewById(R.id.layout_measure_date_block).performClick();
        Taps.all(Taps.dialog().getWindow().getDecorView(), DatePicker.class).get(0)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Taps.tap("确定");
    }

    private static String sugarHistory(String memberUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("memberUserId", memberUserId);
        // Reads member 20002's history straight from Backend and decodes it as UTF-8 for substring
        // and regex checks.
        MtopResponse r = Backend.get().call("mtop.selvodor.fmhealth.smart.diabetes.gethistorymsg", "1.0", params, false, null);
        return new String(r.getBytedata(), StandardCharsets.UTF_8);
    }

    @Test
    public void aReadingSetWithTheButtonsAndAMealTimeIsSaved() throws Exception {
        // The form starts at 7.0 and the buttons step by 1.0, so one add and two reduces give 7.0
        // + 1 - 1 - 1 = 6.0.
        BloodSugarRecordActivity screen = start(member("20002"));
        TextView value = (TextView) screen.findViewById(R.id.value);
        screen.findViewById(R.id.btn_value_add).performClick();
        screen.findViewById(R.id.btn_value_reduce).performClick();
        screen.findViewById(R.id.btn_value_reduce).performClick();
        assertEquals("6.0", value.getText().toString());
        GridView mealTimes = (GridView) screen.findViewById(R.id.layout_measure_time);
        // Grid item 3 is the meal time the save sends as bloodSugerType "4", as the assertion
        // below checks.
        mealTimes.getAdapter().getView(3, null, mealTimes).performClick();   // 午餐后
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDate(screen, day);
        screen.findViewById(R.id.layout_measure_time_block).performClick();
        List<NumberPicker> wheels = Taps.all(Taps.dialog().getWindow().getDecorView(), NumberPicker.class);
        wheels.get(0).setValue(1);   // 下午
        wheels.get(1).setValue(0);   // 01
        wheels.get(2).setValue(5);   // 05
        // The afternoon wheel and hour 01 combine into "13:05" in the 24-hour time that is stored.
        Taps.tap("确定");

        save(screen);
        // The save completes asynchronously, and the screen finishes only once it is done, so
        // waiting for isFinishing puts the history query after the write.
        Await.until(screen::isFinishing);
        assertTrue(events.get(0) instanceof BloodSugarDataImportEvent);
        String history = sugarHistory("20002");
        // %tF formats the Calendar as year-month-day, three days before today, matching the stored
        // measureDate.
        assertTrue(history, history.contains(String.format("\"measureDate\":\"%tF\",\"measureTime\":\"13:05\","
                + "\"bloodSugerType\":\"4\",\"bloodSugerValue\":\"6.0\"", day)));
    }

    @Test
    public void aReadingOpenedFromTheHistoryIsUpdated() throws Exception {
        // Takes the first measureData entry of the first bloodSugerList group and turns it into a
        // MeasureData with Gson, as an existing reading to edit.
        JsonObject row = JsonParser.parseString(sugarHistory("20002")).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("bloodSugerList").get(0).getAsJsonObject().getAsJsonArray("measureData").get(0).getAsJsonObject();
        MeasureData reading = new Gson().fromJson(row, MeasureData.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_measure_data", reading);
        // As IcHistoryPanelPresenter.gotoEditBloodSugar opens it.
        Intent intent = Util.resolve(RuntimeEnvironment.getApplication(), "selvodor://page.selvodor/bsRecord?memberUserId=20002");
        intent.putExtras(bundle);
        BloodSugarRecordActivity screen = Robolectric.buildActivity(BloodSugarRecordActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // An edit opened from history hides the meter import entry and shows the stored time
        // instead of the current one.
        assertEquals(View.GONE, screen.findViewById(R.id.sugar_plus_enter_layout).getVisibility());
        assertEquals(reading.measureTime, ((TextView) screen.findViewById(R.id.tv_measure_time)).getText().toString());

        screen.findViewById(R.id.btn_value_add).performClick();
        save(screen);
        Await.until(screen::isFinishing);
        // Saving an edit posts MeasureHistoryChangeEvent rather than the import event a new
        // reading posts.
        assertTrue(events.get(0) instanceof MeasureHistoryChangeEvent);
        String expected = "\"bloodSugerId\":\"" + reading.bloodSugerId + "\",\"measureDate\":\"" + reading.measureDate
                + "\",\"measureTime\":\"" + reading.measureTime + "\",\"bloodSugerType\":\"" + reading.bloodSugerType
                + "\",\"bloodSugerValue\":\"" + (Float.parseFloat(reading.bloodSugerValue) + 1) + "\"";
        String history = sugarHistory("20002");
        assertTrue(history, history.contains(expected));
    }

    @Test
    public void backingOutOfTheDateDialogKeepsTheChosenDay() throws Exception {
        // Picks a day five days back, reopens the dialog to check that the picker shows that day,
        // then cancels. The save must still use the chosen day.
        BloodSugarRecordActivity screen = start(member("20002"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -5);
        pickDate(screen, day);
        screen.findViewById(R.id.layout_measure_date_block).performClick();
        DatePicker shown = Taps.all(Taps.dialog().getWindow().getDecorView(), DatePicker.class).get(0);
        assertEquals(day.get(Calendar.DAY_OF_MONTH), shown.getDayOfMonth());
        Taps.dialog().cancel();
        save(screen);
        Await.until(screen::isFinishing);
        // The value was never touched, so the stored reading is the form's starting 7.0; the regex
        // leaves time and type free.
        assertTrue(sugarHistory("20002").matches(String.format(
                ".*\"measureDate\":\"%tF\",\"measureTime\":\"[^\"]*\",\"bloodSugerType\":\"[^\"]*\",\"bloodSugerValue\":\"7.0\".*", day)));
    }

    @Test
    public void importFromMeterOpensTheMeterScreenForTheMember() {
        BloodSugarRecordActivity screen = start(member("20002"));
        // The import entry starts the meter screen for the same member and finishes the form.
        screen.findViewById(R.id.sugar_plus_enter_layout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SugarPlusLoadControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20002", next.getStringExtra("bundle_memberUserId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void zeroIsRefusedOnTheScreen() {
        BloodSugarRecordActivity screen = start(member("20002"));
        // Seven steps of 1.0 down from the starting 7.0 reach 0.
        for (int i = 0; i < 7; i++) {
            screen.findViewById(R.id.btn_value_reduce).performClick();
        }
        save(screen);
        // A zero value is refused on the screen with a toast; nothing is sent and the form stays
        // open.
        assertEquals("血糖值不能为0!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailedSaveCanBeSentAgain() throws Exception {
        // failNext fails only the next call to the create API. The first save shows Backend's
        // message and leaves the form open, and the second save of the unchanged 7.0 goes through.
        Backend.get().failNext("mtop.fmhealth.diabetes.report.createSelfMeasureDataMember", "FAIL_SYS_SERVICE_ERROR", "服务繁忙");
        BloodSugarRecordActivity screen = start(member("20002"));
        save(screen);
        Await.until(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        save(screen);
        Await.until(screen::isFinishing);
        assertTrue(sugarHistory("20002").contains("\"bloodSugerValue\":\"7.0\""));
    }
}
