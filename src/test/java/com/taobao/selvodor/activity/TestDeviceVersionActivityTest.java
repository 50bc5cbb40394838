/*
 * Checks that the test screen's button changes which models the device catalogue lists.
 * bloodPressureModels fetches the model list for type "101" through DeviceBusiness, once before
 * the screen is opened and once after its button is tapped, so BP_BLE_02 must be missing at first
 * and present afterwards. IcUtils.CARE_VERSION is static, so setUp saves it and tearDown puts it
 * back.
 */
package com.taobao.selvodor.activity;

import com.taobao.alijk.util.IcUtils;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.DeviceBusiness;
import com.taobao.selvodor.business.out.DeviceTypeOutData;
import com.taobao.selvodor.business.out.DeviceTypeResponseData;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The test screen raises the care version, so the catalogue shows models still in testing.
 */
@RunWith(RobolectricTestRunner.class)
public class TestDeviceVersionActivityTest {
    private String version;

    @Before
    public void setUp() {
        Backend.reset();
        version = IcUtils.CARE_VERSION;
    }

    @After
    public void tearDown() {
        // Restored so a version set by the screen does not carry into other tests.
        IcUtils.CARE_VERSION = version;
    }

    private List<String> bloodPressureModels() throws Exception {
        final List<String> models = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag that the wait reads.
        final boolean[] done = {false};
        DeviceBusiness business = new DeviceBusiness();
        business.setRemoteBusinessRequestListener(new IRemoteBusinessRequestListener() {
            // On success each model's deviceModel is added; on error the flag is set as well, so
            // the wait ends and the list comes back empty.
            public void onSuccess(RemoteBusiness b, Object c, int t, Object out) {
                for (DeviceTypeOutData model : ((DeviceTypeResponseData) out).result) {
                    models.add(model.deviceModel);
                }
                done[0] = true;
            }

            public void onError(RemoteBusiness b, Object c, int t, MtopResponse r) {
                done[0] = true;
            }
        });
        business.getDeviceTypeList("101");
        Await.until(() -> done[0]);
        return models;
    }

    @Test
    public void settingTheTestVersionShowsModelsInTesting() throws Exception {
        assertFalse(bloodPressureModels().contains("BP_BLE_02"));
        TestDeviceVersionActivity screen = Robolectric.buildActivity(TestDeviceVersionActivity.class).setup().get();
        // The button sets the version and closes the screen; the second fetch then has to list
        // BP_BLE_02.
        screen.findViewById(R.id.set_device_version).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(bloodPressureModels().contains("BP_BLE_02"));
    }
}
