/*
 * Tests the two ways the SDK posts notifications. Alarms are built from the "in_app_notifications"
 * Remote Config JSON list, and FCM pushes are handled by SDKMessagingService. Both post under
 * NOTIFICATION_REQUEST_CODE. Each test reads back the title, the text, the channel and the extras
 * placed on the content intent. The alarm test also follows the chain from one scheduled entry to
 * the next, through the shadowed AlarmManager.
 */
package com.selrivio.sdk.notification

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.selrivio.sdk.firebase.fcm.SDKMessagingService
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.sdk.SdkTestHost
import com.selrivio.sdk.SelriVioSDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppNotificationTest {
    private val app = RuntimeEnvironment.getApplication()

    init {
        SdkTestHost.start()
    }

    @Test
    fun alarmFiresPostsItsNotificationAndArmsTheNextOne() {
        // Two entries in list order. The first carries extras, and the second leaves out summary,
        // priority and extras.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("in_app_notifications" to """[
            {"notificationId":1,"title":"Your table is ready","body":"Come back for a quick game","summary":"Dominoes",
             "path":"dashboard","channelId":"DEFAULT","priority":1,"extras":{"from":"alarm"}},
            {"notificationId":2,"title":"Play online","body":"Players are waiting","path":"inbox","channelId":"DEFAULT"}]"""))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val before = System.currentTimeMillis()

        // Only the first entry is scheduled now. It is due at least 24 × 60 × 60 × 1000 =
        // 86,400,000 ms after "before".
        SelriVioSDK.getInstance().rescheduleAlarms()
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(1, shadowOf(alarm.operation).savedIntent.getIntExtra(AlarmReceiver.EXTRA_NOTIFICATION_ID, -1))
        assertEquals(true, alarm.triggerAtMs >= before + 24 * 60 * 60 * 1000L)

        alarms.fireAlarm(alarm)
        // Lets the receiver post the notification and arm the next alarm.
        shadowOf(Looper.getMainLooper()).idle()

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(NotificationUtils.NOTIFICATION_REQUEST_CODE)!!
        assertEquals("Your table is ready", shadowOf(posted).contentTitle)
        assertEquals("Come back for a quick game", shadowOf(posted).contentText)
        val opened = shadowOf(posted.contentIntent).savedIntents.last()
        assertEquals("dashboard", opened.getStringExtra("path"))
        // The path and each key in extras are put on the content intent as string extras.
        assertEquals("alarm", opened.getStringExtra("from"))
        // Firing entry 1 arms entry 2, so the alarms follow the list order.
        assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent.getIntExtra(AlarmReceiver.EXTRA_NOTIFICATION_ID, -1))

        SelriVioSDK.getInstance().clearNotifications()
        // clearNotifications cancels everything posted.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
    }

    @Test
    fun pushIsPostedAndOpensTheStackTheHostNamesForItsPath() {
        val push = Bundle().apply {
            putString("notificationId", "7")
            putString("title", "Bob invited you")
            putString("body", "Tap to play")
            putString("path", "onlineinvite")
            putString("channelId", "ONLINE_INVITE")
            putString("opponent_uid", "bob-uid")
        }
        // The push data is all strings. Keys outside the known fields, such as opponent_uid, are
        // passed on to the content intent.
        Robolectric.buildService(SDKMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(push))

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(NotificationUtils.NOTIFICATION_REQUEST_CODE)!!
        assertEquals("Bob invited you", shadowOf(posted).contentTitle)
        // The channelId "ONLINE_INVITE" in the message is turned into the SDK's own online-invite
        // channel id.
        assertEquals("selrivio_dominoes_online_invite", posted.channelId)
        val opened = shadowOf(posted.contentIntent).savedIntents.last()
        assertEquals("onlineinvite", opened.getStringExtra("path"))
        assertEquals("bob-uid", opened.getStringExtra("opponent_uid"))
    }
}
