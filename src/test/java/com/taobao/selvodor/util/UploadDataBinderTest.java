/*
 * Tests how upload rows move through UploadDataBinder and BTDataUploader and reach the in-process
 * Backend. Each test starts from a reset Backend and gives the binder a listener that appends "ok
 * <count>" or "fail <retCode>" to results. A test queues rows, waits through
 * DeviceContainerActivityTest.passing until enough outcomes are in, and checks them by index. It
 * then fetches the member page from the backend and looks for the uploaded systolic value, which
 * proves the row was stored as well as reported.
 */
package com.taobao.selvodor.util;

import com.alibaba.fastjson.JSON;
import com.taobao.alijk.activity.DeviceContainerActivityTest;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.alijk.util.BTDataUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The upload queue: a row that fails for the network stays and goes again; a row the server
 * refuses is dropped and the next one goes; a row of an unknown source (-1) goes by mtop as
 * source 1 does; readings still batched when another device is bound go up under their own.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadDataBinderTest {
    /**
     * failNext is keyed by this API name, so it has to match the name the binder calls, or the
     * injected failure never fires.
     */
    private static final String UPLOAD_API = "mtop.selvodor.fmhealth.smart.data.uploaddata";
    /**
     * The listeners append outcomes in the order they arrive, and the assertions read them by
     * position. JUnit makes a new test instance for each test, so the list starts empty every
     * time.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears earlier tests' stored readings and queued failures, so the page checks only see
        // this test's uploads.
        Backend.reset();
        // The binder is a singleton, so its listener is replaced in every setUp. Otherwise its
        // callbacks would still land in an earlier test instance's list.
        UploadDataBinder.getInstance().setListener(new UploadDataBinder.UploadDataListener() {
            public void onUploadSuccess(int count) {
                results.add("ok " + count);
            }

            public void onUploadFail(MtopResponse response) {
                results.add("fail " + response.getRetCode());
            }
        });
    }

    /**
     * Builds one reading, stamped with the current time in seconds. For example, pressure(147)
     * gives systolic "147", diastolic "88" and heart rate "76", with the values as JSON strings.
     */
    private static String pressure(int systolic) {
        long when = System.currentTimeMillis() / 1000;
        return "[{\"systolic\":{\"when\":" + when + ",\"value\":\"" + systolic + "\"},\"diastolic\":{\"when\":" + when
                + ",\"value\":\"88\"},\"heartRate\":{\"when\":" + when + ",\"value\":\"76\"}}]";
    }

    /** The mother's page as the backend answers it now. */
    private static String mothersPage() {
        Map<String, String> params = new HashMap<>();
        params.put("memberUserId", "20003");
        // Reads the member page with memberUserId 20003 straight from the backend and decodes it
        // as UTF-8. The tests expect rows uploaded for 30002 to show up here.
        MtopResponse page = Backend.get().call("mtop.selvodor.fmhealth.smart.bloodpressure.getmainpage", "1.0", params, false, null);
        return new String(page.getBytedata(), StandardCharsets.UTF_8);
    }

    @Test
    public void rowThatFailedForTheNetworkGoesAgain() throws Exception {
        // Only the next upload call fails. The expected outcomes are the network failure followed
        // by "ok 1", which means the same row was sent again and went through.
        Backend.get().failNext(UPLOAD_API, MtopResponse.NETWORK_ERROR, "网络错误");
        UploadDataBinder.getInstance().upload("30002", pressure(147), 1, 1);
        DeviceContainerActivityTest.passing(() -> results.size() == 2);
        assertEquals("fail " + MtopResponse.NETWORK_ERROR, results.get(0));
        assertEquals("ok 1", results.get(1));
        // The page is passed as the assertion message, so a failure prints what the backend
        // returned. This costs a second backend call.
        assertTrue(mothersPage(), mothersPage().contains("\"systolicPressure\":147"));
    }

    @Test
    public void readingsWaitingWhenAnotherDeviceIsBoundGoUpUnderTheirOwnDevice() throws Exception {
        BTDataUploader uploader = BTDataUploader.getInstance();
        // The upload thread starts its looper.
        Thread.sleep(300);
        // 30002 is bound before any data arrives, so the readings batched below belong to it.
        uploader.bindDevice("30002", 1);
        long when = System.currentTimeMillis() / 1000;
        StringBuilder data = new StringBuilder();
        // Joins three items of the form {"trd":name,"value":v,"lwhen":when}. Only the first item
        // has no leading comma, because the builder is still empty at that point.
        for (String[] part : new String[][]{{"systolic", "139"}, {"diastolic", "88"}, {"heartRate", "76"}}) {
            data.append(data.length() == 0 ? "" : ",").append("{\"trd\":\"").append(part[0])
                    .append("\",\"value\":\"").append(part[1]).append("\",\"lwhen\":").append(when).append("}");
        }
        // isGrouped with a timeOut of 600 keeps the readings waiting. The test does not wait out
        // that timeout; binding 50004 below is what is expected to send them.
        uploader.startUpload(JSON.parseObject("{\"data\":[" + data + "],\"isGrouped\":true,\"timeOut\":600}",
                DeviceEvent.DeviceDataInfo.class));
        // The listener is set before the second bind, which is the step expected to send the
        // batch, so that success is recorded.
        uploader.setListener(new BTDataUploader.BTDataUploadListener() {
            public void onSuccess(int count) {
                results.add("ok " + count);
            }

            public void onFailed(String msg) {
                results.add("fail " + msg);
            }
        });
        // The expected outcome is one "ok 1" for the three grouped parts. The 139 on the page
        // shows they went up under 30002 and not under the newly bound 50004.
        uploader.bindDevice("50004", 1);
        DeviceContainerActivityTest.passing(() -> results.size() == 1);
        // BTDataUploader outlives this test, so its listener is cleared to stop later callbacks
        // reaching this instance's list.
        uploader.setListener(null);
        assertEquals("ok 1", results.get(0));
        assertTrue(mothersPage(), mothersPage().contains("\"systolicPressure\":139"));
    }

    @Test
    public void rowOfAnUnknownSourceGoesThroughTheMtopApi() throws Exception {
        // A source of -1 is expected to behave like source 1: one success and the value stored on
        // the page.
        UploadDataBinder.getInstance().upload("30002", pressure(142), 1, -1);
        DeviceContainerActivityTest.passing(() -> results.size() == 1);
        assertEquals("ok 1", results.get(0));
        assertTrue(mothersPage(), mothersPage().contains("\"systolicPressure\":142"));
    }

    @Test
    public void refusedRowIsDroppedAndTheNextGoes() throws Exception {
        // The row's value is "--" with a time of 0, and the backend refuses it. The good row is
        // queued straight after with 2 as its third argument, which is the count the expected "ok
        // 2" reports.
        UploadDataBinder.getInstance().upload("30002", "[{\"systolic\":{\"when\":0,\"value\":\"--\"}}]", 1, 1);
        UploadDataBinder.getInstance().upload("30002", pressure(133), 2, 1);
        DeviceContainerActivityTest.passing(() -> results.size() == 2);
        assertEquals("fail FAIL_BIZ_UPLOAD_REFUSED", results.get(0));
        assertEquals("ok 2", results.get(1));
        assertTrue(mothersPage(), mothersPage().contains("\"systolicPressure\":133"));
        // Nothing is left to go again.
        long end = System.currentTimeMillis() + 1500;
        // passing is used here as a wait of about 1.5 s. Any retry of the refused row during that
        // time would add a third outcome and fail the size check.
        DeviceContainerActivityTest.passing(() -> System.currentTimeMillis() > end);
        assertEquals(2, results.size());
    }
}
