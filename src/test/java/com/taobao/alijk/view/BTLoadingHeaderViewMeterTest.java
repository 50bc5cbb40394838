/*
 * Opens the blood-sugar panel and follows what its header reads from DiebetesPlusService.RECORDS,
 * either to the backend or as events on the bus. setUp resets the backend, reports Bluetooth LE
 * support and an enabled adapter, and seeds one record timed a minute ago. tearDown destroys the
 * panel and clears the records, so later tests start with none. One test polls the backend's main
 * page until the seeded value shows; the other clears the records and waits for the first
 * data-changed event, which must carry an empty list.
 */
package com.taobao.alijk.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.taobao.alijk.activity.DeviceContainerActivity;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.selvodor.Await;
import com.telnovan.diebetes.DiebetesPlusService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blood-sugar panel's header reads the member's bound meter (the data file's meter, serial
 * number 0016A0000001) and hands its readings on to be uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BTLoadingHeaderViewMeterTest {

    @Before
    public void setUp() {
        Backend.reset();
        // The package manager reports Bluetooth LE support and the adapter is enabled, so the
        // panel sees a usable radio.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A reading of a minute ago, so the panel's latest readings show it.
        String when = new SimpleDateFormat("yyMMdd.HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis() - 60000));
        DiebetesPlusService.RECORDS.add("1.0777." + when);
    }

    /**
     * Kept in a field so tearDown can destroy the activity even when a test fails midway.
     */
    private ActivityController<DeviceContainerActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.destroy();
        }
        // RECORDS is static, so clearing it stops one test's seed from reaching the next.
        DiebetesPlusService.RECORDS.clear();
    }

    private static String sugarPage() {
        // Calls the backend replacement directly for member 20002's diabetes main page and decodes
        // the raw bytes as UTF-8.
        return new String(Backend.get().call("mtop.selvodor.fmhealth.smart.diabetes.getmainpage", "1.0",
                Collections.singletonMap("memberUserId", "20002"), false, null).getBytedata(), StandardCharsets.UTF_8);
    }

    /** As the import screen opens the panel for a bound meter. */
    private void openPanel() {
        // deviceType 03 and categoryType 100 select the blood-sugar panel; no device id or member
        // is passed.
        Intent panel = new Intent(RuntimeEnvironment.getApplication(), DeviceContainerActivity.class)
                .putExtra("deviceType", "03").putExtra("categoryType", "100");
        screen = Robolectric.buildActivity(DeviceContainerActivity.class, panel).setup();
    }

    @Test
    public void theHeaderReadsTheBoundMeterAndItsReadingsAreUploaded() throws Exception {
        openPanel();
        Await.until(() -> {
            // Each poll advances the main looper by one second, so delayed header work and the
            // upload get a chance to run before the page is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return sugarPage().contains("7.77");
        });
    }

    /** What the header hands on to be uploaded. */
    public static class Uploads {
        /**
         * A copy-on-write list lets events be added on whichever thread posts them while the test
         * thread reads it.
         */
        final List<DeviceEvent.DeviceDataInfo> handedOn = new CopyOnWriteArrayList<>();

        /**
         * The bus finds this handler by its onEvent name; only DATA_CHANGED events are kept.
         */
        public void onEvent(DeviceEvent event) {
            if (event.getEventType() == DeviceEvent.EventType.DATA_CHANGED) {
                handedOn.add(event.getDataInfo());
            }
        }
    }

    @Test
    public void aMeterWithNoReadingsHandsOnAnEmptyList() throws Exception {
        // Clears the record seeded in setUp, so the meter has no readings.
        DiebetesPlusService.RECORDS.clear();
        Uploads uploads = new Uploads();
        EventBus.getDefault().register(uploads);
        try {
            openPanel();
            Await.until(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return !uploads.handedOn.isEmpty();
            });
            // The first handed-on info must hold an empty data list, which means an event still
            // arrives when there are no readings.
            assertEquals(0, uploads.handedOn.get(0).data.size());
        } finally {
            // Unregistering in finally keeps the default bus from holding this subscriber into
            // later tests.
            EventBus.getDefault().unregister(uploads);
        }
    }
}
