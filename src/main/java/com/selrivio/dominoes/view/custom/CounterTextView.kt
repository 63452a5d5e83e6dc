/*
 * Counts the displayed number up from a start value to an end value one step at a time: countTo
 * picks a per-step delay, and updateCount shows each value and posts the next step on the view
 * until end is reached.
 */
package com.selrivio.dominoes.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CounterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private fun updateCount(current: Int, end: Int, countDelay: Long) {
        // 계산값을 텍스트에 설정
        text = current.toString()
        // If base is already at or past end, only base is shown and no further steps are posted.
        if (current < end) postDelayed({ countTo(current + 1, end) }, countDelay)
    }

    fun countTo(base: Int, end: Int) {
        // 일정기간내 변화시키기 위한 지연시간을 계산그리고 변화를 적용한다
        val delta = end - base
        // Example: base 0 and end 100 give a 7 ms delay, about 700 ms in all; a delta of 5 gives
        // 70 ms per step.
        val delay: Long = if (delta > 10) (700L / delta) else 70L
        updateCount(base, end, delay)
    }
}
