/*
 * Checks the hand-entry reading screen by launching it with the category and member extras the
 * member pages pass. Number fields are typed into one key at a time so their input checks run, and
 * then the reading is saved. A reset backend and an EventBus subscription, added in setUp and
 * removed in tearDown, let each test confirm both the event that was broadcast and what the
 * backend's read pages now return. Category 103 brings up the weight form and 101 the blood
 * pressure form.
 */
package com.taobao.selvodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taobao.alijk.view.NumEditText;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.Taps;
import com.taobao.selvodor.event.DeviceManualInputEvent;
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

/**
 * Readings of blood pressure and weight entered by hand, the screen started as the member pages
 * start it.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualRecordActivityTest {
    /**
     * Every manual input event posted during the current test, in order.
     */
    private final List<DeviceManualInputEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears stored readings, so history and main-page checks see only what this test saved.
        Backend.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(DeviceManualInputEvent event) {
        events.add(event);
    }

    /** As MemberHypertensionFragment / MemberBodyWeightFragment open it. */
    private ManualRecordActivity start(String categoryType, String memberUserId) {
        // The form kind goes under categoryType and the member under bundle_memberUserId; the
        // activity is named by its class-name string.
        Bundle bundle = new Bundle();
        bundle.putString("categoryType", categoryType);
        bundle.putString("bundle_memberUserId", memberUserId);
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.taobao.selvodor.activity.ManualRecordActivity");
        intent.putExtras(bundle);
        return Robolectric.buildActivity(ManualRecordActivity.class, intent).setup().get();
    }

    /** Types the text key by key, as the user does. */
    private static void type(ManualRecordActivity screen, int id, String text) {
        NumEditText field = (NumEditText) screen.findViewById(id);
        // Each character is inserted at the cursor separately, so a watcher or filter can reject
        // the one key that breaks the format, as with the third decimal in 66.257.
        for (char c : text.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }

    private static String page(String api, String memberUserId) {
        // Calls the backend directly, outside any screen, with only memberUserId and version 1.0,
        // and returns the raw response bytes as UTF-8 JSON text for substring checks.
        Map<String, String> params = new HashMap<>();
        params.put("memberUserId", memberUserId);
        MtopResponse r = Backend.get().call(api, "1.0", params, false, null);
        return new String(r.getBytedata(), StandardCharsets.UTF_8);
    }

    @Test
    public void weightWithPickedDateAndTimeIsSavedAndTheMemberPageShowsIt() throws Exception {
        ManualRecordActivity screen = start("103", "20001");
        TextView save = (TextView) screen.findViewById(R.id.save_text);
        // Save stays disabled until a value is typed.
        assertFalse(save.isEnabled());
        type(screen, R.id.weight_value, "66.25");
        assertTrue(save.isEnabled());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        screen.findViewById(R.id.layout_measure_date_block).performClick();
        // The date dialog's first DatePicker is set to yesterday and confirmed, so the saved date
        // differs from the default.
        Taps.all(Taps.dialog().getWindow().getDecorView(), DatePicker.class).get(0).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        Taps.tap("确定");

        screen.findViewById(R.id.layout_measure_time_block).performClick();
        List<NumberPicker> wheels = Taps.all(Taps.dialog().getWindow().getDecorView(), NumberPicker.class);
        wheels.get(0).setValue(1);   // 下午
        wheels.get(1).setValue(2);   // 03
        wheels.get(2).setValue(30);  // 30
        Taps.tap("确定");
        // The time shown is in 24-hour form even though the wheels use a 12-hour clock with a
        // separate afternoon wheel.
        assertEquals("15:30", ((TextView) screen.findViewById(R.id.tv_measure_time)).getText().toString());

        save.performClick();
        Await.until(screen::isFinishing);
        assertEquals(1, events.size());
        assertEquals(DeviceManualInputEvent.BODY_WEIGHT_INPUT_SUCCESS, events.get(0).eventType);
        // Calendar months count from 0, so one is added to build the zero-padded date the backend
        // stores; a Calendar month of 2 becomes the text 03.
        String day = String.format("%d-%02d-%02d", yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH));
        String history = page("mtop.selvodor.fmhealth.smart.weight.gethistorymsg", "20001");
        // The whole history JSON is the assertion message, so a mismatch prints what was stored.
        assertTrue(history, history.contains("\"measureValue\":\"66.25\",\"measureDate\":\"" + day + "\",\"measureTime\":\"15:30\""));
    }

    @Test
    public void bloodPressureIsSavedForTheMember() throws Exception {
        ManualRecordActivity screen = start("101", "20003");
        TextView save = (TextView) screen.findViewById(R.id.save_text);
        // Save stays off with systolic and diastolic filled but no heart rate, so all three values
        // are needed.
        type(screen, R.id.systolic_pressure_value, "152");
        type(screen, R.id.diastolic_pressure_value, "95");
        assertFalse(save.isEnabled());
        type(screen, R.id.heart_rate_value, "77");
        save.performClick();
        Await.until(screen::isFinishing);
        assertEquals(DeviceManualInputEvent.BLOOD_PRESSURE_INPUT_SUCCESS, events.get(0).eventType);
        // The event carries the member id, so pages for other members can ignore it.
        assertEquals("20003", events.get(0).memberUserId);
        String mainPage = page("mtop.selvodor.fmhealth.smart.bloodpressure.getmainpage", "20003");
        // The member's main page is fetched again from the backend; the saved pair appears as JSON
        // numbers, not strings.
        assertTrue(mainPage, mainPage.contains("\"systolicPressure\":152,\"diastolicPressure\":95"));
    }

    @Test
    public void inputsKeepOnlyValidNumbersWithAPrompt() {
        ManualRecordActivity screen = start("101", "20003");
        // Blood pressure fields take whole numbers only: the trailing dot is dropped and the
        // integer prompt is shown.
        type(screen, R.id.systolic_pressure_value, "12.");
        assertEquals("12", ((TextView) screen.findViewById(R.id.systolic_pressure_value)).getText().toString());
        assertEquals(screen.getString(R.string.selvodor_valid_integer_prompt), ShadowToast.getTextOfLatestToast());

        ManualRecordActivity weight = start("103", "20001");
        // Weight allows two decimals, so typing 66.257 leaves 66.25 and shows the decimals
        // warning.
        type(weight, R.id.weight_value, "66.257");
        assertEquals("66.25", ((TextView) weight.findViewById(R.id.weight_value)).getText().toString());
        assertEquals("最多只能输入2位小数！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aValueTheServerRefusesIsShownAndTheScreenStays() throws Exception {
        ManualRecordActivity screen = start("101", "20003");
        // These numbers pass the form's own checks and reach the backend, whose refusal message is
        // toasted while the screen stays open.
        type(screen, R.id.systolic_pressure_value, "80");
        type(screen, R.id.diastolic_pressure_value, "95");
        type(screen, R.id.heart_rate_value, "70");
        screen.findViewById(R.id.save_text).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("血压或心率的值不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(events.isEmpty());
    }
}
