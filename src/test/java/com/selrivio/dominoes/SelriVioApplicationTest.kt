package com.selrivio.dominoes

import app.storage.PrefDao2
import com.selrivio.sdk.SelriVioSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SelriVioApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as SelriVioApplication

    private fun relaunchAfter(daysAgo: Int) {
        val last = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }
        PrefDao2.putLong(app, "PREF_USER_LAST_PLAY_DATE", last.timeInMillis)
        app.onCreate()
    }

    private fun playDays() = PrefDao2.getInt2(app, "PREF_USER_PLAY_DAYS_COUNT", -1)

    @Test
    fun startSetsUpTheSdksAndKeepsThePlayDayStreakAcrossLaunches() {
        assertNotNull(SelriVioSDK.getInstance())
        assertEquals(1, playDays())
        relaunchAfter(1)
        assertEquals(2, playDays())
        relaunchAfter(0)
        assertEquals(2, playDays())
        relaunchAfter(1)
        assertEquals(3, playDays())
        relaunchAfter(3)
        assertEquals(1, playDays())
    }
}
