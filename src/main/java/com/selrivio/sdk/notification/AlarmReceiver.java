/*
 * Handles an alarm broadcast that carries a notification id, which is -1 when the extra is
 * missing, by looking the id up through SDKRemoteConfigHelper.inAppNotification. When a
 * notification is found, it is posted through NotificationUtils, two analytics events whose names
 * end in the id are sent, and AlarmScheduler is asked for the next one-time alarm using the
 * notification's own id. When no notification is found, nothing is posted and no alarm is set
 * here.
 */
package com.selrivio.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        PushNotification notification = SDKRemoteConfigHelper.inAppNotification(id);
        if (notification != null) {
            NotificationUtils.createInboxNotification(context, notification);
            SDKAnalyticsCommon.sendCustomEvent(context, "InAppNotificationReceived", "InAppNotificationReceived", "InAppNotificationReceived"+ id, "InAppNotificationReceived"+ id);
            SDKAnalyticsCommon.sendEvent(context, "InAppNotificationReceived"+ id, "InAppNotificationReceived"+ id, "InAppNotificationReceived"+ id);
            AlarmScheduler.setOneTimeAlarm(context, notification.getNotificationId());
        }
    }
}
