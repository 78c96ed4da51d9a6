/*
 * When the alarm broadcast arrives, onReceive bumps a counter, posts one notification whose tap
 * opens SplashActivity with the notify_open extra, and calls setAlarm to book the next run.
 * setAlarm and cancelAlarm both build their broadcast through pendingAlarm, so the intent
 * cancelled is the one that was set.
 */
package com.android.alarmservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.AppUtils;

/**
 * The reminder notification: an alarm at AppUtils.computeNextAlarmTime, a day ahead; when it
 * fires, a notification that opens the launcher screen (SplashActivity) with "notify_open", and the
 * next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminder";
    /**
     * A fixed id, so each new reminder replaces the previous notification instead of stacking
     * beside it.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.incrementNotificationCount(context);
        Intent open = new Intent().setClassName(context, context.getPackageName() + ".SplashActivity");
        open.putExtra("notify_open", true);
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP reuses a
        // running SplashActivity and drops activities above it.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on; creating one again with the same id adds no
            // second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_menu_gallery)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(content)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        // An alarm booked with set() fires once, so each firing has to book the next.
        setAlarm(context);
    }

    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, AppUtils.computeNextAlarmTime(1), pendingAlarm(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingAlarm(context));
    }

    /**
     * Same component and request code every time, so a new set replaces the earlier alarm rather
     * than adding a second one.
     */
    private static PendingIntent pendingAlarm(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
