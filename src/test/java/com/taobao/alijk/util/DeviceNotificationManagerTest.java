/*
 * Drives the child thermometer's board activity under Robolectric and checks the system
 * notifications that follow the connect state its device page reports. setUp resets the backend
 * replacement, drops the Bluetooth hub singleton and reports the shadow adapter as on, so each
 * test builds the panel against fresh state. The test reports a connected state and waits for
 * exactly one notification. It checks that notification's text, ongoing flag and tap intent, then
 * reports a disconnect and expects the same first notification to change its text and become
 * auto-cancel.
 */
package com.taobao.alijk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.taobao.alijk.activity.DeviceContainerActivityTest;
import com.taobao.alijk.activity.ThemometerBoardActivity;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.DevicePage;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The child thermometer's connection notifications, posted as its device page reports the
 * connection, on a system that refuses a PendingIntent without an immutability flag.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNotificationManagerTest {

    @Before
    public void setUp() {
        Backend.reset();
        // Clearing the cached singleton by reflection means the panel built next gets a new hub,
        // so Bluetooth state from one test cannot reach the next.
        org.robolectric.util.ReflectionHelpers.setStaticField(BTManager.class, "sInstance", null);
        // The adapter is reported both as enabled and as STATE_ON, so a check of either sees
        // Bluetooth available.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
    }

    @Test
    public void connectAndDisconnectAreNotifiedAndOpenThePanel() throws Exception {
        // Builds the panel's launch intent with the container activity test's helper, the same way
        // that test opens a device row.
        Intent row = DeviceContainerActivityTest.rowIntent("102", "30003", "04", "TEMP_CHILD_01", null);
        ThemometerBoardActivity board = Robolectric.buildActivity(ThemometerBoardActivity.class, row).setup().get();
        DevicePage device = new DevicePage(board.findViewById(R.id.aljk_care_container_webview));
        device.loaded();
        // Reporting the connected state through the page is what should post the first
        // notification.
        device.state("CONNECTTED");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Await polls because the notification may be posted after this call returns; a size of 1
        // also checks that only one has been posted so far.
        Await.until(() -> notifications.size() == 1);
        Notification connected = notifications.getAllNotifications().get(0);
        assertEquals("体温计已连接，正在测量体温", shadowOf(connected).getContentText().toString());
        // An ongoing notification cannot be swiped away while the thermometer stays connected.
        assertTrue((connected.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        PendingIntent tap = connected.contentIntent;
        // The tap must start an activity and be immutable, the flag this system requires before it
        // accepts a PendingIntent.
        assertTrue(shadowOf(tap).isActivity() && shadowOf(tap).isImmutable());
        assertEquals(ThemometerBoardActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());

        device.state("DISCONNECT");
        // Index 0 is read again instead of waiting for a second entry, because the disconnect is
        // expected to update the same notification in place.
        Await.until(() -> "体温计已断开连接".equals(shadowOf(notifications.getAllNotifications().get(0)).getContentText().toString()));
        // After the disconnect the notification becomes auto-cancel, so tapping it also dismisses
        // it.
        assertTrue((notifications.getAllNotifications().get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }
}
