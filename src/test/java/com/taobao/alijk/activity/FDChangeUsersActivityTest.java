/*
 * Checks the screen for choosing a device's users, started with the same extras the sugar and
 * weight tabs pass. Each test reads the family from the backend replacement and opens the screen
 * over one device. It then taps grid cells and confirms, and checks the result, the posted event
 * and the owners the backend now stores. setUp resets the backend and registers this instance on
 * the default EventBus, so onEvent can collect what the screen posts. tearDown unregisters it.
 */
package com.taobao.alijk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.Taps;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.event.GroupUserChangeEvent;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing who uses a device, started as the sugar and weight tabs start it. */
@RunWith(RobolectricTestRunner.class)
public class FDChangeUsersActivityTest {
    /**
     * Filled by onEvent from the default bus, in the order events were posted; a fresh list for
     * each test instance.
     */
    private final List<GroupUserChangeEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears owners and heights that an earlier test wrote, so every test starts from the same
        // data file.
        Backend.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this the default bus would keep this finished instance and keep delivering
        // events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus finds subscriber methods by the name onEvent and the parameter type, so
     * this must stay public and keep its name.
     */
    public void onEvent(GroupUserChangeEvent event) {
        events.add(event);
    }

    /** The family as the tabs hold it (from the family API). */
    private static ArrayList<FamilyInfoOutData> family() {
        // The response bytes are decoded as UTF-8 because member names hold non-ASCII text.
        String body = new String(Backend.get().call("mtop.selvodor.fmhealth.smart.family.getmyfamily", "1.0",
                new HashMap<String, String>(), false, null).getBytedata(), StandardCharsets.UTF_8);
        // Only data.result is mapped, as an array of members.
        FamilyInfoOutData[] members = new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject()
                .getAsJsonObject("data").get("result"), FamilyInfoOutData[].class);
        // A mutable ArrayList so a test can edit a member before starting, and because
        // putParcelableArrayList takes an ArrayList.
        return new ArrayList<>(Arrays.asList(members));
    }

    /** As DiabetesTabFragment / BodyWeightTabFragment.showDeviceMemberSelectDialog open it. */
    private static FDChangeUsersActivity start(String categoryType, ArrayList<FamilyInfoOutData> members, String deviceIds) {
        Bundle b = new Bundle();
        b.putString("noAnimation", "true");
        // Passing null leaves the key out entirely, which covers a caller that sends no category.
        if (categoryType != null) {
            b.putString("categoryType", categoryType);
        }
        b.putParcelableArrayList("bundle_members", members);
        b.putString("device_list", deviceIds);
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.taobao.alijk.activity.FDChangeUsersActivity");
        intent.putExtras(b);
        // setup() takes the activity through create, start and resume, so the grid is filled when
        // this returns.
        return Robolectric.buildActivity(FDChangeUsersActivity.class, intent).setup().get();
    }

    private static void pick(FDChangeUsersActivity screen, int position) {
        GridView grid = (GridView) screen.findViewById(R.id.my_family_list);
        // Builds the cell fresh with no convertView and uses the position as the id too, as a tap
        // on that cell would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String owners(String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        // Returns the raw JSON so tests can search it for exact user entries.
        return new String(Backend.get().call("mtop.selvodor.fmhealth.smart.device.querybelonguser", "1.0", params,
                false, null).getBytedata(), StandardCharsets.UTF_8);
    }

    @Test
    public void pickedMembersBecomeTheDevicesUsers() throws Exception {
        FDChangeUsersActivity screen = start(null, family(), "30001");
        // The family file has four members, one grid cell each.
        assertEquals(4, ((GridView) screen.findViewById(R.id.my_family_list)).getAdapter().getCount());
        pick(screen, 0);
        // Cells 0 and 2 are chosen, and cell 1 is left out.
        pick(screen, 2);
        screen.findViewById(R.id.fd_sure).performClick();
        Await.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isChange", false));
        // No categoryType extra was given, yet the posted event carries "100".
        assertEquals("100", events.get(0).categoryType);
        String owners = owners("30001");
        // Cells 0 and 2 map to users 20001 and 20003, marked as owners; 20002, left unchosen, is
        // stored with belongStatus false.
        assertTrue(owners, owners.contains("\"userId\":\"20001\",\"relationName\":\"我\",\"belongStatus\":true"));
        assertTrue(owners, owners.contains("\"userId\":\"20002\",\"relationName\":\"爸爸\",\"belongStatus\":false"));
        assertTrue(owners, owners.contains("\"userId\":\"20003\",\"relationName\":\"妈妈\",\"belongStatus\":true"));
    }

    @Test
    public void confirmWithNoMemberChosenAsksForOne() {
        FDChangeUsersActivity screen = start(null, family(), "30001");
        pick(screen, 1);
        // A second tap on the same cell deselects it, so nothing is chosen when confirming.
        pick(screen, 1);
        screen.findViewById(R.id.fd_sure).performClick();
        assertEquals("请您选择设备使用人", ShadowToast.getTextOfLatestToast());
        // The screen stays open and waits for a choice.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aScaleUserWithoutHeightGivesItFirst() throws Exception {
        ArrayList<FamilyInfoOutData> members = family();
        // Member 2 is user 20003; a height of zero makes the scale screen ask for one before
        // accepting the pick.
        members.get(2).height = 0;   // a member whose height was never given
        // Category "103" with device 50004 is the scale case that needs a height.
        FDChangeUsersActivity screen = start("103", members, "50004");
        pick(screen, 2);
        EditText height = Taps.all(Taps.dialog().getWindow().getDecorView(), EditText.class).get(0);
        height.setText("300");
        Taps.tap("确定");
        // 300 is refused with the range toast and the dialog stays up, so the same field can be
        // edited again.
        assertEquals(screen.getString(R.string.selvodor_dialog_weight_range), ShadowToast.getTextOfLatestToast());
        height.setText("161");
        Taps.tap("确定");
        Await.until(() -> !Taps.dialog().isShowing());
        screen.findViewById(R.id.fd_sure).performClick();
        Await.until(screen::isFinishing);
        String family = new Gson().toJson(family());
        // The family is fetched again, so this checks that 161 was saved on the backend and not
        // just on the local copy.
        assertTrue(family, family.contains("\"memberUserId\":\"20003\",\"relationName\":\"妈妈\",\"relationCode\":\"2\",\"birthday\":\"1958-11-20\",\"height\":161"));
        assertTrue(owners("50004").contains("\"userId\":\"20003\",\"relationName\":\"妈妈\",\"belongStatus\":true"));
    }
}
