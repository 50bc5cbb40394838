package com.taobao.alijk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.smart.care.sdk.R;

/**
 * Connect and disconnect notifications share one id. Each replaces the other, and cancel() removes
 * whichever is showing.
 */
public class DeviceNotificationManager {

	public enum State {
		none,
		connected,
		disconnect
	}
	
	/**
	 * Also used as the PendingIntent request code. With FLAG_UPDATE_CURRENT, both methods share
	 * one PendingIntent, which is updated in place.
	 */
	private static final int DEVICE_NOTIFY_ID = 0x07A;
	
	public void showConnectNotification(String title,String content){
		Context context = GlobalConfig.getApplication().getApplicationContext();
		Intent i = new Intent();
		// The target activity is named by string, so a rename is not caught at compile time.
		i.setClassName(context, "com.taobao.alijk.activity.ThemometerBoardActivity");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, DEVICE_NOTIFY_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Notification noti = builder.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher).build();
		// The connected notification is ongoing and cannot be cleared by the user. It stays until
		// it is replaced or cancel() runs.
		noti.flags |= Notification.FLAG_NO_CLEAR;
		noti.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(DEVICE_NOTIFY_ID, noti);
	}
	
	
	
	public void  showDisconnectNotification(String title,String content){
		Context context = GlobalConfig.getApplication().getApplicationContext();
		Intent i = new Intent();
		i.setClassName(context, "com.taobao.alijk.activity.ThemometerBoardActivity");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, DEVICE_NOTIFY_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Notification noti = builder.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.ic_launcher).build();
		// The disconnect notification plays the default sound and is removed when tapped.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(DEVICE_NOTIFY_ID, noti);
	}
	
	public void cancel(){
		Context context = GlobalConfig.getApplication().getApplicationContext();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(DEVICE_NOTIFY_ID);
	}
}
