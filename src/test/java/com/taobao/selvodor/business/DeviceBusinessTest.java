package com.taobao.selvodor.business;

import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.out.DeviceCategoryOutData;
import com.taobao.selvodor.business.out.DeviceCategoryResponseData;
import com.taobao.selvodor.business.out.DeviceDetailResponseData;
import com.taobao.selvodor.business.out.DeviceTypeResponseData;
import com.taobao.selvodor.domain.SmartDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.SignIn;
import mtopsdk.mtop.domain.MtopResponse;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Catalogue and device calls through the business layer to the backend replacement and back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBusinessTest implements IRemoteBusinessRequestListener {
    private DeviceBusiness business;
    private Object context;
    private int type;
    private Object out;
    private MtopResponse error;
    private int answers;

    @Before
    public void setUp() {
        Backend.reset();
        business = new DeviceBusiness();
        business.setRemoteBusinessRequestListener(this);
    }

    @After
    public void tearDown() {
        SignIn.signIn();
    }

    @Override
    public void onSuccess(RemoteBusiness b, Object requestContext, int requestType, Object outData) {
        context = requestContext;
        type = requestType;
        out = outData;
        answers++;
    }

    @Override
    public void onError(RemoteBusiness b, Object requestContext, int requestType, MtopResponse response) {
        context = requestContext;
        type = requestType;
        error = response;
        answers++;
    }

    private void await(int count) throws Exception {
        Await.until(() -> answers >= count);
    }

    @Test
    public void catalogueRoundTripsIntoTheOutDataClasses() throws Exception {
        business.getDeviceCategoryList();
        await(1);
        assertEquals(DeviceBusiness.TYPE_API_GET_DEVICE_CATEGORY_LIST, type);
        DeviceCategoryOutData first = ((DeviceCategoryResponseData) out).result.get(0);
        assertEquals("100", first.categoryType);
        assertEquals(4, ((DeviceCategoryResponseData) out).result.size());

        business.getDeviceTypeList("101");
        await(2);
        DeviceTypeResponseData types = (DeviceTypeResponseData) out;
        assertEquals(DeviceBusiness.TYPE_API_GET_DEVICE_TYPE_LIST, type);
        assertEquals("BP_BLE_01", types.result.get(0).deviceModel);
        assertEquals("2", types.result.get(1).linkType);

        business.getDeviceDetail("BP_WIFI_01");
        await(3);
        DeviceDetailResponseData detail = (DeviceDetailResponseData) out;
        assertEquals(DeviceBusiness.TYPE_API_GET_DEVICE_DETAIL, type);
        assertEquals(2, detail.linkType);
        assertTrue(detail.deviceLogo.startsWith("http://127.0.0.1:"));
    }

    @Test
    public void requestContextComesBackWithTheAnswer() throws Exception {
        BLEDeviceModel found = new BLEDeviceModel();
        business.getDeviceScan("BP_BLE_01", "C4:7C:8D:6A:10:02", found);
        await(1);
        assertSame(found, context);
        assertEquals("30002", ((SmartDeviceInfo) out).deviceId);
    }

    @Test
    public void unknownModelAndLostSessionArriveAsErrors() throws Exception {
        business.getDeviceDetail("NO_SUCH_MODEL");
        await(1);
        assertEquals(DeviceBusiness.TYPE_API_GET_DEVICE_DETAIL, type);
        assertEquals("FAIL_BIZ_DEVICE_MODEL_NOT_FOUND", error.getRetCode());

        SignIn.signOut();
        business.getBindDeviceList("100", -1);
        await(2);
        assertTrue(error.isSessionInvalid());
    }

    @Test
    public void destroyedBusinessHearsNoAnswer() throws Exception {
        business.getDeviceCategoryList();
        business.destroy();
        DeviceBusiness other = new DeviceBusiness();
        other.setRemoteBusinessRequestListener(this);
        other.getDeviceCategoryList();
        await(1);
        Thread.sleep(100);
        Await.until(() -> true);
        assertEquals(1, answers);
        assertNull(error);
    }
}
