package devices;

import android.app.ActivityThread;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a BLE peripheral (outside code: a device), through Robolectric's Bluetooth shadows.
 * It advertises its address and name to the phone's LE scans, an IoT model with the manufacturer
 * data that carries its advertised model id; accepts GATT connections and offers its services:
 * the serial number string (0x2A25) of the device information service and the characteristics
 * it is given; answers reads with the values it holds, takes writes, notifies values to a client
 * that switched notifications on, and bonds when asked to pair, and can go out of reach. Connection events come on the
 * device's own thread, as they come from the Bluetooth stack.
 */
public class BleDevice {
    public static final UUID DEVICE_INFORMATION = uuid("180a");
    public static final UUID SERIAL_NUMBER = uuid("2a25");
    public static final UUID DATA_SERVICE = uuid("fff0");
    static final UUID CLIENT_CONFIG = uuid("2902");

    public final String mac;
    public final String name;
    private final byte[] advertisement;
    private final BluetoothDevice device;
    private final BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService data = new BluetoothGattService(DATA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final List<BluetoothGatt> connections = new CopyOnWriteArrayList<>();
    private final ExecutorService air;

    /** 16-bit id in the Bluetooth base UUID. */
    public static UUID uuid(String id16) {
        return UUID.fromString("0000" + id16 + "-0000-1000-8000-00805f9b34fb");
    }

    /** A device of the IoT cloud: its advertisement carries the model id (4 hex digits, e.g. "0a12"). */
    public static BleDevice iot(String mac, String name, String advModelId) {
        int id = Integer.parseInt(advModelId, 16);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // company id, the IoT marker 0x44 0x0B, flag 2 (id bytes high-order last), the id, the mac
        payload.write(0xA8);
        payload.write(0x01);
        payload.write(0x44);
        payload.write(0x0B);
        payload.write(0x02);
        payload.write(id & 0xFF);
        payload.write(id >> 8);
        String[] octets = mac.split(":");
        for (int i = octets.length - 1; i >= 0; i--) {
            payload.write(Integer.parseInt(octets[i], 16));
        }
        return new BleDevice(mac, name, payload.toByteArray());
    }

    /** A vendor device known by its BLE name only. */
    public static BleDevice named(String mac, String name) {
        return new BleDevice(mac, name, null);
    }

    private BleDevice(String mac, String name, byte[] manufacturerData) {
        this.mac = mac;
        this.name = name;
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        if (manufacturerData != null) {
            record.write(manufacturerData.length + 1);
            record.write(0xFF);
            record.write(manufacturerData, 0, manufacturerData.length);
        }
        advertisement = record.toByteArray();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setCreatedBond(true);
        shadow.setGattConnectionInterceptor(this::accept);
        air = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "BleDevice " + mac);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** The serial number string the device information service holds. */
    public BleDevice serialNumber(String sn) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(SERIAL_NUMBER,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(sn.getBytes(StandardCharsets.UTF_8));
        info.addCharacteristic(c);
        return this;
    }

    /** A characteristic of the data service (16-bit id) with its properties and first value. */
    public BleDevice characteristic(String id16, int properties, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id16), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(value);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        data.addCharacteristic(c);
        return this;
    }

    /** Sends its advertisement: scans running now hear it, and so does every scan started later. */
    public BleDevice advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return this;
        }
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50,
                SystemClock.elapsedRealtimeNanos());
        final ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        shadow.addScanResult(result);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ScanCallback callback : shadow.getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        });
        return this;
    }

    /** A new connection from the phone: offers the services and accepts it. */
    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        if (!info.getCharacteristics().isEmpty()) {
            shadow.addDiscoverableService(info);
        }
        if (!data.getCharacteristics().isEmpty()) {
            shadow.addDiscoverableService(data);
        }
        connections.add(gatt);
        air.execute(() -> shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED));
    }

    /** Connections the phone opened and has not closed. */
    public int connections() {
        int open = 0;
        for (BluetoothGatt gatt : connections) {
            open += ((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed() ? 0 : 1;
        }
        return open;
    }

    /** The value of a characteristic: what it holds or what the phone last wrote into it. */
    public byte[] value(String id16) {
        BluetoothGattCharacteristic c = data.getCharacteristic(uuid(id16));
        return c == null ? null : c.getValue();
    }

    /**
     * A new reading in a characteristic: sent to each open connection that switched its
     * notifications or indications on.
     */
    public void send(String id16, byte[] value) {
        final BluetoothGattCharacteristic c = data.getCharacteristic(uuid(id16));
        c.setValue(value);
        BluetoothGattDescriptor config = c.getDescriptor(CLIENT_CONFIG);
        if (config == null || config.getValue() == null || config.getValue()[0] == 0) {
            return;
        }
        for (final BluetoothGatt gatt : connections) {
            final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            if (!shadow.isClosed()) {
                final byte[] copy = Arrays.copyOf(value, value.length);
                air.execute(() -> shadow.getGattCallback().onCharacteristicChanged(gatt, c, copy));
            }
        }
    }

    /** Goes out of reach: each open connection is lost. */
    public void leave() {
        for (final BluetoothGatt gatt : connections) {
            final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            if (!shadow.isClosed()) {
                air.execute(() -> shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                        BluetoothProfile.STATE_DISCONNECTED));
            }
        }
    }

    /** Accepts the phone's pairing request (createBond): the system tells the app it is bonded. */
    public void confirmPairing() {
        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bonded.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        bonded.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
        bonded.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        ActivityThread.currentApplication().sendBroadcast(bonded);
    }
}
