package com.telnovan.diebetes;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the glucose meter SDK's service half and the meter behind it (outside code: a BLE
 * device), through Robolectric's Bluetooth shadows. scan connects to the meter at {@link #mac} and
 * discovers its service; the serial number read and the read command are answered on the meter's
 * own thread under the locks DiebetesPlus.readData waits on, handing over the records the meter
 * holds. A test sets {@link #RECORDS} ("x.value.yyMMdd.HHmmss", value in hundredths of mmol/L),
 * {@link #serialNumber} (hex), {@link #failure} and {@link #silent}; the start command can set
 * the first two with -Dmeter.records=a,b and -Dmeter.sn=hex.
 */
public class DiebetesPlusService {
    private static final String TAG = "DiebetesPlusService";
    static final UUID SERVICE_UUID = UUID.fromString("6ed025d2-622e-4b18-a14c-12999af2e0a0");
    static final UUID NOTIFY_UUID = UUID.fromString("82d669f4-3b55-4b00-9241-7cb2c33b13b6");
    static final UUID COMMAND_UUID = UUID.fromString("b22e4c83-3fe0-4ba4-be15-cafeb00fda79");
    private static final byte READ_COMMAND = 0x05;

    /** The records the meter holds. */
    public static final List<String> RECORDS = new CopyOnWriteArrayList<>();
    /** The meter's serial number as hex, the value of its SN characteristic. */
    public static volatile String serialNumber = System.getProperty("meter.sn", "0016A0000001");
    /** What the meter reports as its model: its maker's code, the catalogue's deviceSupply. */
    public static volatile String model = "telnovan";
    public static volatile String mac = "C4:7C:8D:6A:10:01";
    /** An error the meter reports while reading, or null. */
    public static volatile DiebetesServiceExceptionCode failure;
    /** The meter connects but sends nothing on the read command (until the reader closes it). */
    public static volatile boolean silent;

    static {
        for (String record : System.getProperty("meter.records", "").split(",")) {
            if (!record.trim().isEmpty()) {
                RECORDS.add(record.trim());
            }
        }
    }

    private final AtomicBoolean tryCloseBlueTooth = new AtomicBoolean(false);
    private final ExecutorService meter = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DiebetesPlusMeter");
        thread.setDaemon(true);
        return thread;
    });
    private Context context;
    private volatile DiebetesPlus diebetesPlus;
    private volatile BluetoothGatt gatt;

    public void init(Context context) throws DiebetesPlusException {
        if (context == null) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.NOT_INIT, "未初始化");
        }
        this.context = context.getApplicationContext();
    }

    /** Connects to the meter; throws when Bluetooth is off or the meter does not answer. */
    public synchronized DiebetesPlus scan() throws DiebetesPlusException {
        if (context == null) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.NOT_INIT, "未初始化");
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.SERVICE_NOT_SUPPORT_BLUETOOTH, "设备不支持蓝牙");
        }
        if (!adapter.isEnabled()) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.BLUE_TOOTH_NOT_OPEN, "蓝牙未打开");
        }
        closeOldConnectedDevices();
        tryCloseBlueTooth.set(false);
        CountDownLatch discovered = new CountDownLatch(1);
        BluetoothGatt connection = adapter.getRemoteDevice(mac).connectGatt(context, false, new MeterCallback(discovered));
        // The meter side: it offers its service and accepts the connection.
        ShadowBluetoothGatt meterSide = Shadow.extract(connection);
        meterSide.addDiscoverableService(meterService());
        meterSide.notifyConnection(mac);
        try {
            if (!discovered.await(10, TimeUnit.SECONDS)) {
                connection.close();
                throw new DiebetesPlusException(DiebetesServiceExceptionCode.DIEBETES_PLUS_GLUMETER_CONNECT_FAILED, "血糖仪连接失败");
            }
        } catch (InterruptedException e) {
            connection.close();
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.SCAN_INTERUPTTED, "扫描被打断");
        }
        gatt = connection;
        diebetesPlus = new DiebetesPlus(connection, this);
        return diebetesPlus;
    }

    public DiebetesPlus getDiebetesPlus() {
        return diebetesPlus;
    }

    public void close() {
        closeOldConnectedDevices();
    }

    public void closeOldConnectedDevices() {
        BluetoothGatt old = gatt;
        gatt = null;
        if (old != null) {
            old.disconnect();
            old.close();
        }
    }

    public AtomicBoolean getTryCloseBlueTooth() {
        return tryCloseBlueTooth;
    }

    public String getModel() {
        return model;
    }

    public String getMac() {
        return mac;
    }

    public void writeLog() {
        DiebetesPlus reader = diebetesPlus;
        Log.i(TAG, "meter " + mac + " read, sn " + (reader == null ? null : reader.getSn()));
    }

    private static BluetoothGattService meterService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic sn = new BluetoothGattCharacteristic(DiebetesPlus.DIEBETES_PLUS_SN_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        sn.setValue(hex(serialNumber));
        service.addCharacteristic(sn);
        service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The SN read has completed: wakes readData once it waits (it holds readPropertyLock until then). */
    private void answerSnRead(final DiebetesPlus reader) {
        meter.execute(() -> {
            reader.readPropertyLock.lock();
            try {
                reader.readPropertyCondition.signalAll();
            } finally {
                reader.readPropertyLock.unlock();
            }
        });
    }

    /** The read command: once readData waits on datasReady, hands over the records, or the error. */
    private void answerReadCommand(final DiebetesPlus reader, final BluetoothGatt connection) {
        meter.execute(() -> {
            if (silent) {
                return;
            }
            reader.lock.lock();
            try {
                if (reader.getGatt() != connection) {
                    return;
                }
                if (failure != null) {
                    reader.setExceptionCode(failure);
                    reader.setErrorMessage("血糖仪读取失败: " + failure);
                    return;
                }
                List<String> held = new ArrayList<>(RECORDS);
                progress(reader, DiebetesPlusStatus.COMMUNICATING, 0, held.size());
                progress(reader, DiebetesPlusStatus.READING_DATA, 0, held.size());
                for (int i = 0; i < held.size(); i++) {
                    try {
                        reader.addData(new DiebetesPlusData(held.get(i)));
                    } catch (Exception e) {
                        Log.w(TAG, "record dropped: " + held.get(i), e);
                    }
                    progress(reader, DiebetesPlusStatus.READING_DATA, i + 1, held.size());
                }
                progress(reader, DiebetesPlusStatus.READING_FINISHED, held.size(), held.size());
            } finally {
                reader.datasReady.signalAll();
                reader.lock.unlock();
            }
        });
    }

    private static void progress(DiebetesPlus reader, DiebetesPlusStatus step, int current, int total) {
        Status status = new Status(step);
        status.setCurrent(current);
        status.setTotal(total);
        DiebetesPlus.notifyProgress(reader, status);
        if (reader.getListener() == null) {
            reader.setPreStatus(status);
        }
    }

    /** The GATT client callback of the connection to the meter. */
    private class MeterCallback extends BluetoothGattCallback {
        private final CountDownLatch discovered;

        MeterCallback(CountDownLatch discovered) {
            this.discovered = discovered;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && g.getService(SERVICE_UUID) != null) {
                discovered.countDown();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            DiebetesPlus reader = diebetesPlus;
            if (reader != null && DiebetesPlus.DIEBETES_PLUS_SN_UUID.equals(characteristic.getUuid())) {
                answerSnRead(reader);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            DiebetesPlus reader = diebetesPlus;
            if (reader != null && COMMAND_UUID.equals(characteristic.getUuid())
                    && Arrays.equals(characteristic.getValue(), new byte[]{READ_COMMAND})) {
                answerReadCommand(reader, g);
            }
        }
    }
}
