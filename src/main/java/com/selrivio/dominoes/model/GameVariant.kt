/*
 * Three domino rule sets, each supplying localized names, rules text, a short event label and an
 * image. The chosen variant and per-variant single-player win and loss tallies are kept in
 * PrefDao. Tallies are keyed by both the variant id and a DifficultyLevel id, so each pair of
 * variant and level keeps its own counts. The increase methods read the current tally and write it
 * back plus one.
 */
package com.selrivio.dominoes.model

import app.storage.PrefDao
import com.selrivio.dominoes.SelriVioApplication
import com.selrivio.dominoes.R

enum class GameVariant(private val id: Int, private val key: String) {
    DRAW_DOMINOES(1, "Draw Dominoes") {
        override fun displayName() =
            SelriVioApplication.instance.resources.getString(R.string.draw_dominoes)
        override fun displayNameOneLine() =
            SelriVioApplication.instance.resources.getString(R.string.draw_dominoes_one_line)

        override fun rules() =
            SelriVioApplication.instance.resources.getString(R.string.rules_draw_dominoes)

        // Short fixed tag, not localized, unlike the display strings.
        override fun eventLabel() = "DrawD"
        override fun variantImg() = R.drawable.draw_dominoes
    },
    BLOCK_DOMINOES(2, "Block Dominoes") {
        override fun displayName() =
            SelriVioApplication.instance.resources.getString(R.string.block_dominoes)
        override fun displayNameOneLine() =
            SelriVioApplication.instance.resources.getString(R.string.block_dominoes_one_line)

        override fun rules() =
            SelriVioApplication.instance.resources.getString(R.string.rules_block_dominoes)

        override fun eventLabel() = "BlockD"
        override fun variantImg() = R.drawable.block_dominoes
    },
    ALL_FIVES_DOMINOES(3, "All Fives Dominoes") {
        override fun displayName() =
            SelriVioApplication.instance.resources.getString(R.string.all_five_dominoes)
        override fun displayNameOneLine() =
            SelriVioApplication.instance.resources.getString(R.string.all_five_dominoes_one_line)

        override fun rules() =
            SelriVioApplication.instance.resources.getString(R.string.rules_all_five_dominoes)

        override fun eventLabel() = "AllFiveD"
        override fun variantImg() = R.drawable.all_five_dominoes
    };

    fun id() = id

    fun key() = key

    abstract fun displayName(): String
    abstract fun displayNameOneLine(): String
    abstract fun rules(): String
    abstract fun eventLabel(): String
    abstract fun variantImg(): Int


    companion object {
        private val variants = HashMap<Int, GameVariant>()

        init {
            values().forEach {
                variants[it.id] = it
            }
        }

        /**
         * Returns null for ids other than 1 to 3.
         */
        fun valueOf(id: Int) = variants[id]

        fun setSelectedGameVariant(gameVariant: GameVariant) {
            PrefDao.putInt(
                SelriVioApplication.instance,
                "PREF_GAME_VARIANT",
                gameVariant.id
            )
        }

        /**
         * Falls back to BLOCK_DOMINOES, id 2, when nothing is stored; an unknown stored id makes
         * the assertion throw.
         */
        fun selectedGameVariant(): GameVariant {
            return GameVariant.valueOf(
                PrefDao.getInt(
                    SelriVioApplication.instance,
                    "PREF_GAME_VARIANT",
                    GameVariant.BLOCK_DOMINOES.id
                )
            )!!
        }
    }

    /**
     * For ALL_FIVES_DOMINOES on HARD the key is PREF_SINGLE_PLAYER_LOSE_COUNT_3_3; a missing tally
     * reads as 0, so the first loss stores 1.
     */
    fun increaseSinglePlayerLoseCount(difficultyLevel: DifficultyLevel) {
        PrefDao.putInt(
            SelriVioApplication.instance,
            "PREF_SINGLE_PLAYER_LOSE_COUNT_" + id + "_" + difficultyLevel.id(),
            singlePlayerLoseCount(difficultyLevel) + 1
        )
    }
    
    /**
     * Same read-then-write pattern as the loss tally, under the WIN_COUNT key with the same
     * variant and level suffix.
     */
    fun increaseSinglePlayerWinCount(difficultyLevel: DifficultyLevel) {
        PrefDao.putInt(
            SelriVioApplication.instance,
            "PREF_SINGLE_PLAYER_WIN_COUNT_" + id + "_" + difficultyLevel.id(),
            singlePlayerWinCount(difficultyLevel) + 1
        )
    }

    /**
     * Keys use the constructor id, not the ordinal, so reordering the constants keeps existing
     * tallies matched.
     */
    fun singlePlayerLoseCount(difficultyLevel: DifficultyLevel): Int {
        return PrefDao.getInt(
            SelriVioApplication.instance,
            "PREF_SINGLE_PLAYER_LOSE_COUNT_" + id + "_" + difficultyLevel.id(), 0
        )
    }
    
    /**
     * Returns 0 until the first win is recorded for this variant and level.
     */
    fun singlePlayerWinCount(difficultyLevel: DifficultyLevel): Int {
        return PrefDao.getInt(
            SelriVioApplication.instance,
            "PREF_SINGLE_PLAYER_WIN_COUNT_" + id + "_" + difficultyLevel.id(), 0
        )
    }
}
