package app.audio

import java.util.Calendar
import java.util.concurrent.TimeUnit

internal object DateHelper {

    // Reading timeInMillis makes the calendar recompute its time from the fields set on it.

    fun touch(calendar: Calendar) {
        calendar.timeInMillis
    }

    fun daysBetween(startDate: Calendar, endDate: Calendar): Long {
        // Copies are taken so clearing the time of day leaves the caller's calendars unchanged.
        var fromCal = calendarFromMillis(startDate.timeInMillis)
        var toCal = calendarFromMillis(endDate.timeInMillis)
        // set the "time of the day" to midnight for both calendars
        clearTimeOfDay(fromCal)
        clearTimeOfDay(toCal)

        // return the difference in milliseconds, converted to days
        val diff = toCal.timeInMillis - fromCal.timeInMillis
        // Negative when endDate is before startDate. Rounded to whole days, so a span across a
        // daylight-saving change (23 or 25 hours a day) still counts its calendar days.
        return Math.round(diff.toDouble() / TimeUnit.DAYS.toMillis(1))
    }


    fun calendarFromMillis(milliseconds: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliseconds
        return calendar
    }

    fun clearTimeOfDay(cal: Calendar) {
        // Each field's minimum is 0, which moves the calendar to the start of its own day in the
        // default zone.
        cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY))
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE))
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND))
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND))
        touch(cal)
    }
}
