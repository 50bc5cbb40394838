/*
 * Tests DeviceManagerUtil against the backend's IoT device APIs and fake BLE devices. Each test
 * resets the Backend, starts a fresh Phone, and passes listeners that append one string per report
 * to heard. A test then waits with await for a count of reports and checks them by index. The GATT
 * and scan tests also turn Bluetooth on, advertise BleDevice fakes, and use Robolectric shadows
 * for connectivity and the LE scanner.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;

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
import java.util.List;

import backend.Backend;
import devices.BleDevice;
import mtopsdk.mtop.domain.MtopResponse;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IGetDeviceSNListner;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IPostDeviceDataListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IRegisterAndBindListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IUnBindDeviceListener;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.listener.IScanResultCallBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE SDK's device calls against the IoT cloud of the backend replacement and BLE devices.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerUtilTest {
    /**
     * Reports are kept in arrival order, and the index-based assertions depend on that order.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.reset();
        Phone.newProcess();
    }

    private static BLEDeviceModel device(String model, String mac, String sn) {
        BLEDeviceModel device = new BLEDeviceModel();
        device.model = model;
        device.mac = mac;
        device.sn = sn;
        return device;
    }

    /** What the SDK reports, in order, once it has reported `count` things. */
    private List<String> await(int count) throws Exception {
        // The wait is for at least count reports, so extra ones do not break it. The live list is
        // returned, so reports that arrive later also show up in it.
        Await.until(() -> heard.size() >= count);
        return heard;
    }

    private void registerAndBind(BLEDeviceModel device) {
        // A failed registration appends the raw code. A device already held by another account
        // appends the manager name and extra info joined by a space.
        DeviceManagerUtil.getInstance().registerAndBindDevice("tag_ali_health", device, new IRegisterAndBindListener() {
            public void registerSuccess(String uuid) {
                heard.add("registered " + uuid);
            }

            public void registerFail(String code) {
                heard.add(code);
            }

            public void onBindSuccess(String uuid) {
                heard.add("bound " + uuid);
            }

            public void onBindFail(String code, String desc) {
                heard.add("bind failed " + code);
            }

            public void onDevExistMgr(String mgrName, String extraInfo) {
                heard.add(mgrName + " " + extraInfo);
            }
        });
    }

    private void unbind(String uuid) {
        DeviceManagerUtil.getInstance().unBindDevice(uuid, new IUnBindDeviceListener() {
            public void onUnBindSuccess() {
                heard.add("unbound");
            }

            public void onUnBindFail(String code, String msg) {
                heard.add("unbind failed " + code);
            }
        });
    }

    private void upload(String uuid) {
        // A fixed weight reading of 63.5 whose when value is a string.
        DeviceManagerUtil.getInstance().uploadData(uuid, "{\"weight\":{\"value\":\"63.5\",\"when\":\"1700000000\"}}",
                new IPostDeviceDataListener() {
                    public void onPostSuccess() {
                        heard.add("uploaded");
                    }

                    public void onPostFail(MtopResponse response) {
                        heard.add("upload failed " + response.getRetCode());
                    }
                });
    }

    @Test
    public void aNewDeviceIsRegisteredBoundTakesUploadsAndIsUnbound() throws Exception {
        registerAndBind(device("SCALE_BLE_01", "C4:7C:8D:6A:10:21", "SC2016C0021"));
        // The uuid is taken by cutting the "registered " prefix off the first report, and the next
        // report must bind that same uuid.
        String uuid = await(2).get(0).substring("registered ".length());
        assertEquals("bound " + uuid, heard.get(1));
        // The backend matches a device by model and by mac, ignoring case, so this finds the same
        // device and returns the same uuid. The device's owner is already the account, so the bind
        // call answers 3086, and the SDK is expected to report that as bound.
        registerAndBind(device("SCALE_BLE_01", "C4:7C:8D:6A:10:21", null));
        assertEquals("bound " + uuid, await(4).get(3));

        upload(uuid);
        assertEquals("uploaded", await(5).get(4));
        unbind(uuid);
        assertEquals("unbound", await(6).get(5));
        unbind(uuid);
        // The backend set the owner back to null at the first unbind, so the second unbind gets
        // 3082, and the upload after it is refused with 3300. Only the "upload failed" prefix is
        // checked there.
        assertEquals("unbind failed 3082", await(7).get(6));
        upload(uuid);
        assertTrue(await(8).get(7).startsWith("upload failed"));
    }

    @Test
    public void aDeviceOfAnotherAccountNamesItsManagerAndCannotBeUnbound() throws Exception {
        // This mac is expected to belong to a device that another account already holds. The
        // backend then answers 3204 with that account as mgrName.
        registerAndBind(device("SCALE_BLE_01", "C4:7C:8D:6A:10:09", null));
        assertEquals("邻居 已有管理员绑定", await(2).get(1));
        // The backend answers 3300 when the device's owner is another account and not this one.
        unbind("50009");
        assertEquals("unbind failed 3300", await(3).get(2));
    }

    @Test
    public void registeringNeedsAModelAndAMacOrSerialNumber() throws Exception {
        // An empty mac with no sn counts as missing, so the expected text is the SDK's PARAM_ERROR
        // and not the backend's missing-parameter error.
        registerAndBind(device("SCALE_BLE_01", "", null));
        assertEquals("注册失败__code=PARAM_ERROR,no Model or no mac&sn", await(1).get(0));
        // Waits long enough for any further report to arrive, so the size check proves that
        // nothing followed the failure.
        Thread.sleep(200);
        Await.until(() -> true);
        assertEquals(1, heard.size());
    }

    private void serialNumber(String mac) {
        DeviceManagerUtil.getInstance().getDeviceSN(mac, new IGetDeviceSNListner() {
            public void getSNSuccess(String sn) {
                heard.add(sn);
            }

            public void getSNFail(ERROR_CODE code) {
                heard.add(code.name());
            }
        });
    }

    @Test
    public void serialNumberIsReadFromTheDeviceOverGatt() throws Exception {
        Phone.bluetoothOn();
        // Two advertised devices: one that carries the serial number, and one that only has a
        // readable one-byte fff1 characteristic.
        BleDevice scale = BleDevice.iot("C4:7C:8D:6A:10:21", "SV-SCALE", "0a12").serialNumber("SC2016C0021").advertise();
        BleDevice.iot("C4:7C:8D:6A:10:22", "SV-SCALE", "0a12")
                .characteristic("fff1", android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{1}).advertise();
        serialNumber("C4:7C:8D:6A:10:21");
        assertEquals("SC2016C0021", await(1).get(0));
        // Waits for the first GATT connection to close before the second lookup starts.
        Await.until(() -> scale.connections() == 0);
        serialNumber("C4:7C:8D:6A:10:22");
        // The device without the serial number is expected to report the enum constant's name,
        // NO_CHARACTER_FOUND.
        assertEquals("NO_CHARACTER_FOUND", await(2).get(1));
    }

    @Test
    public void withoutNetworkTheScanSaysSoAndDoesNotStart() throws Exception {
        Phone.bluetoothOn();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Bluetooth on and no active network, a missing network is the only thing that can
        // stop the scan.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DeviceManagerUtil.getInstance().startBLEScan(RuntimeEnvironment.getApplication(), new IScanResultCallBack() {
            public void onScanDevice(BLEDeviceModel device) {
                heard.add("found " + device.mac);
            }

            public void onScanFail(int errorCode) {
                heard.add("scan failed");
            }

            public void onGetModelListFail(String error) {
                heard.add("config failed");
            }

            public void onGetModelListNetWorkError() {
                heard.add("no network");
            }

            public void onBLEStateClose() {
                heard.add("bluetooth off");
            }
        });
        assertEquals("no network", await(1).get(0));
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // A scan that reported no network must not have started; the scanner shadow shows no
        // active scans.
        assertTrue(scanner.getActiveScans().isEmpty());
    }
}
