/*
 * Three difficulty levels with localized names, plus storage of the chosen level and the winning
 * score through PrefDao.
 */
package com.selrivio.dominoes.model

import android.content.Context
import app.storage.PrefDao
import com.selrivio.dominoes.SelriVioApplication
import com.selrivio.dominoes.R

enum class DifficultyLevel(
    private val id: Int,
    private val key: String
) {
    EASY(1, "Easy") {
        // Names are read from SelriVioApplication.instance's resources at each call rather than
        // stored in the constant.
        override fun displayName() =
            SelriVioApplication.instance.resources.getString(R.string.easy_mode)
    },
    MEDIUM(2, "Medium") {
        override fun displayName() =
            SelriVioApplication.instance.resources.getString(R.string.medium_mode)
    },
    HARD(3, "Hard") {
        override fun displayName() =
            SelriVioApplication.instance.resources.getString(R.string.hard_mode)
    };

    fun id() = id

    fun key() = key

    abstract fun displayName(): String


    companion object {
        private val levels = HashMap<Int, DifficultyLevel>()

        init {
            DifficultyLevel.values().forEach {
                levels[it.id] = it
            }
        }

        fun valueOf(id: Int) = levels[id]

        /**
         * Stores the numeric id, not the key string, under PREF_DIFFICULTY_LEVEL.
         */
        fun setSelectedDifficultyLevel(difficultyLevel: DifficultyLevel) {
            PrefDao.putInt(
                SelriVioApplication.instance,
                "PREF_DIFFICULTY_LEVEL",
                difficultyLevel.id
            )
        }

        /**
         * Falls back to EASY's id 1 when nothing is stored; a stored id outside 1 to 3 makes
         * valueOf return null and the assertion throw.
         */
        fun selectedDifficultyLevel(): DifficultyLevel {
            return DifficultyLevel.valueOf(
                PrefDao.getInt(
                    SelriVioApplication.instance,
                    "PREF_DIFFICULTY_LEVEL",
                    DifficultyLevel.EASY.id
                )
            )!!
        }

        fun saveWinningScore(context: Context, winningScore: Int) {
            PrefDao.putInt(context, "PREF_SELECTED_WINNING_SCORE", winningScore)
        }

        /**
         * Defaults to 100 when no score has been saved.
         */
        fun winningScore(): Int {
            return PrefDao.getInt(SelriVioApplication.instance, "PREF_SELECTED_WINNING_SCORE", 100)
        }
    }
}
