/*
 * Drives the board activity opened with the key "05" and plays the web page's side. It calls the
 * SelvodorPregnantInfoBridge through ThermometerPanel.call and reads back the last JavaScript the
 * panel evaluated in its web view. open() waits for the period-info form that appears when the
 * panel loads, and only then reports that the page has loaded. Every dialog helper works on
 * ShadowDialog's latest dialog, so opening a picker or an editor moves every lookup onto that
 * newer dialog until it closes. Dates are compared as yyyy-MM-dd strings for today. Backend data
 * is reset before each test.
 */
package com.taobao.alijk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taobao.alijk.activity.DeviceContainerActivityTest;
import com.taobao.alijk.activity.ThemometerBoardActivity;
import com.taobao.alijk.activity.ThermometerPanel;
import com.taobao.alijk.reslocator.WebPageActivity;
import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.event.DeviceChangeEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static com.taobao.alijk.activity.ThermometerPanel.findText;
import static com.taobao.alijk.activity.ThermometerPanel.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pre-pregnancy thermometer panel, opened from the home page's row of the pregnancy
 * thermometer (30005, used by 妈妈, basal temperatures of the last three days), with the test
 * acting as its H5 device page.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnentThermometerFragmentTest {
    /**
     * Formatted once, when the class loads, using the default time zone.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());

    @Before
    public void setUp() {
        Backend.reset();
    }

    /**
     * Any dialog ends the wait. The tests rely on that first dialog being the period-info form.
     */
    private static ThemometerBoardActivity open() throws Exception {
        ThemometerBoardActivity board = ThermometerPanel.open("05").get();
        // Polls until the panel has shown its first dialog.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        ThermometerPanel.pageLoaded(board);
        return board;
    }

    /**
     * Always the newest dialog. Once a picker opens, this returns the picker and not the form
     * behind it.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns null when the text isn't shown, which the assertNull checks rely on.
     */
    private static View inDialog(String text) {
        return findText(dialog().getWindow().getDecorView(), text);
    }

    /** Opens a row of the open form and picks the value at this wheel index. */
    private static void pickOnWheel(Dialog form, String row, int index) throws Exception {
        ((View) findText(form.getWindow().getDecorView(), row).getParent()).performClick();
        // After the row is clicked, the newest dialog is its wheel picker.
        Dialog picker = dialog();
        ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class)).setValue(index);
        ((Button) inDialog("确定")).performClick();
        // Waiting for the picker to close makes the form the newest dialog again for the next
        // step.
        Await.until(() -> !picker.isShowing());
    }

    /**
     * A depth-first search that checks the root itself first. It returns the first match in child
     * order, or null when no view is of the type.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String lastScript(ThemometerBoardActivity board) throws Exception {
        Await.until(() -> true);
        // Only the most recent script is kept, so callers can check just the last call the panel
        // made to the page.
        return shadowOf(ThermometerPanel.webView(board)).getLastEvaluatedJavascript();
    }

    /** The page asks to edit the basal temperature of today, as the latest day. */
    private static void pageEditsToday(ThemometerBoardActivity board) throws Exception {
        // Payload type "0" asks the panel to edit today's value: an empty measureValue, isLatest
        // "1", and currDate set to the current time in milliseconds, as a string. The panel
        // answers with an editor dialog titled with today's date.
        ThermometerPanel.call(board, "SelvodorPregnantInfoBridge", "updatePregnantInfo",
                "{\"type\":\"0\",\"temprature\":{\"currDate\":\"" + System.currentTimeMillis()
                        + "\",\"measureValue\":\"\",\"status\":\"0\",\"isLatest\":\"1\",\"pkId\":\"\"}}");
    }

    private static void enterTemperature(String value) throws Exception {
        // The editor is the newest dialog, and its first EditText takes the value.
        Dialog editor = dialog();
        ((EditText) find(editor.getWindow().getDecorView(), EditText.class)).setText(value);
        ((Button) inDialog("确定")).performClick();
        Await.until(() -> true);
    }

    @Test
    public void indexShowsTheLatestBasalTemperatureAndAsksForPeriodInfo() throws Exception {
        ThemometerBoardActivity board = open();
        // These header values come from the backend's seeded readings. The test doesn't enter
        // them.
        assertEquals("36.7", text(board, R.id.member_device_head_value));
        assertEquals("正常", text(board, R.id.member_device_head_value_state));
        assertEquals(TODAY, text(board, R.id.member_device_head_value_date));
        assertEquals("妈妈", text(board, R.id.head_archive_item_name));
        // The period-info form is the dialog that open() waited for.
        assertTrue(dialog().isShowing());
        assertNotNull(inDialog("数据完善"));
        assertNotNull(inDialog("设备使用人"));
    }

    @Test
    public void periodInfoIsSavedAndThePageIsTold() throws Exception {
        ThemometerBoardActivity board = open();
        // Kept before any picker opens, because dialog() will return the pickers after that.
        Dialog form = dialog();
        ((View) inDialog("设备使用人").getParent()).performClick();
        ((RadioButton) inDialog("妈妈")).setChecked(true);
        ((Button) inDialog("确定")).performClick();
        // Wheel index 4 is read back later as "5" days, and index 13 as "28" days. So the first
        // wheel starts at 1 and the second at 15.
        pickOnWheel(form, "经期天数", 4);
        pickOnWheel(form, "月经周期", 13);
        ((Button) findText(form.getWindow().getDecorView(), "确定")).performClick();
        Await.until(() -> !form.isShowing());
        assertTrue(lastScript(board).contains("savePregnantInfo"));
        // The quotes are escaped because the saved JSON is passed into the script as a string.
        // Type "1" marks the period-info save.
        assertTrue(lastScript(board).contains("\\\"type\\\":\\\"1\\\""));

        board.findViewById(R.id.aljk_care_thermometer_fill_info).performClick();
        // Waits for a different dialog from the first form, so a form that was merely still
        // showing cannot pass.
        Await.until(() -> dialog() != form && dialog().isShowing());
        // The reopened form no longer asks who uses the device.
        assertNull(inDialog("设备使用人"));
        assertEquals("5", ((TextView) ((ViewGroup) inDialog("经期天数").getParent()).findViewById(R.id.pop_name)).getText().toString());
        assertEquals("28", ((TextView) ((ViewGroup) inDialog("月经周期").getParent()).findViewById(R.id.pop_name)).getText().toString());
        // The reopened form also shows today's date.
        assertNotNull(inDialog(TODAY));
    }

    @Test
    public void aBasalTemperatureEnteredFromThePageIsSavedAndShown() throws Exception {
        ThemometerBoardActivity board = open();
        pageEditsToday(board);
        // The title confirms that the editor is for today.
        assertNotNull(inDialog("编辑" + TODAY + "经期"));
        enterTemperature("36.9");
        Await.until(() -> "36.9".equals(text(board, R.id.member_device_head_value)));
        // The saved value is passed back to the page with today's date.
        assertTrue(lastScript(board).contains(TODAY));
    }

    @Test
    public void aBasalTemperatureEnteredForADayWithTwoReadingsIsTheDaysValue() throws Exception {
        // Midnight: before the day's reading of the data file, whatever the time of day.
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        // Uploads a reading of 36.9 stamped at midnight, with the time given in seconds. The next
        // line still expects 36.7, so the seeded reading from later that day stays the one shown.
        DeviceContainerActivityTest.call("mtop.selvodor.fmhealth.smart.data.uploaddata", "deviceId", "30005",
                "data", "[{\"data\":{\"when\":" + midnight.getTimeInMillis() / 1000 + ",\"value\":\"36.9\"}}]");
        ThemometerBoardActivity board = open();
        assertEquals("36.7", text(board, R.id.member_device_head_value));
        pageEditsToday(board);
        enterTemperature("35.7");
        // The value 35.7 also brings up a confirmation alert before anything is saved. After it is
        // confirmed, the value entered for the day becomes the shown value.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> "35.7".equals(text(board, R.id.member_device_head_value)));
        assertEquals(TODAY, text(board, R.id.member_device_head_value_date));
    }

    @Test
    public void aTemperatureOutsideTheBasalRangeIsSavedOnlyOnceConfirmed() throws Exception {
        ThemometerBoardActivity board = open();
        pageEditsToday(board);
        enterTemperature("37.9");
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The message shows the entered value with two decimals, so 37.9 appears as "37.90℃".
        assertTrue(shadowOf(confirm).getMessage().toString().contains("37.90℃"));
        // Nothing is saved until the user confirms, so the header still shows the earlier value.
        assertEquals("36.7", text(board, R.id.member_device_head_value));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> "37.9".equals(text(board, R.id.member_device_head_value)));
        assertEquals("低热", text(board, R.id.member_device_head_value_state));
    }

    @Test
    public void thePagesCycleTipBecomesTheTarget() throws Exception {
        ThemometerBoardActivity board = open();
        // Payload type "2" carries a tip, which replaces the header's left description.
        ThermometerPanel.call(board, "SelvodorPregnantInfoBridge", "updatePregnantInfo", "{\"type\":\"2\",\"tip\":\"排卵期\"}");
        assertEquals("排卵期", text(board, R.id.member_device_head_left_desc));
    }

    @Test
    public void unbindingTheDeviceClosesThePanel() throws Exception {
        ThemometerBoardActivity board = open();
        // The unbind event carries this device's id, "30005". isFinishing is checked right after
        // the post, with no wait in between.
        EventBus.getDefault().post(new DeviceChangeEvent(DeviceChangeEvent.STATUS_UNBIND_DEVICE_SUCCESS, "30005", "05", "102"));
        assertTrue(board.isFinishing());
    }

    @Test
    public void doctorAdvisoryOpensTheDoctorsPage() throws Exception {
        ThemometerBoardActivity board = open();
        board.findViewById(R.id.aljk_care_thermometer_doctor_advisory).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        // Only the end of the URL is checked, so the host can differ between environments.
        assertTrue(next.getStringExtra(WebPageActivity.EXTRA_URL).endsWith("/static/pregnancy_doctor.html"));
    }
}
