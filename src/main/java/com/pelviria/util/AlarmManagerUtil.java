package com.pelviria.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.pelviria.receiver.ServiceHelperReceiver;

/**
 * The alarm that wakes ServiceHelperReceiver, which restarts MainService when it is not running.
 * Both methods use the same PendingIntent, so a new alarm replaces the one set before.
 */
public class AlarmManagerUtil {
    /**
     * 5 minutes, the same period as MainService's CONNECT_TIME.
     */
    private static final long INTERVAL = 5 * 60 * 1000;

    /**
     * Repeating alarm. From API 19 repeating alarms are inexact, so the receiver then sets each
     * next one itself with startServiceHelperManual.
     */
    public static void startServiceHelperAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, getServiceHelperIntent(context));
    }

    /**
     * One-shot alarm INTERVAL from now.
     */
    public static void startServiceHelperManual(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerAt = SystemClock.elapsedRealtime() + INTERVAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, getServiceHelperIntent(context));
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, getServiceHelperIntent(context));
        }
    }

    private static PendingIntent getServiceHelperIntent(Context context) {
        Intent intent = new Intent(context, ServiceHelperReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
