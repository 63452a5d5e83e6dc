/*
 * Drives the game mode selection screen under Robolectric. Taps on its options must store the
 * variant, winning score and difficulty, so that a freshly built screen highlights them. The rules
 * popup must open and empty, and Start must launch the single-player screen and finish. A second
 * test drops the cached remote config and seeds broken defaults, showing the screen falls back to
 * its built-in scores and a single default variant. Selections are read back through static
 * accessors on GameVariant and DifficultyLevel, so the first test relies on that stored state
 * outliving one activity instance.
 */
package com.selrivio.dominoes.view.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.dominoes.R
import com.selrivio.dominoes.common.remoteconfig.RemoteConfigHelper
import com.selrivio.dominoes.model.DifficultyLevel
import com.selrivio.dominoes.model.GameVariant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameModeSelectionActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the activity through its full lifecycle with a request_code extra; the default 101
     * leads to single play, while the second test passes 102 to reach the online variant list.
     */
    private fun open(requestCode: Int = 101) = Robolectric.buildActivity(
        GameModeSelectionActivity::class.java,
        Intent(app, GameModeSelectionActivity::class.java).putExtra("request_code", requestCode)
    ).setup().get()

    /**
     * After each click the main looper advances 500 ms of fake time, so work the click posts with
     * a delay up to that long has run before the next assertion.
     */
    private fun tap(screen: GameModeSelectionActivity, id: Int) {
        screen.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun choicesAreKeptTheRulesShowAndStartOpensTheSinglePlayerScreen() {
        val first = open()
        tap(first, R.id.tvAllFivesDominoes)
        tap(first, R.id.tvScore3)
        tap(first, R.id.tvDifficultyHard)
        assertEquals(GameVariant.ALL_FIVES_DOMINOES, GameVariant.selectedGameVariant())
        // The third score slot stands for 150, the same value the fallback list in the second test
        // shows in that slot.
        assertEquals(150, DifficultyLevel.winningScore())
        assertEquals(DifficultyLevel.HARD, DifficultyLevel.selectedDifficultyLevel())

        // A new instance reads the stored choices back, so its highlighting proves the selections
        // outlived the first screen.
        val screen = open()
        val selected = app.getColor(R.color.dark_orange)
        assertEquals(GameVariant.ALL_FIVES_DOMINOES.displayNameOneLine(), screen.findViewById<TextView>(R.id.tvModeSelected).text.toString())
        for (id in intArrayOf(R.id.tvAllFivesDominoes, R.id.tvScore3, R.id.tvDifficultyHard)) {
            assertEquals(selected, screen.findViewById<TextView>(id).currentTextColor)
        }
        // An unchosen variant keeps white text, so the orange check above does not hold for every
        // option.
        assertEquals(app.getColor(R.color.white), screen.findViewById<TextView>(R.id.tvDrawDominoes).currentTextColor)

        tap(screen, R.id.ivRules)
        val popup = screen.findViewById<FrameLayout>(R.id.popupView)
        assertEquals(View.VISIBLE, popup.visibility)
        assertEquals(GameVariant.ALL_FIVES_DOMINOES.rules(), popup.findViewById<TextView>(R.id.tvRulesPopup).text.toString())
        tap(screen, R.id.ivClosePopup)
        // Closing the popup removes its children instead of only hiding the frame, which is why
        // the child count is what gets checked.
        assertEquals(0, popup.childCount)

        tap(screen, R.id.btnStartGame)
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.selrivio.dominoes.view.activity.SinglePlayerGamePlayActivity", started.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun malformedRemoteScoresAndOnlineVariantsFallBackToTheDefaults() {
        // Clearing the private static remoteConfig field by reflection stops the helper from
        // returning a config cached by an earlier test, so the defaults set next are the ones
        // read.
        RemoteConfigHelper::class.java.getDeclaredField("remoteConfig").apply { isAccessible = true }.set(null, null)
        // winning_scores is a cut-off JSON list and online_variants the literal text null, so
        // neither parses into usable values.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("winning_scores" to "[50,", "online_variants" to "null"))
        val screen = open(requestCode = 102)
        assertEquals(listOf("50", "100", "150"), listOf(R.id.tvScore1, R.id.tvScore2, R.id.tvScore3).map { screen.findViewById<TextView>(it).text.toString() })
        // Online play then offers the client's default variant alone.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvDrawDominoes).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvBlockDominoes).visibility)
        assertEquals(GameVariant.DRAW_DOMINOES, GameVariant.selectedGameVariant())
    }
}
