/*
 * Robolectric tests of board tiles. A flip on a view already turned 90° in plane ends with
 * rotationY back at 0 and leaves the in-plane rotation untouched. A tile equals its reverse when
 * hashed.
 */
package app.dominoes.board

import android.graphics.Bitmap
import android.os.Looper
import app.game.domino.Domino
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DominoTileTest {
    @Test
    fun aTileTurnedOnTheBoardFlipsAboutItsOwnAxisAndEndsFaceOn() {
        val view = DominoView(RuntimeEnvironment.getApplication())
        view.rotation = 90f
        view.createAnimator().withFlipBitmap(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888)).setDuration(200).flip()
        // 500 ms of main-looper time outlasts the 200 ms duration, so the flip has finished before
        // the asserts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0f, view.rotationY)
        assertEquals(90f, view.rotation)
    }

    @Test
    fun aTileAndItsReverseAreOneTileInAHashedSet() {
        // The first constructor argument differs as well, so it takes no part in equality or
        // hashing.
        assertEquals(1, hashSetOf(Domino(0, intArrayOf(2, 5)), Domino(1, intArrayOf(5, 2))).size)
    }
}
