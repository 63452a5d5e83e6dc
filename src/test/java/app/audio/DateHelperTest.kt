package app.audio

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class DateHelperTest {
    private fun at(day: Int, hour: Int) = Calendar.getInstance().apply { set(2026, Calendar.MARCH, day, hour, 30) }

    @Test
    fun daysBetweenCountsCalendarDaysNotHours() {
        // 23:30 to 00:30 the next day is one day; 00:30 to 23:30 the same day is none.
        assertEquals(1, DateHelper.daysBetween(at(10, 23), at(11, 0)))
        assertEquals(0, DateHelper.daysBetween(at(10, 0), at(10, 23)))
        assertEquals(-2, DateHelper.daysBetween(at(12, 8), at(10, 20)))
    }
}
