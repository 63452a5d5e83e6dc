/*
 * Runs whole single-player domino games under Robolectric. Each test picks a variant, a difficulty
 * and a winning score, builds the activity, then moves the main looper on in 50 ms slices while
 * the human side acts through the screen and the computer answers by itself. The onStep callbacks
 * keep local variables between slices and compare the model before and after each one: hand sizes,
 * boneyard size, laid tiles and totals. At the end, tests tap the round, result and leave popups
 * and check the model, the preferences, the stats and the next started activity. A static field of
 * the remote-config helper is cleared after every test.
 */
package com.selrivio.dominoes.view.activity

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dominoes.board.AllFivesGame
import app.dominoes.board.BaseDominoBoard
import app.dominoes.board.DominoBoardLayout
import app.remoteconfig.RemoteConfigHelper
import app.stats.GameStats
import app.storage.PrefDao
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.DifficultyLevel
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.PlayerId
import com.selrivio.dominoes.model.RoundResult
import com.selrivio.dominoes.model.SettingStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.math.hypot

/**
 * Plays the single-player screen as a user would: the human's moves go through the screen's touch
 * layers, the computer plays on its own, and the popups are read and tapped.
 */
@RunWith(RobolectricTestRunner::class)
class SinglePlayerGamePlayActivityTest {
    /**
     * The Robolectric application, used for preferences, string resources and the queue of started
     * activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The remote-config helper keeps the instance it first met; let the next test's app bind its own. */
    @After
    fun unbindRemoteConfig() {
        // Passing null as the target works because the field is static; if the field is renamed,
        // the lookup throws NoSuchFieldException and every test fails in teardown.
        RemoteConfigHelper::class.java.getDeclaredField("firebaseRemoteConfig").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The selections are made before the activity is built, so they are in place when setup() runs
     * create, start and resume.
     */
    private fun start(variant: GameVariant, level: DifficultyLevel, target: Int = 100): SinglePlayerGamePlayActivity {
        GameVariant.setSelectedGameVariant(variant)
        DifficultyLevel.setSelectedDifficultyLevel(level)
        DifficultyLevel.saveWinningScore(app, target)
        val screen = Robolectric.buildActivity(SinglePlayerGamePlayActivity::class.java).setup().get()
        // Runs the work that setup posted to the main looper before the test reads the game.
        idle(300)
        return screen
    }

    private fun idle(ms: Long) {
        // Under Robolectric the main looper runs posted tasks only when the test moves its clock
        // forward, so every wait in these tests goes through here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * True only when the popup container is visible and holds a view with this id; findViewById
     * searches the descendants, so this tells which popup layout is showing.
     */
    private fun SinglePlayerGamePlayActivity.popupShows(id: Int) =
        popup().visibility == View.VISIBLE && popup().findViewById<View>(id) != null

    /** Lets the game run, the human playing its turns, until [until] holds. */
    private fun play(screen: SinglePlayerGamePlayActivity, onStep: (String?) -> Unit = {}, until: () -> Boolean) {
        // Caps a run at 6000 slices of 50 ms, which is 300 s of looper time. The condition is
        // tested first, so a goal that already holds costs no step. onStep gets the human's
        // action, or null when it was not the human's turn.
        repeat(6000) {
            if (until()) return
            onStep(if (humanReady(screen)) humanAct(screen) else null)
            idle(50)
            // The computer scores its moves on a pool thread.
            Thread.sleep(1)
        }
        // Reached only when all 6000 slices pass without the condition holding.
        fail("the game did not get there")
    }

    /**
     * A round is over once either the round-result popup or the final-result popup is showing.
     */
    private fun roundOver(screen: SinglePlayerGamePlayActivity) =
        screen.popupShows(R.id.clDominoRoundResultRoot) || screen.popupShows(R.id.clResultPopupRoot)

    @Test
    fun aNewGameDealsSevenEachTheHighestDoubleOpensAndLegalTilesArePlayedByTapOrDrag() {
        val screen = start(GameVariant.DRAW_DOMINOES, DifficultyLevel.MEDIUM)
        val game = screen.game
        // The ids are copied, so these lists keep the dealt hands while the game moves tiles out
        // of them.
        val one = ArrayList(game.getHand(PlayerId.PLAYER_ONE).dominoIds)
        val two = ArrayList(game.getHand(PlayerId.PLAYER_TWO).dominoIds)
        assertEquals(7, one.size)
        assertEquals(7, two.size)
        // 28 tiles minus 7 for each player leaves 14 in the boneyard.
        assertEquals(14, game.getBoneyard().size)
        // The holder of the highest double lays the first tile.
        val highest = (one + two).filter { game.getDominoCard(it).isDouble }.maxByOrNull { it }!!
        // When the computer holds the highest double, it opens on its own, and the test only waits
        // for the first tile.
        if (highest in two) {
            play(screen) { game.getLayedDominoIds().isNotEmpty() }
            assertTrue(game.getLayedDominoIds()[0] in two)
        } else {
            // The opening tile (nothing laid yet) goes down on a tap.
            play(screen) { humanReady(screen) }
            // The human's turn has come with nothing laid, so the opening tile is the human's.
            assertTrue(game.getLayedDominoIds().isEmpty())
            val first = game.currentHand.dominoIds[0]
            playTile(screen, first)
            assertEquals(listOf(first), game.getLayedDominoIds())
            // 7 dealt minus the one played leaves 6.
            assertEquals(6, game.getHand(PlayerId.PLAYER_ONE).dominoIds.size)
        }
        // Waits for a human turn with at least one legal move and a tile on the board, so the
        // legal tile picked below exists.
        play(screen) { humanReady(screen) && game.getPossibleMoves().isNotEmpty() && game.getLayedDominoIds().isNotEmpty() }
        val hand = game.currentHand.dominoIds
        // The board is copied before any move, so the refusals can be checked against it and the
        // legal drop can be checked as exactly one appended tile.
        val laid = ArrayList(game.getLayedDominoIds())
        // Only tiles matching an open end are offered; the others are shown disabled.
        for (id in hand) {
            val card = game.getDominoCard(id)
            // Compares pips with every laid tile, not just the open ends. Only tiles that share no
            // pip with any laid tile are asserted to have no move.
            val matches = laid.any { l -> game.getDominoCard(l).pips.any { it in card.pips } }
            if (!matches) assertFalse(game.getPossibleMoves().containsKey(id))
        }
        // An illegal placement is refused: a tile with no move is not picked up, and a legal
        // tile dropped away from any open end goes back to the hand.
        hand.firstOrNull { !game.getPossibleMoves().containsKey(it) }?.let { playTile(screen, it) }
        val legal = hand.first { game.getPossibleMoves().containsKey(it) }
        // The tile is dropped away from every open end. It must come back, leaving both the board
        // and the hand as they were.
        playTile(screen, legal, onEnd = false)
        idle(600)
        assertEquals(laid, game.getLayedDominoIds())
        assertTrue(legal in game.currentHand.dominoIds)

        // The tile goes down on the drop itself; checked before the computer's reply can follow it.
        playTile(screen, legal)
        // The laid list is in play order, so an accepted drop appends the tile at the end.
        assertEquals(laid + legal, game.getLayedDominoIds())
        val card = game.getDominoCard(legal)
        // single() requires the new tile to join exactly one laid tile, and it throws on zero or
        // several. The joining pip must be on both tiles.
        val (target, pip) = card.connections.entries.single().toPair()
        assertTrue(pip in card.pips && pip in game.getDominoCard(target).pips)
        assertFalse(legal in game.getHand(PlayerId.PLAYER_ONE).dominoIds)
    }

    @Test
    fun drawPlayersDrawUntilTheyCanPlayAndBlockPlayersPassWithoutDrawing() {
        // The flags persist across deals, because whether anyone has to draw depends on the deal.
        // Each variant gets several fresh games to show it.
        var humanDrew = false
        var computerDrew = false
        var passed = false
        for (attempt in 0 until 6) {
            if (humanDrew && computerDrew) break
            val screen = start(GameVariant.DRAW_DOMINOES, DifficultyLevel.EASY)
            val game = screen.game
            // The boneyard size at the previous step, starting from the 14 left after dealing.
            var boneyard = 14
            // When the boneyard shrinks by more than the human's own draw, the computer drew as
            // well. For example, the human draws 1 and the boneyard drops from 9 to 7.
            play(screen, onStep = { act ->
                if (act == "draw") humanDrew = true
                // With no move while the boneyard has tiles, the boneyard comes up to draw from.
                if (humanReady(screen) && game.getPossibleMoves().isEmpty() && game.getBoneyard().isNotEmpty()) {
                    // Gives the boneyard panel time to appear before its visibility is read.
                    idle(1500)
                    assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.clBoneyard).visibility)
                }
                val left = game.getBoneyard().size
                if (boneyard - left > (if (act == "draw") 1 else 0)) computerDrew = true
                // Every tile that leaves the boneyard goes to a hand, and nobody passes while one is left.
                assertEquals(28, game.getHand(PlayerId.PLAYER_ONE).dominoIds.size + game.getHand(PlayerId.PLAYER_TWO).dominoIds.size +
                    game.getLayedDominoIds().size + left)
                if (game.getHand(PlayerId.PLAYER_ONE).hasPassed() || game.getHand(PlayerId.PLAYER_TWO).hasPassed()) {
                    // A pass is allowed only once the boneyard is empty.
                    assertEquals(0, left)
                }
                boneyard = left
            }) { roundOver(screen) }
        }
        assertTrue(humanDrew && computerDrew)

        for (attempt in 0 until 10) {
            if (passed) break
            // Block games get up to ten deals to reach a pass.
            val screen = start(GameVariant.BLOCK_DOMINOES, DifficultyLevel.HARD)
            val game = screen.game
            // In Block nobody draws, so the boneyard stays at its dealt 14 on every step.
            play(screen, onStep = {
                assertEquals(14, game.getBoneyard().size)
                val p = listOf(PlayerId.PLAYER_ONE, PlayerId.PLAYER_TWO).firstOrNull { game.getHand(it).hasPassed() }
                if (p != null && !passed) {
                    passed = true
                    // When a player passes in Block, the boneyard panel stays hidden.
                    assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.clBoneyard).visibility)
                }
            }) { roundOver(screen) }
        }
        assertTrue(passed)
    }

    @Test
    fun allFivesScoresAnOpenEndSumThatIsAMultipleOfFive() {
        var scored = 0
        for (attempt in 0 until 5) {
            if (scored > 0) break
            // A winning score of 500 keeps the game running past early scores, so more placements
            // get checked.
            val screen = start(GameVariant.ALL_FIVES_DOMINOES, DifficultyLevel.HARD, target = 500)
            val game = screen.game as AllFivesGame
            var laid = 0
            var totals = listOf(0, 0)
            play(screen, onStep = {
                if (game.getLayedDominoIds().size == laid + 1 && game.roundResult == RoundResult.IN_PROCESS) {
                    val sum = game.sumScoringPoints(true, -1)
                    val now = listOf(game.getHand(PlayerId.PLAYER_ONE).total, game.getHand(PlayerId.PLAYER_TWO).total)
                    // Only the player who laid the tile can have gained.
                    val gained = now[0] - totals[0] + now[1] - totals[1]
                    // For example, an end sum of 15 must add exactly 15 to one total, while a sum
                    // of 12 adds nothing.
                    assertEquals(if (sum > 0 && sum % 5 == 0) sum else 0, gained)
                    if (gained > 0) scored++
                }
                laid = game.getLayedDominoIds().size
                totals = listOf(game.getHand(PlayerId.PLAYER_ONE).total, game.getHand(PlayerId.PLAYER_TWO).total)
            }) { game.roundResult.isFinished() || game.gameResult != GameResult.IN_PROCESS }
        }
        assertTrue(scored > 0)
    }

    @Test
    fun theComputerPlaysTheBestRatedMoveOnHardAndTheWorstOnEasy() {
        // The private rating method is reached by reflection. It takes a tile id and the end it
        // would be laid on.
        val rate = BaseDominoBoard::class.java.getDeclaredMethod(
            "scoreMove", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
        ).apply { isAccessible = true }
        for (level in listOf(DifficultyLevel.HARD, DifficultyLevel.EASY)) {
            val screen = start(GameVariant.BLOCK_DOMINOES, level)
            val game = screen.game
            val human = game.getHand(PlayerId.PLAYER_ONE).dominoIds.toSet()
            // The ratings of every move the computer had, by the number of tiles laid when it had them.
            val rated = HashMap<Int, Map<Pair<Int, Int>, Int>>()
            // The computer's hand at the previous step; tiles that have since left it are the ones
            // it played.
            var computerHand = game.getHand(PlayerId.PLAYER_TWO).dominoIds.toSet()
            var checked = 0
            play(screen, onStep = {
                val laid = game.getLayedDominoIds()
                for (id in computerHand - game.getHand(PlayerId.PLAYER_TWO).dominoIds.toSet()) {
                    // The index of a played tile is the number of tiles laid before it, which is
                    // the key its ratings were stored under. Tiles with no stored ratings are
                    // skipped.
                    val moves = rated[laid.indexOf(id)] ?: continue
                    // The chosen move's rating must be the minimum on HARD and the maximum on
                    // EASY, so a lower scoreMove value marks the better move.
                    assertEquals(if (level == DifficultyLevel.HARD) moves.values.minOrNull() else moves.values.maxOrNull(),
                        moves[id to game.getDominoCard(id).tier])
                    checked++
                }
                computerHand = game.getHand(PlayerId.PLAYER_TWO).dominoIds.toSet()
                // The computer's turn, right after the human's tile.
                if (game.currentHand.player == PlayerId.PLAYER_TWO && game.roundResult == RoundResult.IN_PROCESS && laid.lastOrNull() in human) {
                    // getOrPut rates each board size once, so later slices of the same computer
                    // turn do not rate it again.
                    rated.getOrPut(laid.size) {
                        game.getPossibleMoves().flatMap { (id, ends) -> ends.map { (id to it) to rate.invoke(game, id, it) as Int } }.toMap()
                    }
                }
            }) { roundOver(screen) }
            // At least one computer move must have been matched against its ratings.
            assertTrue(checked > 0)
        }
    }

    @Test
    fun aRoundEndsWithItsPointsInThePopupAndTheNextRoundStarts() {
        val screen = start(GameVariant.BLOCK_DOMINOES, DifficultyLevel.MEDIUM)
        val game = screen.game
        play(screen) { roundOver(screen) }
        // The pips still held in each hand when the round ended.
        val pips = listOf(PlayerId.PLAYER_ONE, PlayerId.PLAYER_TWO).map {
            game.getHand(it).dominoIds.sumOf { id -> game.getDominoCard(id).pips.sum() }
        }
        val one = game.getHand(PlayerId.PLAYER_ONE)
        val two = game.getHand(PlayerId.PLAYER_TWO)
        // The lower pip count wins the opponent's pips; an even count gives nobody points.
        when (game.winner) {
            // For example, if the human wins while the computer holds 12 pips, the round points
            // are 12 and 0.
            PlayerId.PLAYER_ONE -> assertEquals(listOf(pips[1], 0), listOf(one.roundPoints(), two.roundPoints()))
            PlayerId.PLAYER_TWO -> assertEquals(listOf(0, pips[0]), listOf(one.roundPoints(), two.roundPoints()))
            else -> assertEquals(pips[0], pips[1])
        }
        assertTrue(screen.popupShows(R.id.clDominoRoundResultRoot))
        // In short steps: one long idle can end before the totals finish counting up, which takes
        // the 400 ms start, 70 ms a step for the last ten and 700 / steps left before them (2.7 s for 84).
        repeat(80) { idle(50) }
        // The popup is read only after the count-up has had its 80 × 50 ms, which is 4 s.
        val popup = screen.popup()
        assertEquals("" + one.roundPoints(), popup.findViewById<TextView>(R.id.tvRoundYourPoints).text.toString())
        assertEquals("" + two.roundPoints(), popup.findViewById<TextView>(R.id.tvRoundOpponentPoints).text.toString())
        assertEquals("" + one.total, popup.findViewById<TextView>(R.id.tvTotalYourPoints).text.toString())
        assertEquals("" + two.total, popup.findViewById<TextView>(R.id.tvTotalOpponentPoints).text.toString())
        assertEquals("" + one.total, screen.findViewById<TextView>(R.id.tvPlayerOneScore).text.toString())

        // Continue deals the next round.
        popup.findViewById<View>(R.id.tvContinueRound).performClick()
        idle(300)
        assertEquals(2, game.roundNumber)
        assertEquals(7, one.dominoIds.size)
        // The history holds one entry per finished round; after the first round it equals the
        // total.
        assertEquals(listOf(one.total), one.history)
        // Ends once the new round is running.
        play(screen) { game.roundResult == RoundResult.IN_PROCESS }
    }

    @Test
    fun theGameEndsAtTheWinningScoreWithTheRoundListAndTheResultIsCounted() {
        val level = DifficultyLevel.EASY
        val variant = GameVariant.DRAW_DOMINOES
        // The counters are read before play, so only this game's result is measured.
        val wins = variant.singlePlayerWinCount(level)
        val losses = variant.singlePlayerLoseCount(level)
        val statsWins = GameStats.singlePlayerWins()
        // With a target of 1, the first round in which anyone scores ends the game. Rounds with no
        // points are continued by the onStep tap.
        val screen = start(variant, level, target = 1)
        val game = screen.game
        play(screen, onStep = {
            if (screen.popupShows(R.id.clDominoRoundResultRoot)) {
                screen.popup().findViewById<View>(R.id.tvContinueRound).performClick()
            }
        }) { screen.popupShows(R.id.clResultPopupRoot) }
        idle(1000)
        val won = game.gameResult == GameResult.PLAYER_ONE_WON
        assertTrue(won || game.gameResult == GameResult.PLAYER_TWO_WON)
        val popup = screen.popup()
        assertEquals(app.getString(if (won) R.string.you_won else R.string.you_lost),
            popup.findViewById<TextView>(R.id.tvResultText).text.toString())
        val rounds = popup.findViewById<RecyclerView>(R.id.rvRoundResults)
        // The RecyclerView has to be measured and laid out before it binds view holders; without
        // this, findViewHolderForAdapterPosition returns null.
        rounds.measure(0, 0)
        rounds.layout(0, 0, 1000, 1000)
        val one = game.getHand(PlayerId.PLAYER_ONE).history
        // One history entry per round played.
        assertEquals(game.roundNumber, one.size)
        assertEquals(one.size, rounds.adapter!!.itemCount)
        val last = rounds.findViewHolderForAdapterPosition(one.size - 1)!!.itemView
        assertEquals("+" + one.last(), last.findViewById<TextView>(R.id.tvPlayerOneScore).text.toString())
        assertEquals("+" + game.getHand(PlayerId.PLAYER_TWO).history.last(),
            last.findViewById<TextView>(R.id.tvPlayerTwoScore).text.toString())
        // Exactly one of the win and loss counters moves by one.
        assertEquals(wins + (if (won) 1 else 0), variant.singlePlayerWinCount(level))
        assertEquals(losses + (if (won) 0 else 1), variant.singlePlayerLoseCount(level))
        assertEquals(statsWins + (if (won) 1 else 0), GameStats.singlePlayerWins())

        // Play again starts a new single-player activity and finishes this one.
        popup.findViewById<View>(R.id.tvPlayAgainCTA).performClick()
        idle(500)
        // nextStartedActivity removes the intent it returns from the queue, so the null check for
        // the second game below sees only that game's starts.
        assertEquals(SinglePlayerGamePlayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)

        val other = start(variant, level, target = 1)
        play(other, onStep = {
            if (other.popupShows(R.id.clDominoRoundResultRoot)) {
                other.popup().findViewById<View>(R.id.tvContinueRound).performClick()
            }
        }) { other.popupShows(R.id.clResultPopupRoot) }
        idle(1000)
        // Closing the result popup finishes the screen without starting another activity.
        other.popup().findViewById<View>(R.id.ivResultClose).performClick()
        idle(500)
        assertTrue(other.isFinishing)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theLeavePopupTogglesSoundAndMusicShowsTheRulesAndRestartsOrGoesHome() {
        val screen = start(GameVariant.ALL_FIVES_DOMINOES, DifficultyLevel.EASY)
        // Back opens the leave popup instead of closing the screen.
        screen.onBackPressed()
        idle(300)
        assertTrue(screen.popupShows(R.id.clActionPopupRoot))
        val popup = screen.popup()
        // Each tap flips the stored setting, so one tap turns sound and music off and a second tap
        // turns sound back on.
        popup.findViewById<View>(R.id.ivSound).performClick()
        popup.findViewById<View>(R.id.ivMusic).performClick()
        assertEquals(SettingStatus.OFF.id(), PrefDao.getInt(app, "Sound", SettingStatus.ON.id()))
        assertEquals(SettingStatus.OFF.id(), PrefDao.getInt(app, "Music", SettingStatus.ON.id()))
        popup.findViewById<View>(R.id.ivSound).performClick()
        assertEquals(SettingStatus.ON.id(), PrefDao.getInt(app, "Sound", SettingStatus.ON.id()))

        popup.findViewById<View>(R.id.btnHowToPlay).performClick()
        idle(500)
        // The rules are shown inside the same popup container.
        assertTrue(screen.popupShows(R.id.clRulesPopupRoot))
        assertEquals(GameVariant.ALL_FIVES_DOMINOES.rules(), popup.findViewById<TextView>(R.id.tvRulesPopup).text.toString())
        popup.findViewById<View>(R.id.ivClose).performClick()
        idle(500)
        // Closing the rules empties the popup container.
        assertEquals(0, popup.childCount)

        screen.onBackPressed()
        idle(300)
        screen.popup().findViewById<View>(R.id.btnRestart).performClick()
        idle(500)
        // Restart records the game as left by the human before starting a new activity.
        assertEquals(GameResult.PLAYER_ONE_LEFT, screen.game.gameResult)
        assertEquals(SinglePlayerGamePlayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)

        val other = start(GameVariant.BLOCK_DOMINOES, DifficultyLevel.EASY)
        other.onBackPressed()
        idle(300)
        // Home finishes the screen without starting another activity. The game state read below is
        // not null.
        other.popup().findViewById<View>(R.id.btnHome).performClick()
        idle(500)
        assertTrue(other.isFinishing)
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertNotNull(other.gameState)
    }
}
