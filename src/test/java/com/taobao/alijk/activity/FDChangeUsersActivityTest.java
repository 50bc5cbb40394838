package com.taobao.alijk.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.alijk.listener.DeviceBindListener;
import com.taobao.alijk.manager.DeviceBindManager;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.IcDeviceUsageBusiness;
import com.taobao.selvodor.business.out.DeviceBelongOutData;
import com.taobao.selvodor.business.out.DeviceBindResponseData;
import com.taobao.selvodor.business.out.DeviceUserInfo;
import com.taobao.selvodor.domain.SmartDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking the members who own a newly bound device's readings. */
@RunWith(RobolectricTestRunner.class)
public class FDChangeUsersActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    /** A scale bound by its QR code: with several members it has no owner yet. */
    private static String bindScale() throws Exception {
        SmartDeviceInfo scale = new SmartDeviceInfo();
        scale.deviceModel = "SCALE_QR_01";
        scale.deviceCode = "SC2016B0001";
        scale.deviceSource = 1;
        scale.linkType = 0;
        AtomicReference<String> id = new AtomicReference<>();
        DeviceBindManager.getInstance().bindDevice(scale, new DeviceBindListener() {
            public void onSuccess(DeviceBindResponseData data) {
                id.set(data.deviceId);
            }

            public void onFail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        Await.until(() -> id.get() != null);
        return id.get();
    }

    private static List<String> owners(String deviceId) throws Exception {
        AtomicReference<DeviceBelongOutData> answer = new AtomicReference<>();
        IcDeviceUsageBusiness business = new IcDeviceUsageBusiness();
        business.setRemoteBusinessRequestListener(new IRemoteBusinessRequestListener() {
            public void onSuccess(RemoteBusiness b, Object c, int t, Object out) {
                answer.set((DeviceBelongOutData) out);
            }

            public void onError(RemoteBusiness b, Object c, int t, MtopResponse r) {
                throw new AssertionError(r.getRetMsg());
            }
        });
        business.queryDeviceBelongUser(deviceId);
        Await.until(() -> answer.get() != null);
        List<String> owners = new ArrayList<>();
        for (DeviceUserInfo user : answer.get().model.deviceUsers) {
            if (user.belongStatus) {
                owners.add(user.relationName);
            }
        }
        return owners;
    }

    @Test
    public void theFamilyIsFetchedAndThePickedMembersBecomeTheOwners() throws Exception {
        String scale = bindScale();
        assertTrue(owners(scale).isEmpty());
        // As the weight panel opens it for the devices without owners (no member list handed over).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FDChangeUsersActivity.class);
        intent.putExtra("categoryType", "103");
        intent.putExtra("device_list", scale);
        FDChangeUsersActivity picker = AddDeviceSteps.start(FDChangeUsersActivity.class, intent).get();
        GridView members = (GridView) picker.findViewById(R.id.my_family_list);
        Await.until(() -> members.getAdapter() != null && members.getAdapter().getCount() == 4);

        members.performItemClick(null, 2, 2);
        picker.findViewById(R.id.fd_sure).performClick();
        Await.until(picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("isChange", false));
        assertEquals(java.util.Collections.singletonList("妈妈"), owners(scale));
    }
}
