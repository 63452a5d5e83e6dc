/*
 * End-to-end Robolectric checks of the push path. A data message goes through SDKMessagingService,
 * FcmHelper and NotificationUtils, and the posted notification's content intent shows which
 * activity a tap opens and with which extras. The last test drives the in-app chain instead: an
 * armed alarm fires, AlarmReceiver posts a notification, and the next alarm is armed.
 */
package com.selrivio.dominoes

import android.app.AlarmManager
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.selrivio.dominoes.view.activity.DashboardActivity
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.firebase.fcm.SDKMessagingService
import com.selrivio.sdk.notification.AlarmReceiver
import com.selrivio.sdk.notification.NotificationUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushDeeplinkTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Delivers a push with [path] as Cloud Messaging would and returns the intent its tap opens. */
    private fun tapPush(path: String?) = run {
        val push = Bundle().apply {
            putString("notificationId", "7")
            putString("title", "Bob invited you")
            putString("body", "Tap to play")
            if (path != null) putString("path", path)
            putString("channelId", "ONLINE_INVITE")
        }
        // The Bundle becomes the message's data map. With no path key, FcmHelper adds an empty
        // path.
        Robolectric.buildService(SDKMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(push))
        // savedIntents.last() is the intent the tap would start. The !! fails the test when
        // nothing was posted.
        shadowOf(posted()!!.contentIntent).savedIntents.last()
    }

    /**
     * Only the notification under NOTIFICATION_REQUEST_CODE is read, so these tests rely on every
     * post using that id.
     */
    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .getNotification(NotificationUtils.NOTIFICATION_REQUEST_CODE)

    @Test
    fun aPushOpensTheDashboardOrTheInboxAsItsPathSays() {
        val invite = tapPush("onlineinvite")
        assertEquals(DashboardActivity::class.java.name, invite.component!!.className)
        // The onlineinvite path adds a deeplink extra of 1. The fallback of 0 makes a missing
        // extra fail.
        assertEquals(1, invite.getIntExtra("deeplink", 0))
        assertEquals(DashboardActivity::class.java.name, tapPush("dashboard").component!!.className)
    }

    @Test
    fun aPushWithoutPathOpensTheDashboard() {
        assertEquals(DashboardActivity::class.java.name, tapPush(null).component!!.className)
    }

    @Test
    fun theAlarmPostsTheAppsFirstNotificationAndArmsTheSecond() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        SelriVioSDK.getInstance().rescheduleAlarms()
        // fireAlarm delivers the broadcast at once instead of waiting out the delay. Idling the
        // main looper then lets the receiver post.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(posted()!!.contentIntent).savedIntents.last()
        assertEquals(DashboardActivity::class.java.name, opened.component!!.className)
        assertEquals(1, opened.getIntExtra("notification_id", 0))
        // After posting id 1, the receiver arms the id that follows it in the order, here 2, so
        // the chain moves one step per alarm.
        assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent.getIntExtra(AlarmReceiver.EXTRA_NOTIFICATION_ID, -1))
    }
}
