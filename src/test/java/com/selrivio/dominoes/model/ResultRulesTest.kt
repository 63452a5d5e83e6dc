/*
 * Pins the game and round result enums and GameStats.calculatePoints. It covers how a result reads
 * for each seat, who wins when someone leaves or is blocked, lookup by numeric id, and how online
 * points scale.
 */
package com.selrivio.dominoes.model

import app.stats.GameStats
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun gameResultSpeaksToPlayersOneAndThreeAsYou() {
        // Seats 1 and 3 read a player-one win as their own, while seat 2 gets the third-person
        // text.
        assertEquals("You won!", GameResult.PLAYER_ONE_WON.resultText(context, 1))
        assertEquals("You won!", GameResult.PLAYER_ONE_WON.resultText(context, 3))
        assertEquals("Player one won", GameResult.PLAYER_ONE_WON.resultText(context, 2))
        assertEquals("You lost!", GameResult.PLAYER_TWO_WON.resultText(context, 1))
        // An unfinished game gives an empty string.
        assertEquals("", GameResult.IN_PROCESS.resultText(context, 1))
    }

    @Test
    fun leavingGivesTheWinToTheOneWhoStays() {
        assertTrue(GameResult.PLAYER_TWO_LEFT.isFinished() && GameResult.PLAYER_TWO_LEFT.playerOneWon())
        assertTrue(GameResult.PLAYER_ONE_LEFT.isFinished() && GameResult.PLAYER_ONE_LEFT.playerTwoWon())
        assertTrue(GameResult.CONNECTION_LOST.isFinished())
        assertFalse(GameResult.CONNECTION_LOST.playerOneWon() || GameResult.CONNECTION_LOST.playerTwoWon())
        // valueOf(Int) looks up by numeric id and returns null for an unknown id such as 99.
        assertEquals(GameResult.DRAW, GameResult.valueOf(3))
        assertEquals(null, GameResult.valueOf(99))
    }

    @Test
    fun onlyFinishedRoundsLetTheNextOneStart() {
        val finished = RoundResult.values().filter { it.isFinished() }
        // filter keeps enum order, so list equality means every finished round allows the next
        // one, and NONE is the only unfinished state that also allows one.
        assertEquals(finished, RoundResult.values().filter { it.canStartRound() && it != RoundResult.NONE })
        assertFalse(RoundResult.IN_PROCESS.canStartRound())
        assertTrue(RoundResult.PLAYER_TWO_BLOCKED.isBlocked() && RoundResult.PLAYER_TWO_BLOCKED.playerOneWon())
        assertTrue(RoundResult.PLAYER_ONE_BLOCKED.isBlocked() && RoundResult.PLAYER_ONE_BLOCKED.playerTwoWon())
        // A blocked draw is nobody's win.
        assertFalse(RoundResult.DRAW_WITH_BLOCKED.playerOneWon() || RoundResult.DRAW_WITH_BLOCKED.playerTwoWon())
        assertEquals(RoundResult.PLAYER_TWO_DOMINO, RoundResult.valueOf(9))
    }

    @Test
    fun onlinePointsGrowWithTheBeatenOpponentsScoreUpToACap() {
        // A win over an opponent scoring 0 gives 20, over 750 gives 27, and over 90,000 reaches
        // the cap of 50.
        assertEquals(20, GameStats.calculatePoints(GameResult.PLAYER_ONE_WON, 0))
        // An opponent leaving scores like a win over the same score.
        assertEquals(27, GameStats.calculatePoints(GameResult.PLAYER_TWO_LEFT, 750))
        assertEquals(50, GameStats.calculatePoints(GameResult.PLAYER_ONE_WON, 90_000))
        // A draw gives 10; a loss or a lost connection gives 0.
        assertEquals(10, GameStats.calculatePoints(GameResult.DRAW, 750))
        assertEquals(0, GameStats.calculatePoints(GameResult.PLAYER_TWO_WON, 750))
        assertEquals(0, GameStats.calculatePoints(GameResult.CONNECTION_LOST, 750))
    }
}
