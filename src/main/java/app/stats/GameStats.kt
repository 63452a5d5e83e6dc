package app.stats

import com.selrivio.dominoes.model.DifficultyLevel
import com.selrivio.dominoes.model.GameVariant

/**
 * Play statistics read by the rate and remove-ads popups. The counts live in the preference file,
 * per variant and difficulty (GameVariant.singlePlayerWinCount).
 */
object GameStats {
    /** The first call builds the object; the application makes it at start. */
    fun createInstance(): GameStats = this

    /** Single-player wins over every variant and difficulty. */
    fun singlePlayerWins(): Int =
        GameVariant.values().sumOf { variant ->
            DifficultyLevel.values().sumOf { variant.singlePlayerWinCount(it) }
        }
}
