package com.telnovan.diebetes;

import android.bluetooth.BluetoothAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiebetesPlusTest {

    @After
    public void clearMeter() {
        DiebetesPlusService.RECORDS.clear();
        DiebetesPlusService.failure = null;
    }

    private DiebetesPlus connect() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DiebetesPlusService service = new DiebetesPlusService();
        service.init(RuntimeEnvironment.getApplication());
        return service.scan();
    }

    @Test
    public void readDataHandsOverTheMeterRecordsAndSerialNumber() throws Exception {
        DiebetesPlusService.RECORDS.addAll(Arrays.asList("1.0523.240101.083000", "1.0610.240102.120000"));
        DiebetesPlus meter = connect();
        final List<DiebetesPlusStatus> steps = new ArrayList<>();
        meter.onProgress((old, now) -> steps.add(now.getDiebetesPlusStatus()));
        List<?> data = meter.readData();
        assertEquals(2, data.size());
        assertEquals(523, (int) ((DiebetesPlusData) data.get(0)).getValue());
        assertEquals(DiebetesPlusService.serialNumber.toLowerCase(), meter.getSn());
        assertEquals(Arrays.asList(DiebetesPlusStatus.COMMUNICATING, DiebetesPlusStatus.READING_DATA), steps.subList(0, 2));
        assertEquals(Arrays.asList(DiebetesPlusStatus.READING_FINISHED, DiebetesPlusStatus.DONE),
                steps.subList(steps.size() - 2, steps.size()));
    }

    @Test
    public void aMeterErrorIsThrownWithItsCode() throws Exception {
        DiebetesPlusService.failure = DiebetesServiceExceptionCode.READ_ATTR_EXCEPTION;
        try {
            connect().readData();
            fail();
        } catch (DiebetesPlusException e) {
            assertEquals(DiebetesServiceExceptionCode.READ_ATTR_EXCEPTION, e.getCode());
        }
    }
}
