/*
 * Checks the thermometer alarm as readings arrive through the board activity's device page. In the
 * foreground it shows a dialog and plays a sound, when switched off it stays silent, and in the
 * background it posts a notification whose tap reopens the child's page. setUp clears the alarm
 * singleton, gives the media shadow a playable alarm sound and switches the alarm on at 38.0. Each
 * test opens the panel with openPanel, which waits for the header before reporting the page loaded
 * and connected, and then feeds readings through reading. alarms and sound read the outcome from
 * the shown dialogs and from the manager's player field.
 */
package com.taobao.alijk.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.taobao.alijk.activity.ThemometerBoardActivity;
import com.taobao.alijk.activity.ThermometerPanel;
import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.MyFamilyBusiness;
import com.taobao.selvodor.business.in.BindDeviceUserInData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The temperature alarm of the child thermometer panel: readings handed on by the panel's H5
 * device page against the alarm temperature set in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerAlarmManagerTest {
    private ThemometerBoardActivity board;
    /**
     * Minute counter for successive readings, so each one gets its own timestamp; JUnit builds a
     * new instance for each test, so it starts at 0 every time.
     */
    private int when;

    @Before
    public void setUp() {
        Backend.reset();
        // Reset by reflection so the getInstance calls below see no manager, switch state or alarm
        // temperature left from an earlier test.
        ReflectionHelpers.setStaticField(ThermometerAlarmManager.class, "sInstance", null);
        // Registering the default alarm URI with a 1000 ms duration and no preparation delay gives
        // the shadow MediaPlayer media it can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ThermometerAlarmManager.getInstance().openThermometerAlarm();
        ThermometerAlarmManager.getInstance().setAlarmTemperature(38.0f);
    }

    private void openPanel() throws Exception {
        board = ThermometerPanel.open("04").get();
        // Waits until the header's left description starts with the today prefix, so the panel has
        // its data before the page is reported loaded and connected.
        Await.until(() -> ThermometerPanel.text(board, R.id.member_device_head_left_desc).startsWith("今日"));
        ThermometerPanel.pageLoaded(board);
        ThermometerPanel.deviceState(board, "CONNECTTED");
    }

    private void reading(String value) throws Exception {
        // Each call takes the next minute, 10:00, then 10:01 and so on; %02d keeps two digits,
        // which covers up to 60 readings per test.
        ThermometerPanel.reading(board, value, String.format("2024-05-01 10:%02d:00", when++));
    }

    private static List<AlertDialog> alarms(Context context) {
        // The expected message is the alarm string formatted with 38.0, the temperature set in
        // setUp, so changing one means changing the other.
        String text = context.getString(R.string.selvodor_ic_thermometer_alarm_dialog, 38.0f);
        List<AlertDialog> alarms = new ArrayList<>();
        // Only alert dialogs with exactly that message count, so other dialogs from the panel are
        // ignored; the list holds every such dialog shown during the test, not only those still
        // open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                alarms.add((AlertDialog) dialog);
            }
        }
        return alarms;
    }

    private static MediaPlayer sound() {
        // Reads the manager's private player field; the positive-button test waits for it to
        // become null after the alarm is confirmed.
        return ReflectionHelpers.getField(ThermometerAlarmManager.getInstance(), "mPlayer");
    }

    @Test
    public void aReadingAboveTheAlarmTemperatureShowsTheAlarmAndSounds() throws Exception {
        openPanel();
        // 38.5 is above 38.0, so one dialog and a playing sound must follow.
        reading("38.5");
        assertEquals(1, alarms(board).size());
        assertTrue(sound().isPlaying());
        // Confirming the dialog must release the player, which the next line waits for.
        alarms(board).get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> sound() == null);
    }

    @Test
    public void theAlarmSoundsOnceAboveAndAgainOnlyAfterFallingBelowItByMoreThanThreeTenths() throws Exception {
        openPanel();
        // 38.0 equals the alarm temperature and raises nothing, so a reading must be strictly
        // above it.
        reading("38.0");
        assertEquals(0, alarms(board).size());
        // 38.3 raises the alarm, and 38.9, still above, adds no second dialog, so the count is 1.
        reading("38.3");
        reading("38.9");
        assertEquals(1, alarms(board).size());
        // 37.8 is only 0.2 below 38.0, not more than 0.3, so the alarm is not re-armed and 38.4
        // adds no dialog.
        reading("37.8");
        reading("38.4");
        assertEquals(1, alarms(board).size());
        // 37.6 is 0.4 below, which re-arms the alarm; 38.2 then raises the second dialog.
        reading("37.6");
        reading("38.2");
        assertEquals(2, alarms(board).size());
    }

    @Test
    public void aSwitchedOffAlarmStaysSilent() throws Exception {
        // The alarm is switched off before the panel opens, so even 39.5 must show no dialog.
        ThermometerAlarmManager.getInstance().closeThermometerAlarm();
        openPanel();
        reading("39.5");
        assertEquals(0, alarms(board).size());
    }

    @Test
    public void inTheBackgroundTheAlarmIsANotificationThatOpensThePanelOfTheChild() throws Exception {
        // Binds member 20001 to device 30003 first, so the notification's tap intent can carry
        // that member.
        ownChildThermometer("20001");
        openPanel();
        // Listing the app's only process at IMPORTANCE_CACHED makes running-process queries
        // through ActivityManager report the app as not in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                board.getPackageName(), 1, new String[0]);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process);
        shadowOf((ActivityManager) board.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        reading("38.6");
        // In the background no dialog appears; the alarm is looked for in the notification manager
        // instead.
        assertEquals(0, alarms(board).size());
        NotificationManager manager = (NotificationManager) board.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alarm = null;
        // Picks the notification by its alarm title; if none matches, alarm stays null and reading
        // its content intent throws.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("体温报警".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                alarm = n;
            }
        }
        Intent tap = shadowOf(alarm.contentIntent).getSavedIntent();
        // The board is finished before the notification's saved intent reopens it, so the intent
        // alone must carry enough to rebuild the child's page.
        board.finish();
        ThemometerBoardActivity reopened = ThermometerPanel.open(tap).get();
        String url = shadowOf(ThermometerPanel.webView(reopened)).getLastLoadedUrl();
        // The loaded URL must name device 30003 on the child page path and end with the bound
        // member 20001.
        assertTrue(url, url.contains("/h5/child?deviceId=30003&") && url.endsWith("memberUserId=20001"));
    }

    /** The family's owner of the child thermometer is set, as the owners screen does. */
    private static void ownChildThermometer(String memberUserId) throws Exception {
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read.
        final boolean[] done = {false};
        MyFamilyBusiness family = new MyFamilyBusiness();
        family.setRemoteBusinessRequestListener(new IRemoteBusinessRequestListener() {
            public void onSuccess(RemoteBusiness b, Object c, int t, Object out) {
                done[0] = true;
            }

            public void onError(RemoteBusiness b, Object c, int t, MtopResponse r) {
                // Any backend error fails the test with the server's return message.
                throw new AssertionError(r.getRetMsg());
            }
        });
        BindDeviceUserInData in = new BindDeviceUserInData();
        in.deviceId = "30003";
        // userIds takes the single member id to bind to device 30003.
        in.userIds = memberUserId;
        family.bindDeviceUser(in);
        Await.until(() -> done[0]);
    }
}
