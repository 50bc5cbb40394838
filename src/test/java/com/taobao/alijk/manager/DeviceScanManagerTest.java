package com.taobao.alijk.manager;

import android.bluetooth.BluetoothAdapter;

import com.taobao.selvodor.Await;
import com.taobao.selvodor.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import backend.Backend;
import backend.HttpHost;
import devices.BleDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The BLE scan the JS bridge's scan action runs, with BLE devices around: the model config and
 * the vendor names come from the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanManagerTest {
    private final List<String> found = new ArrayList<>();
    private BleDevice scale;

    @Before
    public void setUp() {
        Backend.reset();
        HttpHost.start();
        Phone.newProcess();
        Phone.bluetoothOn();
        scale = BleDevice.iot("C4:7C:8D:6A:10:21", "SV-SCALE", "0a12").advertise();
        BleDevice.iot("C4:7C:8D:6A:10:41", "OTHER", "0b99").advertise();
        BleDevice.named("C4:7C:8D:6A:10:31", "SV-BP-1031").advertise();
    }

    private void scan(String model) {
        DeviceScanManager.getInstance().scan(RuntimeEnvironment.getApplication(), model,
                (deviceModel, mac, source) -> found.add(deviceModel + " " + mac + " " + source));
    }

    @Test
    public void knownModelsAreReportedOnceWithTheirSourceAndStopEndsTheScan() throws Exception {
        scan(null);
        Await.until(() -> found.size() == 2);
        scale.advertise();
        Await.until(() -> true);
        assertEquals(new HashSet<>(Arrays.asList("SCALE_BLE_01 C4:7C:8D:6A:10:21 0", "BP_BLE_01 C4:7C:8D:6A:10:31 1")),
                new HashSet<>(found));
        assertEquals(2, found.size());
        DeviceScanManager.getInstance().stopScan();
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void aTargetModelLeavesOtherModelsOut() throws Exception {
        scan("BP_BLE_01");
        Await.until(() -> found.size() == 1);
        Thread.sleep(100);
        Await.until(() -> true);
        assertEquals(Arrays.asList("BP_BLE_01 C4:7C:8D:6A:10:31 1"), found);
    }
}
