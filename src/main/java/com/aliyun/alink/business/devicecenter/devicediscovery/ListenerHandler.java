/*
 * Delivers discovery callbacks on the main thread. postNotify wraps listener and device in a
 * DispatchItem and sends it after 10 ms; handleMessage unwraps it and calls onDeviceFound for what
 * 1 or onDeviceAuthed for what 2.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ListenerHandler extends Handler {
    public ListenerHandler() {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
        super(Looper.getMainLooper());
    }

    public void postNotify(final int msg, final Object object, final DiscoveredDevice device) {
        Message message = this.obtainMessage();
        message.what = msg;
        DispatchItem item = new DispatchItem(object, device);
        message.obj = item;
        this.sendMessageDelayed(message, 10);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages without a DispatchItem are dropped, and so are listeners that do not implement
        // DeviceDiscoveryListener.
        if (msg == null || msg.obj == null || !(msg.obj instanceof DispatchItem)) {
            return;
        }
        final DispatchItem item = (DispatchItem) msg.obj;
        switch (msg.what) {
            case 1:
                if (item.listener instanceof DeviceDiscoveryListener) {
                    ((DeviceDiscoveryListener) item.listener).onDeviceFound((DiscoveredDevice) item.device);
                }
                break;
            case 2:
                if (item.listener instanceof DeviceDiscoveryListener) {
                    ((DeviceDiscoveryListener) item.listener).onDeviceAuthed((DiscoveredDevice) item.device);
                }
                break;
        }
    }

}
