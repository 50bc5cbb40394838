package com.taobao.selvodor;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import smurfs.alink.aliyun.com.smurfsdemo.device.DeviceManagerUtil;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.Smurfs;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.base.SmurfsCentralManager;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.PairScene;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.utils.BluetoothUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone of a BLE test. Each test is a new process of the app, so the BLE SDK's singletons
 * start over with this test's Bluetooth adapter; the user switches Bluetooth on.
 */
public class Phone {

    /** The BLE SDK as a new process has it. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(SmurfsCentralManager.class, "smurfsCentralManagerInstance", null);
        ReflectionHelpers.setStaticField(PairScene.class, "instance", null);
        ReflectionHelpers.setStaticField(BluetoothUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceManagerUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceManagerUtil.class, "mCallBack", null);
        ReflectionHelpers.setStaticField(DeviceManagerUtil.class, "modelMap", null);
        ReflectionHelpers.setStaticField(DeviceManagerUtil.class, "supportDeviceName", null);
        ReflectionHelpers.<List<?>>getStaticField(DeviceManagerUtil.class, "foundDevicesData").clear();
        ReflectionHelpers.setStaticField(Smurfs.class, "smurfs", ReflectionHelpers.callConstructor(Smurfs.class));
    }

    /** Bluetooth switched on, on a phone with Bluetooth LE. */
    public static BluetoothAdapter bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }
}
