/*
 * Exercises the launcher activity under Robolectric. The splash fills its progress bar over
 * roughly a second of fake time, then opens the dashboard and finishes. Each deep link resolves to
 * the launcher and is forwarded to the dashboard with the matching extras and flags. nextStarted
 * polls for the next started activity because the launch may wait on work off the main looper, and
 * the deep link helper also checks that no second start follows.
 */
package com.selrivio.dominoes.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ProgressBar
import com.selrivio.dominoes.R
import iam.IamHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls up to 100 times, each time advancing the main looper 50 ms and sleeping 10 ms of real
     * time so background work can post back; that is about 5 s of fake time before it returns
     * null.
     */
    private fun nextStarted(): Intent? {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    @Test
    fun splashFillsItsProgressThenOpensTheDashboard() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        // At 500 ms the bar must be part way, between 30 and 70, with no screen started yet, so
        // the splash is timed rather than immediate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val progress = splash.findViewById<ProgressBar>(R.id.player_progress_bar).progress
        assertTrue("progress $progress", progress in 30..70)
        assertNull(shadowOf(app).nextStartedActivity)

        // Another 600 ms, 1.1 s in all, fills the bar to 100, and by then the dashboard has been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(100, splash.findViewById<ProgressBar>(R.id.player_progress_bar).progress)
        assertEquals(DashboardActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun eachDeeplinkOpensTheDashboardStackItNames() {
        fun open(link: String): Intent {
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
            // Resolving the view intent through the package manager checks that the manifest
            // routes the link to LauncherActivity, not just that the test can build it.
            val target = app.packageManager.resolveActivity(view, 0)!!.activityInfo.name
            assertEquals(LauncherActivity::class.java.name, target)
            // As on a device, a screen that finishes in onCreate is not started or resumed.
            val ready = IamHelper.isDefaultProductsInserted(app)
            // Only create runs here; the later lifecycle steps are applied only if the launcher
            // has not already finished.
            val launcher = Robolectric.buildActivity(LauncherActivity::class.java, view).create()
            // Before the default products are in, the splash waits for them with the stack.
            assertEquals(ready, launcher.get().isFinishing)
            if (!launcher.get().isFinishing) launcher.start().postCreate(null).resume().visible()
            val started = nextStarted()!!
            assertEquals(DashboardActivity::class.java.name, started.component!!.className)
            assertTrue(launcher.get().isFinishing)
            // A second poll that finds nothing proves each link is forwarded exactly once.
            assertNull(nextStarted())
            return started
        }
        val inbox = open("https://play11.studio.example/onlineinvite")
        // The invite link carries deeplink value 1, the dashboard link no extra but clear-top, and
        // the join link value 2 with its rid query parameter passed through as an extra.
        assertEquals(1, inbox.getIntExtra("deeplink", 0))

        val dashboard = open("https://play11.studio.example/dashboard")
        assertFalse(dashboard.hasExtra("deeplink"))
        assertTrue(dashboard.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        val join = open("https://play11.studio.example/join?rid=room42")
        assertEquals(2, join.getIntExtra("deeplink", 0))
        assertEquals("room42", join.getStringExtra("rid"))
    }
}
