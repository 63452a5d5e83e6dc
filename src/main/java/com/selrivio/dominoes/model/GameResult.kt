/*
 * Outcomes of a game, each giving a player-facing result text plus flags for finished, draw and
 * which side won. NONE and IN_PROCESS keep the default false flags and return empty text; every
 * other constant reports finished. A departure counts as a win for the side that stayed, while
 * CONNECTION_LOST is finished with no winner and no draw. The companion map turns a stored id back
 * into a constant.
 */
package com.selrivio.dominoes.model

import android.content.Context
import com.selrivio.dominoes.R

enum class GameResult(private val id: Int, private val key: String) {
    NONE(1, "None") {
        override fun resultText(context: Context, playerNumber: Int): String {
            return ""
        }
    },
    IN_PROCESS(2, "In Process") {
        override fun resultText(context: Context, playerNumber: Int): String {
            return ""
        }
    },
    DRAW(3, "Draw") {
        override fun resultText(context: Context, playerNumber: Int): String {
            return context.resources.getString(R.string.draw_agreed)
        }

        override fun isFinished(): Boolean {
            return true
        }

        override fun isDraw(): Boolean {
            return true
        }
    },
    PLAYER_ONE_WON(4, "PlayerTurn One Won") {
        override fun resultText(context: Context, playerNumber: Int): String {
            // Player numbers 1 and 3 get the personal you-won text; any other number, such as 2,
            // gets the neutral player-one-won text.
            return when (playerNumber) {
                1, 3 -> context.resources.getString(R.string.you_won)
                else -> context.resources.getString(R.string.player_one_won)
            }
        }

        override fun isFinished(): Boolean {
            return true
        }

        override fun playerOneWon(): Boolean {
            return true
        }
    },
    PLAYER_TWO_WON(5, "PlayerTurn Two Won") {
        override fun resultText(context: Context, playerNumber: Int): String {
            return when (playerNumber) {
                // Mirrors PLAYER_ONE_WON: numbers 1 and 3 see the you-lost text, and any other
                // number sees player two won.
                1, 3 -> context.resources.getString(R.string.you_lost)
                else -> context.resources.getString(R.string.player_two_won)
            }
        }

        override fun isFinished(): Boolean {
            return true
        }

        override fun playerTwoWon(): Boolean {
            return true
        }
    },
    CONNECTION_LOST(6, "Connection Lost") {
        override fun resultText(context: Context, playerNumber: Int): String {
            return context.resources.getString(R.string.sdk_connection_lost)
        }

        override fun isFinished(): Boolean {
            return true
        }
    },
    PLAYER_TWO_LEFT(7, "PlayerTurn Two Left") {
        override fun resultText(context: Context, playerNumber: Int): String {
            return context.resources.getString(R.string.opponent_left_result)
        }

        override fun isFinished(): Boolean {
            return true
        }

        // The opponent leaving makes playerOneWon true here just as for PLAYER_ONE_WON, though the
        // result text differs.
        override fun playerOneWon(): Boolean {
            return true
        }
    },
    PLAYER_ONE_LEFT(8, "PlayerTurn One Left") {
        override fun resultText(context: Context, playerNumber: Int): String {
            return context.resources.getString(R.string.sdk_you_left)
        }

        override fun isFinished(): Boolean {
            return true
        }

        // Player one leaving is reported as player two winning.
        override fun playerTwoWon(): Boolean {
            return true
        }
    };

    fun id() = id

    fun key() = key

    abstract fun resultText(context: Context, playerNumber: Int): String
    open fun isFinished() = false
    open fun isDraw() = false
    open fun playerOneWon() = false
    open fun playerTwoWon() = false

    companion object {
        private val results = HashMap<Int, GameResult>()

        init {
            GameResult.values().forEach {
                results[it.id] = it
            }
        }

        /**
         * Returns null for an unknown id, unlike the asserting lookups in AppUpdateSection and
         * Deeplink.
         */
        fun valueOf(id: Int) = results[id]
    }
}
