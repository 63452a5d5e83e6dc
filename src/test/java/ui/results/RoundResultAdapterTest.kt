/*
 * Binds the second row of a two-round adapter and checks its label and both players' points as
 * shown.
 */
package ui.results

import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.selrivio.dominoes.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoundResultAdapterTest {
    @Test
    fun rowsShowEachRoundsPointsForBothPlayers() {
        val context = RuntimeEnvironment.getApplication()
        // The first list holds player one's points per round and the second holds player two's, so
        // row 2 shows 0 and 25.
        val adapter = RoundResultAdapter(listOf(12, 0), listOf(0, 25), context)
        assertEquals(2, adapter.itemCount)
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 1)
        val row = holder.itemView
        // Position 1 is labelled Round 2, and a zero still gets its plus sign.
        assertEquals("Round 2 :", row.findViewById<TextView>(R.id.tvRoundNum).text.toString())
        assertEquals("+0", row.findViewById<TextView>(R.id.tvPlayerOneScore).text.toString())
        assertEquals("+25", row.findViewById<TextView>(R.id.tvPlayerTwoScore).text.toString())
    }
}
