/*
 * Hosts HealthManagerFragmentView in a plain FragmentActivity, commits it right away, and reads
 * the adapter of the ListView inside its pull-to-refresh list. Rows are told apart by item class:
 * category cards, single devices, and the add-device row. position() finds the n-th row of a kind,
 * so the tests don't depend on fixed row numbers. click() taps a row and returns the next started
 * intent, which the tests use to check where each kind of row leads.
 */
package com.taobao.alijk.mvp.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.activity.DeviceCategoryActivity;
import com.taobao.alijk.activity.DeviceContainerActivity;
import com.taobao.alijk.business.out.HealthTabAddDeviceData;
import com.taobao.alijk.business.out.HealthTabCardData;
import com.taobao.alijk.business.out.HealthTabDeviceData;
import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.activity.DeviceBelongUnbindActivity;
import com.taobao.selvodor.business.out.DeviceBasicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The health tab hosted in a plain FragmentActivity, with the backend replacement's data.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthManagerFragmentViewTest {
    private FragmentActivity host;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HealthManagerFragmentView tab = new HealthManagerFragmentView();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        // Runs the commit now, so that getView() on the next line is not null.
        host.getSupportFragmentManager().executePendingTransactions();
        // The refreshable view is the actual ListView, and its adapter holds the rows.
        list = (ListView) ((TMPullToRefreshListView) tab.getView().findViewById(R.id.list)).getRefreshableView();
        // Waits until at least one device row has loaded.
        Await.until(() -> position(HealthTabDeviceData.class, 0) >= 0);
    }

    /** The list position of the n-th row of the kind, or -1. */
    private int position(Class<?> kind, int n) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Only rows of the given kind count down n, and the check happens before the
            // decrement. With n = 2, the third matching row's position is returned.
            if (kind.isInstance(adapter.getItem(i)) && n-- == 0) {
                return i;
            }
        }
        return -1;
    }

    private Intent click(int position) {
        // The row view comes from the adapter, so the click doesn't depend on the list's own
        // layout. The position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void showsACardPerCategoryWithDevicesAndEachDevice() {
        // A third card exists but no fourth, so exactly three cards are shown. The same pattern
        // below checks for exactly five devices.
        assertTrue(position(HealthTabCardData.class, 2) > 0);
        assertEquals(-1, position(HealthTabCardData.class, 3));
        HealthTabCardData sugar = (HealthTabCardData) list.getAdapter().getItem(position(HealthTabCardData.class, 0));
        // The first card shows the blood sugar reading and its state.
        assertEquals("5.6 mmol/L", sugar.content.get(0).text);
        assertEquals("正常", sugar.subContent.text);
        assertTrue(position(HealthTabDeviceData.class, 4) > 0);
        assertEquals(-1, position(HealthTabDeviceData.class, 5));
        assertEquals("30001", ((HealthTabDeviceData) list.getAdapter().getItem(position(HealthTabDeviceData.class, 0))).deviceId);
    }

    @Test
    public void cardOpensItsCategoryPanel() {
        Intent panel = click(position(HealthTabCardData.class, 1));
        assertEquals(DeviceContainerActivity.class.getName(), panel.getComponent().getClassName());
        // The second card opens its category panel with categoryType "101" for device "30002".
        assertEquals("101", panel.getStringExtra("categoryType"));
        assertEquals("30002", panel.getStringExtra("deviceId"));
    }

    @Test
    public void deviceOpensItsOwnersAndAddDeviceTheCatalogue() {
        Intent owners = click(position(HealthTabDeviceData.class, 1));
        assertEquals(DeviceBelongUnbindActivity.class.getName(), owners.getComponent().getClassName());
        // The device is passed as a DeviceBasicInfo parcelable under "device_info".
        assertEquals("30002", ((DeviceBasicInfo) owners.getParcelableExtra("device_info")).deviceId);

        Intent add = click(position(HealthTabAddDeviceData.class, 0));
        assertEquals(DeviceCategoryActivity.class.getName(), add.getComponent().getClassName());
    }
}
