/*
 * Posts and clears one device-status notification, using the application context from GlobalConfig
 * on every call. The connect and disconnect methods post under the same id, so whichever runs last
 * replaces the other, and cancel() removes whichever is showing. Tapping either notification opens
 * the thermometer board activity.
 */
package com.taobao.selvodor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * @Description: 设备连接状态的notification
 */
public class DeviceNotificationManager {

    public enum State {
        none,
        connected,
        disconnect;
    }

    /**
     * Serves as both the notification id and the PendingIntent request code. All three methods
     * must share it so they replace or cancel the same entry.
     */
    private static final int DEVICE_NOTIFY_ID = 122;

    public void showConnectNotification(String title, String content) {
        Context mContext = GlobalConfig.getApplication().getApplicationContext();
        Intent mIntent = new Intent();
        mIntent.setClassName(mContext, "com.taobao.selvodor.activity.ThemometerBoardActivity");
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent with this request code and
        // refreshes its data instead of creating a second one.
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, DEVICE_NOTIFY_ID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        Notification note = mBuilder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(mPendingIntent)
                .setSmallIcon(R.drawable.ic_launcher).build();
        // No-clear plus ongoing stops the user from swiping the connected notice away. It stays
        // until the disconnect notice replaces it or cancel() runs.
        note.flags |= Notification.FLAG_NO_CLEAR;
        note.flags |= Notification.FLAG_ONGOING_EVENT;

        NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(DEVICE_NOTIFY_ID, note);
    }

    public void showDisconnectNotification(String title, String content) {
        Context mContext = GlobalConfig.getApplication().getApplicationContext();
        Intent mIntent = new Intent();
        mIntent.setClassName(mContext, "com.taobao.selvodor.activity.ThemometerBoardActivity");
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, DEVICE_NOTIFY_ID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        Notification note = mBuilder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(mPendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.drawable.ic_launcher).build();
        // Unlike the connected notice, this one plays the default sound and removes itself once
        // tapped.
        note.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(DEVICE_NOTIFY_ID, note);
    }


    public void cancel(){
        Context mContext = GlobalConfig.getApplication().getApplicationContext();
        NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(DEVICE_NOTIFY_ID);
    }

}
