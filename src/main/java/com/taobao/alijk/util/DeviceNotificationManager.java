/*
 * Posts one device-status notification under a fixed id, so the connect and disconnect versions
 * replace each other and cancel removes whichever is showing. Both open the thermometer board
 * activity through a PendingIntent with the same request code. Their builders come from
 * newBuilder, which supplies the notification channel required on API 26 and later. The connected
 * notification is ongoing and cannot be swiped away, while the disconnected one plays the default
 * sound and clears when tapped.
 */
package com.taobao.alijk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.app.NotificationChannel;
import android.content.Intent;
import android.os.Build;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.smart.care.sdk.R;

public class DeviceNotificationManager {

	public enum State {
		none,
		connected,
		disconnect
	}
	
	/**
	 * Used as both the notification id and the PendingIntent request code, so a later notify
	 * replaces the earlier notification.
	 */
	private static final int DEVICE_NOTIFY_ID = 0x07A;
	private static final String CHANNEL_ID = "selvodor_device";

	/** A notification builder on the app's device channel, which it creates if need be. */
	static Notification.Builder newBuilder(Context context) {
		// Channels exist only from API 26, so older versions use the constructor without a
		// channel.
		if (Build.VERSION.SDK_INT < 26) {
			return new Notification.Builder(context);
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Created only when absent, so later calls reuse the existing channel.
		if (manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.panels_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
		return new Notification.Builder(context, CHANNEL_ID);
	}
	
	public void showConnectNotification(String title,String content){
		Context context = GlobalConfig.getApplication().getApplicationContext();
		Intent i = new Intent();
		i.setClassName(context, "com.taobao.alijk.activity.ThemometerBoardActivity");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent for this request code and updates
		// it; FLAG_IMMUTABLE is required when targeting API 31 and later.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, DEVICE_NOTIFY_ID, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = newBuilder(context);
		Notification noti = builder.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher).build();
		// NO_CLEAR and ONGOING_EVENT keep the connected notification from being removed by
		// clear-all or a swipe.
		noti.flags |= Notification.FLAG_NO_CLEAR;
		noti.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(DEVICE_NOTIFY_ID, noti);
	}
	
	
	
	public void  showDisconnectNotification(String title,String content){
		Context context = GlobalConfig.getApplication().getApplicationContext();
		Intent i = new Intent();
		i.setClassName(context, "com.taobao.alijk.activity.ThemometerBoardActivity");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, DEVICE_NOTIFY_ID, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = newBuilder(context);
		Notification noti = builder.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_SOUND).setSmallIcon(R.drawable.ic_launcher).build();
		// Removed automatically when the user taps it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(DEVICE_NOTIFY_ID, noti);
	}
	
	/**
	 * Removes whichever of the two notifications is showing, since both share this id.
	 */
	public void cancel(){
		Context context = GlobalConfig.getApplication().getApplicationContext();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(DEVICE_NOTIFY_ID);
	}
}
