/*
 * Helps with Bluetooth pairing through a lazily created singleton that owns one broadcast receiver
 * for bond-state changes. That receiver reports transitions for a single target MAC to the
 * callback passed to createBond. Callers set the target MAC, register the receiver, then start
 * bonding. The reflective helpers for removing bonds and setting PINs and passkeys report failure
 * as false instead of throwing, and get128uuid expands short UUID strings into UUID values.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.taobao.windvane.config.GlobalConfig;
import android.util.Log;

import com.taobao.tao.log.TLog;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 蓝牙工具类
 */
public class BluetoothUtil {

    private static final String TAG = "SmurfsBond";

    /**
     * Compared case-insensitively with each bond event's address; while it is null,
     * equalsIgnoreCase returns false and no event reaches the callback.
     */
    private String targetDeviceMac;


    private BroadcastReceiver mBondingBroadcastReceiver;
    private static IntentFilter mFilter;


    private PairDeviceCallBack mPairDeviceCallBack;

    private static BluetoothUtil instance;


    /**
     * Created on first call; GlobalConfig.context must be set by then, or the receiver is never
     * built and registration does nothing for the life of the instance.
     */
    public static BluetoothUtil getSingleInstance() {
        if (null == instance) {
            instance = new BluetoothUtil();
        }
        return instance;
    }

    @TargetApi(18)
    private BluetoothUtil() {
        mFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mFilter.setPriority(Integer.MAX_VALUE);
        // Below API 18 the receiver stays null, which turns registerBondRecevier and
        // unregisterBondReceiver into no-ops.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            TLog.loge(TAG, "Device not support BLE code  <<<<<< api 18");
            return;
        }
        if (GlobalConfig.context != null) {
            mBondingBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

                    TLog.logi(TAG, "Bond state changed for: " + device.getAddress() + " new state: " + state
                            + " previous: " + prevState);
                    if (device.getAddress().equalsIgnoreCase(targetDeviceMac)) {
                        // Reaching 12 from 11 reports success; reaching 10 reports failure
                        // whatever the previous state was; any other transition is only logged.
                        if (state == 12 && prevState == 11) {
                            if (mPairDeviceCallBack != null) {
                                mPairDeviceCallBack.onPairSuccess();
                            }
                        } else if (state == 10 && prevState == 11) {
                            if (mPairDeviceCallBack != null) {
                                mPairDeviceCallBack.onPairFail();
                            }
                        } else if (state == 10) {
                            if (mPairDeviceCallBack != null) {
                                mPairDeviceCallBack.onPairFail();
                            }
                        }
                    }

                }
            };
        } else {
            TLog.loge(TAG, "cannot get Application context,register recevicer fail");
        }

    }

    public void setTargetDeviceMac(String targetDeviceMac) {
        this.targetDeviceMac = targetDeviceMac;
    }

    public void registerBondRecevier() {
        try {
            // The null checks cover construction below API 18 or without a context; exceptions are
            // printed, not thrown.
            if (mBondingBroadcastReceiver != null && mFilter != null) {
                GlobalConfig.context.registerReceiver(mBondingBroadcastReceiver, mFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void unregisterBondReceiver() {
        try {
            if (mBondingBroadcastReceiver != null && mFilter != null) {
                // Android throws IllegalArgumentException when unregistering a receiver that is
                // not registered, and the catch absorbs it.
                GlobalConfig.context.unregisterReceiver(mBondingBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setConfirmPairing(BluetoothDevice device) {
        try {
            // Looks up the hidden setPairingConfirmation by reflection; any failure, including a
            // missing method, is logged and ignored.
            Method setPairingConfirmation = BluetoothDevice.class.getDeclaredMethod(
                    "setPairingConfirmation",
                    new Class[]{Boolean.class});
            setPairingConfirmation.invoke(device, new Object[]{Boolean.valueOf(true)});
        } catch (Exception e) {
            TLog.loge(TAG, "error confirm pairing >>> " + e.toString());
            e.printStackTrace();
        }
    }

    public boolean createBond(BluetoothDevice device, PairDeviceCallBack callBack) {
        // Requires API 19; below that it returns false without storing the callback.
        if (Build.VERSION.SDK_INT >= 19) {
            // Stored before bonding starts so the receiver can report the outcome; it stays set
            // even if the call below fails.
            mPairDeviceCallBack = callBack;
            try {
                TLog.logi(TAG, "start create Bond for >>>>> deviceName " + device.getName() + " deviceMac: " + device.getAddress());
                Method createBond = BluetoothDevice.class.getMethod("createBond", new Class[0]);
                // The result only says whether bonding started; success or failure arrives later
                // through the receiver.
                return (Boolean) createBond.invoke(device, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
                TLog.logi(TAG, "Create bond exception" + e.toString());
            }
        }
        return false;
    }

    public boolean removeBond(BluetoothDevice btDevice) {
        boolean returnValue = false;
        try {
            // Looked up on the runtime class; any failure, including a missing method, leaves the
            // result false.
            Method removeBondMethod = btDevice.getClass().getMethod("removeBond");
            returnValue = ((Boolean) removeBondMethod.invoke(btDevice)).booleanValue();
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Every exception is caught below, so failures come back as false.
     */
    public boolean setPin(BluetoothDevice btDevice, String pin) throws Exception {
        try {
            Method setPin = BluetoothDevice.class.getDeclaredMethod("setPin", new Class[]{byte[].class}); //just set pin
            // Converts the PIN with the platform default charset, so "0000" becomes four ASCII
            // bytes.
            return (Boolean) setPin.invoke(btDevice, new Object[]{pin.getBytes()});
        } catch (SecurityException e) {
            TLog.loge(TAG, "securityException while setpin >>" + e.toString());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            TLog.loge(TAG, "IllegalArgumentException while setpin >>" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            TLog.loge(TAG, "Exception while setpin >>" + e.toString());
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns false on any failure; the passkey is parsed as a decimal integer.
     */
    public boolean setPassword(BluetoothDevice btDevice, String pwd) throws Exception {
        boolean returnvalue = false;
        try {
            Method setPasskey = BluetoothDevice.class.getDeclaredMethod("setPasskey", new Class[]{int.class});
            // Leading zeros are lost in the parse, so "0123" is sent as 123; non-numeric text
            // throws NumberFormatException, which the catch handles.
            returnvalue = ((Boolean) setPasskey.invoke(btDevice, new Object[]{Integer.parseInt(pwd)})).booleanValue();
        } catch (Exception e) {
            TLog.loge(TAG, "Exception while setPassword >>" + e.toString());
            e.printStackTrace();
        }
        return returnvalue;
    }

    public UUID get128uuid(String uuidString) {
        UUID uuid = null;
        try {
            // Four-character input is expanded first, so "2a37" gives
            // 00002a37-0000-1000-8000-00805f9b34fb; text in neither form fails to parse and yields
            // null.
            uuid = UUID.fromString(DataConvertUitl.to128UUID(uuidString));
        } catch (Exception e) {
            Log.d("CmdModel", "exception at get128UUID :" + e.toString());
        }
        return uuid;
    }

    public interface PairDeviceCallBack {
        void onPairSuccess();

        void onPairFail();
    }
}
