/*
 * Moves listener callbacks onto the Android main thread. The business posts a message code with
 * its payload, and handleMessage casts the payload according to the code and calls the matching
 * listener method. Payloads are wrapped in AuthMessage so that other messages are ignored.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

class AuthHandler extends Handler {

    final static int MSG_AUTH_SUCC = 2;

    final static int MSG_AUTH_FAIL = 3;

    final static int MSG_AUTH_STATUS = 1;

    final DeviceAuthBusiness business;

    public AuthHandler(DeviceAuthBusiness business) {
        super(Looper.getMainLooper());
        this.business = business;
    }

    /**
     * Each post is delayed 10 ms on the main looper, so a status change posted before a failure is
     * still delivered before it.
     */
    public void sendMessage(int what, Object obj) {
        Message message = this.obtainMessage();
        message.what = what;
        message.obj = new AuthMessage(this, obj);
        this.sendMessageDelayed(message, 10l);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null || msg.obj == null || !(msg.obj instanceof AuthMessage)) {
            return;
        }
        // The listener is read when the message is delivered, not when it is posted; with none
        // set, the message is dropped.
        if (business.listener == null) {
            return;
        }
        AuthMessage message = (AuthMessage) msg.obj;
        switch (msg.what) {
            case MSG_AUTH_STATUS:
                business.listener.onStatusChange((AuthStatus) message.payload);
                break;

            case MSG_AUTH_SUCC:
                business.listener.onSuccess((String) message.payload);
                break;

            case MSG_AUTH_FAIL:
                business.listener.onFail((DCErrorCode) message.payload);
                break;

            default:
                break;
        }
    }
}
