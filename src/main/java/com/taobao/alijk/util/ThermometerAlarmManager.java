/*
 * A singleton that checks child thermometer readings against a threshold, which is kept in
 * SharedPreferences together with the alarm on/off switch. setCurTemperature drives it: when the
 * alarm is on and a reading goes above the threshold, alarm() shows a dialog if the app's process
 * is in the foreground, or otherwise a notification that opens the thermometer board. In both
 * cases it loops the default alarm ringtone until stopAlarmSound runs. A flag stops repeat alarms
 * until the reading falls 0.3 below the threshold or the flag is cleared. A background alarm reads
 * the bundle from setChildThermometerFragmentBundle, so that bundle must be set first.
 */
package com.taobao.alijk.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ThermometerAlarmManager {
    private static final String THERMOMETER_ALARM_STORAGE = "THERMOMETER_ALARM_STORAGE";
    private static final String KEY_SWITCH_THERMOMETER_ALARM = "switch_thermometer_alarm";
    private static final String KEY_ALARM_TEMPERATURE = "alarm_temperature";
    private static final String TAG = "ThermometerAlarmManager";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ThermometerAlarmManager sInstance;
    private Context mContext;
    private Bundle mChildThermometerFragmentBundle;
    private boolean mSwitchThermometerAlarm;
    private float mAlarmTemperatureValue;
    private float mCurTemperature;
    /**
     * True once an alarm has fired for the current rise; cleared by the 0.3 drop, by
     * setAlarmTemperature or by resetAlarmTemperatureFlag.
     */
    private boolean mAlarmTemperatureFlag;
    private SharedPreferences mSharePreference;
    private MediaPlayer mPlayer;

    private ThermometerAlarmManager() {
        mContext = GlobalConfig.getApplication().getApplicationContext();
        mSharePreference = mContext.getSharedPreferences(THERMOMETER_ALARM_STORAGE, Context.MODE_PRIVATE);
        mSwitchThermometerAlarm = mSharePreference.getBoolean(KEY_SWITCH_THERMOMETER_ALARM, false);
        // When nothing is stored, the alarm is off and the threshold is 38.0.
        mAlarmTemperatureValue = mSharePreference.getFloat(KEY_ALARM_TEMPERATURE, 38.0f);
    }

    public static ThermometerAlarmManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThermometerAlarmManager();
        }
        return sInstance;
    }

    /**
     * This context is used for the dialog, the notification, the ringtone and the foreground
     * check; releaseContext puts back the application context.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public void releaseContext() {
        mContext = GlobalConfig.getApplication().getApplicationContext();
    }

    public void setChildThermometerFragmentBundle(Bundle bundle) {
        mChildThermometerFragmentBundle = bundle;
    }

    public boolean getSwitchThermometerAlarm() {
        return mSwitchThermometerAlarm;
    }

    public void setAlarmTemperature(float value) {
        mAlarmTemperatureValue = value;
        mSharePreference.edit().putFloat(KEY_ALARM_TEMPERATURE, value).commit();

        // Clearing the flag lets the new threshold alarm as soon as a reading is above it, even
        // during the current rise.
        mAlarmTemperatureFlag = false;
    }

    public float getAlarmTemperatureValue() {
        return mAlarmTemperatureValue;
    }

    /**
     * The reading is stored even when the alarm is off. With a threshold of 38.0: 38.2 alarms and
     * sets the flag; 38.5 does nothing; 37.8 is not below 37.7, so the flag stays; 37.6 clears it;
     * the next 38.1 alarms again. A reading equal to the threshold never alarms.
     */
    public void setCurTemperature(float value) {
        mCurTemperature = value;

        if (!mSwitchThermometerAlarm) {
            return;
        }

        if (mCurTemperature > mAlarmTemperatureValue && !mAlarmTemperatureFlag) {
            alarm();

            mAlarmTemperatureFlag = true;
        } else if (mCurTemperature < mAlarmTemperatureValue - 0.3) {
            mAlarmTemperatureFlag = false;
        }
    }

    /**
     * Turning the switch on does not clear the flag, so a rise that is already flagged stays
     * silent.
     */
    public void openThermometerAlarm() {
        mSwitchThermometerAlarm = true;
        mSharePreference.edit().putBoolean(KEY_SWITCH_THERMOMETER_ALARM, true).commit();
    }

    public void closeThermometerAlarm() {
        mSwitchThermometerAlarm = false;
        mSharePreference.edit().putBoolean(KEY_SWITCH_THERMOMETER_ALARM, false).commit();
    }

    /**
     * The ringtone starts in both branches. Only the dialog's button stops it, so in the
     * notification case it keeps looping until stopAlarmSound is called elsewhere.
     */
    private void alarm() {
        if (isAppOnForeground()) {
            MessageUtils.showDialog(mContext,
                "",
                String.format(mContext.getResources().getString(R.string.selvodor_ic_thermometer_alarm_dialog),
                              mAlarmTemperatureValue), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();

                        stopAlarmSound();
                    }
                }, false);
        } else {
            showNotifacation();
        }

        playAlarmSound();
    }

    private void showNotifacation() {
        Intent i = new Intent();
        i.setClassName(mContext, "com.taobao.alijk.activity.ThemometerBoardActivity");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Carries the bundle last passed to setChildThermometerFragmentBundle; the panel reads
        // the member under the key its other openers use.
        i.putExtras(mChildThermometerFragmentBundle);
        i.putExtra("bundle_memberUserId", mChildThermometerFragmentBundle.getString("memberUserId"));

        // A request code taken from a time-stamped string is usually different on each alarm, so
        // each alarm posts its own notification and PendingIntent instead of replacing the last
        // one.
        String pushid = "selvodor" + System.currentTimeMillis();
        int requestId = pushid.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestId, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder mBuilder = DeviceNotificationManager.newBuilder(mContext);
        mBuilder.setContentTitle("体温报警")
                .setContentText(String.format(mContext.getResources().getString(R.string.selvodor_ic_thermometer_alarm_dialog), mAlarmTemperatureValue))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.drawable.ic_launcher);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(requestId, mBuilder.build());
    }

    private void playAlarmSound() {
        // 取得默认的铃声Uri
        try {
            // The player is built once and reused; stopAlarmSound releases it and sets it to null,
            // so the next alarm builds a fresh one.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                mPlayer.setDataSource(mContext, alert);
                mPlayer.setLooping(true);
                mPlayer.prepare();
            }


            // A stopped MediaPlayer must be prepared again before start, so a second alarm during
            // playback restarts the ringtone from the beginning.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.prepare();
            }

            mPlayer.start();
        } catch (IOException e) {
            TaoLog.Loge(TAG, "getRingTone failed");
        }
    }

    public void stopAlarmSound() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Only the process whose name equals the package name is checked for foreground importance;
     * when the list is null the result is false and the notification path is used.
     */
    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        boolean isActivityFound = false;

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mContext.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return isActivityFound;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isActivityFound = true;
                break;
            }
        }

        return isActivityFound;
    }

    /**
     * Re-arms the alarm without changing the threshold or the switch.
     */
    public void resetAlarmTemperatureFlag() {
        mAlarmTemperatureFlag = false;
    }
}
