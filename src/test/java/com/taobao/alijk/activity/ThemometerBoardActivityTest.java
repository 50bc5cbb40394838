/*
 * Checks the thermometer panel host, opened from the home page's thermometer row through
 * ThermometerPanel. The tests then stand in for its H5 page by calling the bridge plugins it
 * exposes. The page must first report that it loaded, then report a connection state, before
 * back-press handling or the connection notification can be checked. Each test resets the backend
 * replacement first.
 */
package com.taobao.alijk.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.selvodor.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The thermometer panel host, opened from the home page's thermometer row, with the test acting
 * as its H5 device page.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemometerBoardActivityTest {

    @Before
    public void setUp() {
        // Resets the backend so the home page, and the device id in the panel's URL, come from the
        // data file.
        Backend.reset();
    }

    @Test
    public void homeRowOpensTheChildPanelOnTheDevicesChildPage() throws Exception {
        // Device type "04" selects the thermometer row that opens the child page.
        ActivityController<ThemometerBoardActivity> controller = ThermometerPanel.open("04");
        String url = shadowOf(ThermometerPanel.webView(controller.get())).getLastLoadedUrl();
        // The panel loads the child page for device 30003.
        assertTrue(url, url.contains("/h5/child?deviceId=30003&"));
        assertEquals("儿童体温管理", controller.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backWhileConnectingAsksBeforeLeaving() throws Exception {
        ThemometerBoardActivity board = ThermometerPanel.open("04").get();
        ThermometerPanel.pageLoaded(board);
        // CONNECTTED is sent spelled as the page sends it; the host checks this state before
        // letting back leave.
        ThermometerPanel.deviceState(board, "CONNECTTED");
        board.onBackPressed();
        // Back while connected does not finish; it asks first and leaves only on the positive
        // button.
        assertFalse(board.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(board.getString(R.string.selvodor_thermometer_leave_hint), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(board::isFinishing);
    }

    @Test
    public void backWhenNotConnectedLeavesAtOnce() throws Exception {
        ThemometerBoardActivity board = ThermometerPanel.open("04").get();
        ThermometerPanel.pageLoaded(board);
        ThermometerPanel.deviceState(board, "DISCONNECT");
        board.onBackPressed();
        // Any state other than connected lets back finish at once, with no dialog.
        assertTrue(board.isFinishing());
    }

    @Test
    public void connectionNotificationLeadsBackToTheRunningPanel() throws Exception {
        ThemometerBoardActivity board = ThermometerPanel.open("04").get();
        ThermometerPanel.pageLoaded(board);
        ThermometerPanel.deviceState(board, "CONNECTTED");
        NotificationManager manager = (NotificationManager) board.getSystemService(Context.NOTIFICATION_SERVICE);
        // Connecting posts a notification; the first one posted is taken.
        Notification connected = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(connected.contentIntent).getSavedIntent();
        assertEquals(ThemometerBoardActivity.class.getName(), tap.getComponent().getClassName());
        ActivityInfo info = board.getPackageManager().getActivityInfo(tap.getComponent(), 0);
        // The manifest declares singleTask, so tapping the notification returns to the running
        // panel instead of starting another one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }
}
