/*
 * Holds two stateless helpers for popup screens: a tap animation that delays its callback, and pip
 * rounding.
 */
package app.popup

import android.content.Context
import android.view.View
import com.selrivio.dominoes.model.Callback

/**
 * Gives a tapped popup button its press feedback (a short shrink and spring back), then runs the
 * callback once the view is back to its size.
 */
object PopupButtonBinder {
    private const val PRESS_DURATION = 80L

    fun bindClick(view: View, context: Context, callback: Callback) {
        // The callback runs only from the second animation's end action, about 160 ms after the
        // tap. A cancelled animation skips withEndAction, so the callback then never fires.
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(PRESS_DURATION).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION)
                .withEndAction { callback.call() }.start()
        }.start()
    }

    /** All Fives' round bonus: the opponent's pips rounded to the nearest multiple of five (12 gives 10, 13 gives 15). */
    fun roundToNearestFive(pips: Int): Int = (pips + 2) / 5 * 5
}
