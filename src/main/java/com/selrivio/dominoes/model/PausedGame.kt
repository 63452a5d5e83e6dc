/*
 * Read-only snapshot of a paused game; the companion's gameId builds its id string.
 */
package com.selrivio.dominoes.model

class PausedGame constructor(val gameId: String,
                             val gameVariant: GameVariant,
                             val gameMode: Int,
                             val gameData: GameData,
                             val savedTime: Long) {
    companion object {
        // gameMode 1 is single player, 2 is multi player
        fun gameId(gameMode: Int, variant: GameVariant, level: DifficultyLevel): String {
            // Mode 1 joins single_player, the variant id and the level key with underscores. Mode
            // 2 puts the variant id right after multi_player and ignores level. Any other mode
            // yields an empty string.
            return when(gameMode) {
                1 -> {
                    "single_player_${variant.id()}_${level.key()}"
                }

                2 -> {
                    "multi_player${variant.id()}"
                }

                else -> {
                    ""
                }
            }
        }
    }
}
