/*
 * Tracks the Bluetooth adapter's power state and passes each change on to registered
 * BTStateListener objects. The constructor registers a receiver for ACTION_STATE_CHANGED on the
 * application context. Each broadcast reads the adapter's current state and calls onBTOpen on
 * STATE_ON, or onBTClose on STATE_OFF or STATE_TURNING_OFF. open either requests enabling, whose
 * result later arrives through that broadcast, or notifies at once when the adapter is already
 * enabled; the listener list is guarded by synchronizing on it.
 */
package com.taobao.alijk.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taobao.alijk.GlobalConfig;
import com.taobao.diandian.util.TaoLog;

import java.util.ArrayList;
import java.util.List;

public class BTManager {
    private static final String TAG = "BTDeviceManager";

    private Context mContext;

    private BluetoothAdapter mBTAdapter;

    private List<BTStateListener> mListeners;

    private static BTManager sInstance = null;

    private int mState;

    /**
     * Created on first use, so GlobalConfig's application must already be available by then.
     */
    public static BTManager getInstance() {
        if (sInstance == null)
        {
            sInstance = new BTManager();
        }
        return sInstance;
    }

    private BTManager()
    {
        TaoLog.Logd(TAG, "BTDeviceManager()");
        mContext = GlobalConfig.getApplication();
        mListeners = new ArrayList<BTStateListener>();

        // getDefaultAdapter returns null on hardware without Bluetooth, so the public adapter
        // calls below check for it first.
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();

        IntentFilter blurtoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        mContext.registerReceiver(BTStateChangeReceiver, blurtoothFilter);
    }

    /**
     * Returns false on hardware with no adapter.
     */
    public boolean isOpen()
    {
        return mBTAdapter != null && mBTAdapter.isEnabled()
                && (mBTAdapter.getState() == BluetoothAdapter.STATE_ON);
    }

    public void open()
    {
        if (mBTAdapter == null) {
            return;
        }
        TaoLog.Logd(TAG, "Bluetooth state is " + mBTAdapter.getState());
        TaoLog.Logd(TAG, "Bluetooth state is " + mBTAdapter.isEnabled());
        // Enabling is asynchronous, so listeners learn the result from the state-change broadcast
        // rather than from this call.
        if (!mBTAdapter.isEnabled()) {
            mBTAdapter.enable();
        } else {
            notifyBTState();
        }
    }

    public void addListener(BTStateListener listener)
    {
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.add(listener);
                TaoLog.Logd(TAG, "add listener: " + listener);
            }
        }
    }

    /**
     * Matches by identity and removes only the first match, so a listener added twice must be
     * removed twice.
     */
    public void removeListener(BTStateListener listener)
    {
        if (listener != null) {
            synchronized (mListeners) {
                for (int i = 0; i < mListeners.size(); i++) {
                    if (listener == mListeners.get(i)) {
                        mListeners.remove(i);
                        TaoLog.Logd(TAG, "remove listener: " + listener);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the adapter's state at call time rather than the broadcast extra. STATE_TURNING_ON
     * reaches no listener, and every callback runs while the list lock is held.
     */
    private void notifyBTState() {
        TaoLog.Logd(TAG, "notifyBTState: " +mBTAdapter.getState());
        synchronized (mListeners) {
            for (int i = 0; i < mListeners.size(); i++) {
                BTStateListener listener = mListeners.get(i);
                if (listener != null) {
                    switch(mBTAdapter.getState()) {
                    case BluetoothAdapter.STATE_ON:
                        listener.onBTOpen();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        listener.onBTClose();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        listener.onBTClose();
                        break;
                    default:break;
                    }
                }
            }
        }
    }

    /**
     * Registered on the application context without a handler, so it is delivered on the main
     * thread.
     */
    private BroadcastReceiver BTStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TaoLog.Logd(TAG, "BTStateChangeReceiver intent: " + intent);
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                        notifyBTState();
                    }
                }
            }
        }
    };

    public interface BTStateListener {
        public void onBTOpen();
        public void onBTClose();
    };
}
