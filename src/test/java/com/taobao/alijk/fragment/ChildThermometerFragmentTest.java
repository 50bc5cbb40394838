/*
 * Drives the thermometer board activity opened by ThermometerPanel with the key "04", under
 * Robolectric and against a Backend that each test resets first. The test also subscribes itself
 * to the default EventBus, so DeviceChangeEvents posted while a test runs collect in a list for
 * later checks. Each test waits with Await.until for the asynchronous header load before it
 * asserts anything. The tests then play the web page's side through ThermometerPanel and follow
 * the panel's hand-offs: renaming through NameModifyActivity and its returned result, the alarm
 * settings screen, and the device manager list.
 */
package com.taobao.alijk.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.taobao.alijk.activity.ThemometerBoardActivity;
import com.taobao.alijk.activity.ThermometerPanel;
import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.activity.NameModifyActivity;
import com.taobao.selvodor.activity.ThermometerSettingActivity;
import com.taobao.selvodor.business.ChildrenNameBusiness;
import com.taobao.selvodor.event.DeviceChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static com.taobao.alijk.activity.ThermometerPanel.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The child thermometer panel, opened from the home page's row of the child thermometer (30003,
 * with readings today), with the test acting as its H5 device page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildThermometerFragmentTest {
    /**
     * Filled by onEvent in arrival order. The rename test reads only the last entry, so any events
     * posted earlier while the panel loads don't affect it.
     */
    private final List<DeviceChangeEvent> changes = new ArrayList<>();

    @Before
    public void setUp() {
        // Gives every test fresh backend data, so a name saved by the rename test cannot replace
        // the "宝宝" that the other tests expect in the header.
        Backend.reset();
        // The greenrobot bus finds the public method named onEvent by that naming convention. No
        // other wiring is needed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the default bus would keep delivering events to the instance of a test
        // that has already finished.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must stay public and keep this name, or the bus won't deliver DeviceChangeEvents here.
     */
    public void onEvent(DeviceChangeEvent event) {
        changes.add(event);
    }

    /**
     * The member name shown in the panel header.
     */
    private static String headName(ThemometerBoardActivity board) {
        return text(board, R.id.head_archive_item_name);
    }

    @Test
    public void showsTodaysRangeAndTheLiveTemperature() throws Exception {
        ThemometerBoardActivity board = ThermometerPanel.open("04").get();
        // The day's range text only appears after the panel's data has loaded, so the test waits
        // for the whole string.
        Await.until(() -> "今日体温36.6℃~37.1℃".equals(text(board, R.id.member_device_head_left_desc)));
        assertEquals("宝宝", headName(board));
        // The scroll view stays hidden until the page reports that it has loaded, which pageLoaded
        // stands in for.
        assertTrue(board.findViewById(R.id.thermometer_scroll_view).getVisibility() != View.VISIBLE);
        ThermometerPanel.pageLoaded(board);
        assertEquals(View.VISIBLE, board.findViewById(R.id.thermometer_scroll_view).getVisibility());
        // Reports a connected device state, with the value spelled exactly as written here, before
        // the reading is pushed.
        ThermometerPanel.deviceState(board, "CONNECTTED");
        ThermometerPanel.reading(board, "37.8", "2024-05-01 10:00:00");
        assertEquals("37.8", text(board, R.id.member_device_head_value));
        // The state label is produced by the panel for the value 37.8. The test does not pass it
        // in.
        assertEquals("低热", text(board, R.id.member_device_head_value_state));
    }

    @Test
    public void renamingTheChildSavesTheAliasAndShowsIt() throws Exception {
        ActivityController<ThemometerBoardActivity> panel = ThermometerPanel.open("04");
        ThemometerBoardActivity board = panel.get();
        Await.until(() -> text(board, R.id.member_device_head_left_desc).startsWith("今日"));
        ((View) board.findViewById(R.id.head_archive_item_name).getParent()).performClick();
        // Clicking the name row's parent starts the rename screen for a result. That intent is
        // kept so it can be replayed, both to build the rename screen and as the request in
        // receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(NameModifyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("30003", started.intent.getStringExtra("deviceId"));

        // Built from the captured intent, so the screen gets the deviceId extra exactly as the
        // board sent it.
        NameModifyActivity rename = Robolectric.buildActivity(NameModifyActivity.class, started.intent).setup().get();
        // The lookup is limited to the dm_name_text container, so the right field is found even if
        // another field with the same id exists elsewhere.
        EditText name = (EditText) rename.findViewById(R.id.dm_name_text).findViewById(R.id.del_edit_text);
        assertEquals("宝宝", name.getText().toString());
        name.setText("小宝");
        ThermometerPanel.findText(rename.getWindow().getDecorView(), rename.getString(R.string.panels_save)).performClick();
        // Saving is asynchronous. The screen finishes only once the save has completed.
        Await.until(rename::isFinishing);
        assertEquals(NameModifyActivity.RESULT_CODE, shadowOf(rename).getResultCode());
        Intent result = shadowOf(rename).getResultIntent();
        assertEquals("小宝", result.getStringExtra(NameModifyActivity.DEVICE_NAME_BACK));

        // Robolectric does not send the result back to the caller by itself. receiveResult hands
        // it to the board, which then updates the header and posts the change event checked below.
        shadowOf(board).receiveResult(started.intent, NameModifyActivity.RESULT_CODE, result);
        assertEquals("小宝", headName(board));
        // The latest DeviceChangeEvent must carry status 1.
        assertEquals(1, changes.get(changes.size() - 1).status);

        // A newly opened board loads its name from the backend, which shows that the alias was
        // saved and not only shown locally.
        ThemometerBoardActivity again = ThermometerPanel.open("04").get();
        Await.until(() -> "小宝".equals(headName(again)));
    }

    @Test
    public void aNameTheServerRefusesKeepsTheRenameScreenOpen() throws Exception {
        // The rename screen is started on its own, with only the deviceId extra and no board
        // behind it.
        Intent intent = new Intent();
        intent.putExtra("deviceId", "30003");
        NameModifyActivity rename = Robolectric.buildActivity(NameModifyActivity.class, intent).setup().get();
        // Makes the child-name API answer with this error code and message.
        Backend.get().failNext(ChildrenNameBusiness.API_CHILD_NAME_DATA, "FAIL_SYS_SERVICE_ERROR", "服务繁忙");
        ((EditText) rename.findViewById(R.id.del_edit_text)).setText("小宝");
        ThermometerPanel.findText(rename.getWindow().getDecorView(), rename.getString(R.string.panels_save)).performClick();
        // The failure shows up as a toast. The screen then has to stay open so the user can retry.
        Await.until(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!rename.isFinishing());
    }

    @Test
    public void settingsEntryOpensTheAlarmSettings() throws Exception {
        ThemometerBoardActivity board = ThermometerPanel.open("04").get();
        Await.until(() -> text(board, R.id.member_device_head_left_desc).startsWith("今日"));
        ThermometerPanel.pageLoaded(board);
        // The settings icon is tapped only after the page has reported that it loaded.
        board.findViewById(R.id.selvodor_ic_child_thermometer_setting).performClick();
        assertEquals(ThermometerSettingActivity.class.getName(),
                shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceManagerEntryLeadsToUnbinding() throws Exception {
        ThemometerBoardActivity board = ThermometerPanel.open("04").get();
        Await.until(() -> text(board, R.id.member_device_head_left_desc).startsWith("今日"));
        board.findViewById(R.id.selvodor_care_btl_right_text).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        // The device manager is opened by class name and given categoryType "102" and type 0. The
        // -1 default would show that the extra was missing.
        assertEquals("com.taobao.alijk.activity.DeviceManagerListActivity", next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("categoryType"));
        assertEquals(0, next.getIntExtra("type", -1));
    }
}
