package com.taobao.alijk.manager;

import com.taobao.alijk.listener.DeviceBindListener;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.out.DeviceBindResponseData;
import com.taobao.selvodor.domain.SmartDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import smurfs.alink.aliyun.com.smurfsdemo.device.DeviceManagerUtil;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IUnBindDeviceListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.net.ScanBLERequest;

import static org.junit.Assert.assertEquals;

/** Binding an IoT-cloud device: the cloud binds first, the health server second. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindManagerTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void aFailedServerBindUndoesTheCloudBinding() throws Exception {
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.device.bind", "FAIL_SYS_SERVICE_ERROR", "服务繁忙");
        SmartDeviceInfo scale = new SmartDeviceInfo();
        scale.deviceModel = "SCALE_BLE_01";
        scale.deviceMac = "C4:7C:8D:6A:10:21";
        scale.deviceSource = 0;
        scale.linkType = 2;
        AtomicReference<String> failure = new AtomicReference<>();
        AtomicReference<String> uuid = new AtomicReference<>();
        DeviceBindManager.getInstance().bindDevice(scale, new DeviceBindListener() {
            public void onSuccess(DeviceBindResponseData data) {
                failure.set("bound");
            }

            public void onFail(int code, String message) {
                failure.set(code + " " + message);
            }
        });
        Await.until(() -> failure.get() != null);
        assertEquals("10001 服务繁忙", failure.get());

        // The cloud no longer has the device bound to the account: unbinding it finds no binding.
        ScanBLERequest.registerDeviceByUser("tag_ali_health", scale.deviceModel, scale.deviceMac, null,
                (code, cloudId) -> uuid.set(cloudId));
        Await.until(() -> uuid.get() != null);
        AtomicReference<String> unbind = new AtomicReference<>();
        DeviceManagerUtil.getInstance().unBindDevice(uuid.get(), new IUnBindDeviceListener() {
            public void onUnBindSuccess() {
                unbind.set("was still bound");
            }

            public void onUnBindFail(String code, String message) {
                unbind.set(code);
            }
        });
        Await.until(() -> unbind.get() != null);
        assertEquals("3082", unbind.get());
    }
}
