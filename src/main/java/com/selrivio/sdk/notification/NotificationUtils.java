/*
 * Turns a PushNotification into a posted system notification. Extras are copied into a Bundle, and
 * the client callback turns the notification and bundle into a TaskStackBuilder whose
 * PendingIntent opens on tap. On Android O and later the channel and its group are registered, and
 * then an inbox-style notification is built and posted. Any exception along the way is logged and
 * swallowed, so a failure simply posts nothing.
 */
package com.selrivio.sdk.notification;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

public class NotificationUtils {
    /**
     * Serves as both the PendingIntent request code and the notification id, so each posted
     * notification replaces the one before it and FLAG_UPDATE_CURRENT overwrites the earlier
     * intent's extras.
     */
    public static int NOTIFICATION_REQUEST_CODE = 999;

    public static void createInboxNotification(Context context, PushNotification notification) {
        try {
            Client client = SelriVioSDK.getInstance().getClient();
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Only String, Integer, Long, Double and Float values are copied; values of any other
            // type, and null values, are left out of the bundle without notice.
            Bundle bundle = new Bundle();
            if(notification.getExtras() != null){
                for (String key : notification.getExtras().keySet()) {
                    Object value =  notification.getExtras().get(key);
                    if(value instanceof String){
                        bundle.putString(key, (String) value);
                    }else if(value instanceof Integer){
                        bundle.putInt(key, (Integer) value);
                    }else if(value instanceof Long){
                        bundle.putLong(key, (Long) value);
                    }else if(value instanceof Double){
                        bundle.putDouble(key, (Double) value);
                    }else if(value instanceof Float){
                        bundle.putFloat(key, (Float) value);
                    }
                }
            }

            TaskStackBuilder taskStackBuilder = SelriVioSDK.getInstance().getClientCallback().parseDeeplink(notification, bundle);
            // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT
            // alone.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(NOTIFICATION_REQUEST_CODE, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // valueOf requires the channel id to match an enum constant name exactly; an unknown
            // or null id throws, the catch below logs it and no notification is shown.
            SDKNotificationChannel notificationChannel = SDKNotificationChannel.valueOf(notification.getChannelId());
            // Channels and groups exist only from Android O; below that the channel id given to
            // the builder is ignored. Re-creating an existing channel with the same id only
            // updates its name and description, so running this for every notification is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannelObj = new NotificationChannel(client.notificationChannelId(notificationChannel),  client.notificationChannelName(notificationChannel), importance);
                notificationChannelObj.setDescription(client.notificationChannelDescription(notificationChannel));
                notificationChannelObj.setGroup(client.notificationGroupId(notificationChannel.notificationGroup()));
                NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(client.notificationGroupId(notificationChannel.notificationGroup()), client.notificationGroupName(notificationChannel.notificationGroup()));
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                notificationManager.createNotificationChannel(notificationChannelObj);
            }

            NotificationCompat.Style inboxStyle = new NotificationCompat.InboxStyle()
                    .setBigContentTitle(notification.getTitle())
                    .addLine(notification.getBody())
                    .setSummaryText(notification.getSummary());
            // Uses the same client channel id as the channel created above; setPriority only
            // matters below Android O, where channel importance does not apply.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, client.notificationChannelId(notificationChannel))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), SelriVioSDK.getInstance().getClientCallback().notificationIconId(notification.getPath())))
                    .setColor(context.getResources().getColor(R.color.light_grey))
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setSubText(notification.getSummary())
                    .setAutoCancel(true)
                    .setPriority(notification.getPriority())
                    .setSound(defaultSoundUri)
                    .setStyle(inboxStyle)
                    .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(SelriVioSDK.getInstance().getClientCallback().notificationSmallIconId(notification.getPath()));
            }
            // The action reuses the content PendingIntent, so the button opens the same
            // destination as tapping the notification; it is added only when the CTA text is
            // non-empty.
            if(!SDKUiUtils.isEmpty(notification.getPrimaryCTA())){
                notificationBuilder.addAction(R.drawable.icn_play_notification, notification.getPrimaryCTA(), pendingIntent);
            }
            notificationManager.notify(NOTIFICATION_REQUEST_CODE, notificationBuilder.build());
        } catch (Exception e) {
            SDKLoggingHelper.logException(NotificationUtils.class.getSimpleName(), e);
        }
    }
}
