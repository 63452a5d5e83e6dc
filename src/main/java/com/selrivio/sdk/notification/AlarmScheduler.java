/*
 * Schedules the next in-app notification broadcast. Each call reads the order afresh from
 * SDKRemoteConfigHelper, so a changed order applies from the next alarm on. An empty order arms
 * nothing and leaves any earlier alarm in place.
 */
package com.selrivio.sdk.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;

import java.util.List;

/**
 * Arms the in-app notifications (SDKRemoteConfigHelper.inAppNotification) one after another in
 * their order, each in_app_notification_delay_hours after the last; AlarmReceiver posts them.
 */
public class AlarmScheduler {
    private static final int ALARM_REQUEST_CODE = 998;

    /**
     * Arms the notification that follows notificationId in the order (the first when the id is not
     * in it, as with -1). One alarm is armed at a time, so this replaces the one armed before.
     */
    public static void setOneTimeAlarm(Context context, int notificationId) {
        List<Integer> order = SDKRemoteConfigHelper.inAppNotificationsOrder();
        if (order.isEmpty()) {
            return;
        }
        // With order [1,2,3] and id 3, the index is 2 and (2+1)%3 = 0, so id 1 comes next. An id
        // missing from the order gives index -1, hence 0 and the first id. For a duplicated id,
        // indexOf takes its first position.
        int nextId = order.get((order.indexOf(notificationId) + 1) % order.size());
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra(AlarmReceiver.EXTRA_NOTIFICATION_ID, nextId);
        // The fixed request code together with FLAG_UPDATE_CURRENT reuses one PendingIntent that
        // carries the new extra, which is how the earlier alarm gets replaced. FLAG_IMMUTABLE
        // exists only from API 23.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A delay of 24 hours gives 24 × 3,600,000 = 86,400,000 ms, and the long factor keeps the
        // product in long arithmetic. set() is inexact from API 19, so the alarm may fire somewhat
        // late.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + SDKRemoteConfigHelper.inAppNotificationDelayHours() * 60 * 60 * 1000, pendingIntent);
    }
}
