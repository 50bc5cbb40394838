/*
 * Checks the alarm settings screen opened from the child thermometer panel: the alarm switch and
 * the temperature picker both write to the ThermometerAlarmManager singleton. setUp clears its
 * static sInstance through reflection so each test starts from a new instance, and the test clears
 * it again at the end to show the values come back from storage and not from the old object. open
 * waits until the panel header is filled before tapping the settings entry and replays the started
 * intent into the settings activity.
 */
package com.taobao.selvodor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taobao.alijk.activity.ThemometerBoardActivity;
import com.taobao.alijk.activity.ThermometerPanel;
import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.alijk.util.ThermometerAlarmManager;
import com.taobao.selvodor.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm settings, opened from the child thermometer panel's settings entry. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerSettingActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        // Without this, a manager built by an earlier test would be reused with its switch and
        // temperature.
        ReflectionHelpers.setStaticField(ThermometerAlarmManager.class, "sInstance", null);
    }

    private static ThermometerSettingActivity open() throws Exception {
        ThemometerBoardActivity board = ThermometerPanel.open("04").get();
        // The header text is checked for its fixed prefix; the settings entry is tapped only after
        // that.
        Await.until(() -> ThermometerPanel.text(board, R.id.member_device_head_left_desc).startsWith("今日"));
        board.findViewById(R.id.selvodor_ic_child_thermometer_setting).performClick();
        Intent intent = shadowOf(board).getNextStartedActivity();
        return Robolectric.buildActivity(ThermometerSettingActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search that adds each visible NumberPicker to found and otherwise walks a
     * ViewGroup's children; hidden pickers are skipped, and the search does not go inside a
     * NumberPicker.
     */
    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker && view.getVisibility() == View.VISIBLE) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void switchAndPickedTemperatureSetTheAlarm() throws Exception {
        ThermometerSettingActivity settings = open();
        CheckBox alarm = (CheckBox) settings.findViewById(R.id.selvodor_ic_thermometer_alarm_checkbox);
        TextView temperature = (TextView) settings.findViewById(R.id.selvodor_ic_thermometer_alarm_temperature_tv);
        assertFalse(alarm.isChecked());
        // The screen starts with the alarm off and shows 38.0℃.
        assertEquals("38.0℃", temperature.getText().toString());
        // Each click flips the switch and the manager's stored flag follows it at once.
        alarm.performClick();
        assertTrue(ThermometerAlarmManager.getInstance().getSwitchThermometerAlarm());
        alarm.performClick();
        assertFalse(ThermometerAlarmManager.getInstance().getSwitchThermometerAlarm());

        settings.findViewById(R.id.selvodor_ic_thermometer_alarm_temperature_arrow).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> shown = wheels(picker.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(2, shown.size());
        // The first wheel's shown values run from 35 at index 0 to 41 at its max index, and its
        // current index shows 38.
        assertEquals(35, Integer.parseInt(shown.get(0).getDisplayedValues()[0]));
        assertEquals(41, Integer.parseInt(shown.get(0).getDisplayedValues()[shown.get(0).getMaxValue()]));
        assertEquals("38", shown.get(0).getDisplayedValues()[shown.get(0).getValue()]);
        // Picking index 3 on both wheels and confirming gives 38.6℃, as the asserts below show.
        shown.get(0).setValue(3);
        shown.get(1).setValue(3);
        ((Button) ThermometerPanel.findText(picker.getWindow().getDecorView(), "确定")).performClick();

        assertFalse(picker.isShowing());
        assertEquals("38.6℃", temperature.getText().toString());
        // Confirming a temperature turns the alarm on, even though it was switched off just
        // before.
        assertTrue(alarm.isChecked());
        assertEquals(38.6f, ThermometerAlarmManager.getInstance().getAlarmTemperatureValue(), 0.001f);
        assertTrue(ThermometerAlarmManager.getInstance().getSwitchThermometerAlarm());

        // A new instance still reads 38.6 and the switch on, so both values were stored.
        ReflectionHelpers.setStaticField(ThermometerAlarmManager.class, "sInstance", null);
        assertEquals(38.6f, ThermometerAlarmManager.getInstance().getAlarmTemperatureValue(), 0.001f);
        assertTrue(ThermometerAlarmManager.getInstance().getSwitchThermometerAlarm());
    }
}
