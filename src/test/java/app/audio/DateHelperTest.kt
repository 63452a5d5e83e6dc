/*
 * Checks that DateHelper.daysBetween counts calendar-day boundaries crossed rather than elapsed
 * 24-hour blocks, with a negative result when the second time is earlier. It also checks that both
 * day counts hold across a daylight-saving change.
 */
package app.audio

import com.selrivio.inappmarket.utils.IAMDateUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar
import java.util.TimeZone

class DateHelperTest {
    /**
     * The minute is fixed at 30; seconds and milliseconds are left from the moment of the call.
     */
    private fun at(day: Int, hour: Int) = Calendar.getInstance().apply { set(2026, Calendar.MARCH, day, hour, 30) }

    @Test
    fun daysBetweenCountsCalendarDaysNotHours() {
        // 23:30 to 00:30 the next day is one day; 00:30 to 23:30 the same day is none.
        assertEquals(1, DateHelper.daysBetween(at(10, 23), at(11, 0)))
        assertEquals(0, DateHelper.daysBetween(at(10, 0), at(10, 23)))
        // From the 12th at 08:30 back to the 10th at 20:30 is -36 hours, but two date boundaries
        // are crossed backwards, so the result is -2.
        assertEquals(-2, DateHelper.daysBetween(at(12, 8), at(10, 20)))
    }

    @Test
    fun aDaylightSavingChangeKeepsTheDayCount() {
        // The default zone is global JVM state. It is restored in finally so later tests keep
        // their zone even when an assertion fails.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            // Clocks go forward on 8 March 2026 there, so that day has 23 hours.
            assertEquals(1, DateHelper.daysBetween(at(8, 0), at(9, 12)))
            // The 7th at 12:30 to the 10th at 00:30 is 59 hours here, with one hour lost, which is
            // under three full days, yet it counts as 3.
            assertEquals(3, DateHelper.daysBetween(at(7, 12), at(10, 0)))
            val midnight = IAMDateUtils.currentDate()
            // The clones keep currentDate()'s time of day and change only the date.
            val before = (midnight.clone() as Calendar).apply { set(2026, Calendar.MARCH, 8) }.timeInMillis
            val after = (midnight.clone() as Calendar).apply { set(2026, Calendar.MARCH, 9) }.timeInMillis
            assertEquals(1, IAMDateUtils.daysBetween(before, after))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
