/*
 * Derives totals from stored win counts and scores an online game, keeping no state of its own.
 */
package app.stats

import com.selrivio.dominoes.model.DifficultyLevel
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.GameVariant

/**
 * Play statistics read by the rate and remove-ads popups, and the online game's points. The counts
 * live in the preference file, per variant and difficulty (GameVariant.singlePlayerWinCount).
 */
object GameStats {
    /** The first call builds the object; the application makes it at start. */
    fun createInstance(): GameStats = this

    /** Single-player wins over every variant and difficulty. */
    fun singlePlayerWins(): Int =
        GameVariant.values().sumOf { variant ->
            DifficultyLevel.values().sumOf { variant.singlePlayerWinCount(it) }
        }

    /**
     * Leaderboard points for an online game: a win earns 20 plus one for every 100 points the
     * opponent holds, up to 30 more; a draw earns 10 and a loss nothing.
     */
    fun calculatePoints(gameResult: GameResult, opponentScore: Long): Int = when {
        // Integer division comes before the clamp. An opponent at 450 gives 20 + 4 = 24, 3000 or
        // more hits the cap of 50, and a negative score adds nothing. A win is tested before a
        // draw.
        gameResult.playerOneWon() -> 20 + (opponentScore / 100).coerceIn(0, 30).toInt()
        gameResult.isDraw() -> 10
        else -> 0
    }
}
