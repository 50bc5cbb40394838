/*
 * Asks the user to turn Bluetooth on and reports the outcome with toasts, and can also show a
 * dialog for the no-bound-diabetes-device case. The enable dialog's button registers a state
 * receiver on the activity, requests enabling and queues a check 4000 ms later. In the receiver,
 * STATE_ON cancels that check and sets mEnableSuccess, while the check itself shows a failure
 * toast if the adapter is still off. The no-bind dialog and the delayed check both run on
 * ControlHandler, and destroy must be called with the same activity to unregister the receiver and
 * drop pending messages.
 */
package com.taobao.alijk.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.taobao.alijk.smart.care.sdk.R;

public class DeviceBlueTooth {
    public static final int SUPPORT_SDK_MIN_VERSION = 19;
    /**
     * Delay in milliseconds before ENABLING_BT_CHECKING decides whether enabling failed.
     */
    public static final int WAITING_BT_ENABLE_TIME_MS = 4000;

    /**
     * Message codes handled by ControlHandler.
     */
    public static final int ENABLING_BT_CHECKING = 1;
    public static final int ENABLING_SHOW_NO_BIND_DIEBETES = 2;

    /**
     * Latched true on the first STATE_ON and never reset, so after a success no off state shows
     * the failure toast from the receiver.
     */
    private boolean mEnableSuccess = false;
    /**
     * A Handler built with no Looper argument binds to the current thread's Looper, so this object
     * must be constructed on a thread that has one.
     */
    private ControlHandler mControlHandler = new ControlHandler();
    private BluetoothAdapter mBlueToothAdapter;
    private BlueToothBroadcastReceiver mBlueToothBroadcastReceiver;
    /**
     * Stored by showBindDiebetesPlusError and read when ControlHandler handles that message.
     */
    private Activity activity;

    public DeviceBlueTooth() {
        mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void showBindDiebetesPlusError(Activity activity) {
        this.activity = activity;
        Message msg = Message.obtain();
        msg.what = DeviceBlueTooth.ENABLING_SHOW_NO_BIND_DIEBETES;
        mControlHandler.sendMessage(msg);
    }

    public void showBlueToothDialog(final Activity activity) {

        LoadMessageUtils.showDialog(activity, "", activity.getString(R.string.selvodor_scan_device_need_enabled) ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        IntentFilter blueToothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                        // Registered once per instance, so tapping the button again does not add a
                        // second receiver.
                        if (mBlueToothBroadcastReceiver == null) {
                            mBlueToothBroadcastReceiver = new BlueToothBroadcastReceiver();
                            activity.registerReceiver(mBlueToothBroadcastReceiver, blueToothFilter);
                        }
                        if (mBlueToothAdapter != null) {
                            mBlueToothAdapter.enable();
                        }

                        Message msg = Message.obtain();
                        msg.what = DeviceBlueTooth.ENABLING_BT_CHECKING;
                        // Gives the adapter 4000 ms to report STATE_ON before the failure toast.
                        mControlHandler.sendMessageDelayed(msg, DeviceBlueTooth.WAITING_BT_ENABLE_TIME_MS);
                    }
                }, R.string.selvodor_scan_device_bt_enable, true);

    }

    public void destroy(Activity activity) {
        if (mBlueToothBroadcastReceiver != null) {
            activity.unregisterReceiver(mBlueToothBroadcastReceiver);
            mBlueToothBroadcastReceiver = null;
        }
        if (mControlHandler != null) {
            // Passing null removes every pending message and callback, including a queued check or
            // dialog.
            mControlHandler.removeCallbacksAndMessages(null);
        }
    }

    class ControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case DeviceBlueTooth.ENABLING_BT_CHECKING:
                    // Reports failure only if the adapter is still off and no STATE_ON has been
                    // seen.
                    if (mBlueToothAdapter != null
                            && !mBlueToothAdapter.isEnabled()
                            && !mEnableSuccess) {
                        LoadMessageUtils.showToast(R.string.selvodor_scan_device_bt_failed);
                    }
                    break;
                case DeviceBlueTooth.ENABLING_SHOW_NO_BIND_DIEBETES:
                    if(activity!=null){
                        LoadMessageUtils.showDialog(activity, "", activity.getString(R.string.selvodor_scan_device_diabetes_no_bind) ,
                                new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, R.string.selvodor_scan_device_bt_enable, true);
                    }
                    break;
                default:break;
            }
        }
    }

    class BlueToothBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                        // A missing extra reads as STATE_OFF.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                        if (state == BluetoothAdapter.STATE_ON) {
                            LoadMessageUtils.showToast(R.string.selvodor_scan_device_bt_enabled);
                            mControlHandler.removeMessages(DeviceBlueTooth.ENABLING_BT_CHECKING);
                            mEnableSuccess = true;
                        }
                        else if (state == BluetoothAdapter.STATE_OFF)
                        {
                            if (!mEnableSuccess) {
                                LoadMessageUtils.showToast(R.string.selvodor_scan_device_bt_failed);
                            }
                        }
                    }
                }
            }
        }
    }
}
