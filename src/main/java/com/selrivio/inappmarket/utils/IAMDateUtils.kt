package com.selrivio.inappmarket.utils

import java.util.Calendar
import java.util.concurrent.TimeUnit

object IAMDateUtils {

    /**
     * Today at the calendar's minimum time of day, in the default time zone.
     */
    fun currentDate(): Calendar {
        val calendar = Calendar.getInstance()
        setMinimumValues(calendar)

        return calendar
    }

    /**
     * Rounds to whole days, so two midnights across a daylight-saving change (23 or 25 hours
     * apart) give 1. It is negative when date2 is before date1.
     */
    fun daysBetween(date1: Long, date2: Long): Long =
        Math.round((date2 - date1).toDouble() / TimeUnit.DAYS.toMillis(1))

    fun setMinimumValues(calendar: Calendar?) {
        // A null calendar is left alone.
        if (calendar == null) {
            return
        }

        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY))
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE))
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND))
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND))
        applyChanges(calendar)
    }

    private fun applyChanges(calendar: Calendar){
        // Reading the time makes the calendar recompute its fields after the changes above.
        calendar.timeInMillis
    }
}
