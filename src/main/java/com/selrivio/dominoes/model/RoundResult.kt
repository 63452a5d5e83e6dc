/*
 * Enumerates round states, both unfinished ones and finished outcomes, and answers questions about
 * each: whether a new round may start, who won, whether it was a draw or a block, and which text
 * to show. The base methods return false or an empty note, and each constant overrides only what
 * differs. Text comes from Android string resources through the passed Context, and gameMode only
 * changes the wording of win and loss results. The companion maps numeric ids back to constants.
 */
package com.selrivio.dominoes.model

import android.content.Context
import com.selrivio.dominoes.R
import java.util.HashMap

enum class RoundResult constructor(private val id: Int, private val key: String) {
    /**
     * The only unfinished state that allows a round to start; it has no text.
     */
    NONE(1, "None") {
        override fun canStartRound(): Boolean {
            return true
        }

        override fun resultText(context: Context, gameMode: Int): String {
            return ""
        }
    },
    /**
     * DISTRIBUTING_DOMINOES, DOMINOES_DISTRIBUTED and IN_PROCESS keep every default: no round may
     * start, nothing is finished, and the result text is empty.
     */
    DISTRIBUTING_DOMINOES(2, "Distributing Dominoes") {
        override fun resultText(context: Context, gameMode: Int): String {
            return ""
        }
    },
    DOMINOES_DISTRIBUTED(3, "Distributed Dominoes") {
        override fun resultText(context: Context, gameMode: Int): String {
            return ""
        }
    },
    IN_PROCESS(4, "In Process") {
        override fun resultText(context: Context, gameMode: Int): String {
            return ""
        }
    },
    //----------DRAW start -----------------
    DRAW_WITH_DOMINO(5, "Draw with Domino") {
        override fun canStartRound(): Boolean {
            return true
        }

        override fun isDraw(): Boolean {
            return true
        }

        // Both draw kinds show the same draw_by_block text and round_draw note, so the two are
        // told apart only by id and key.
        override fun resultText(context: Context, gameMode: Int): String {
            return context.resources.getString(R.string.draw_by_block)
        }

        override fun roundResultNote(context: Context): String {
            return context.resources.getString(R.string.round_draw)
        }

        override fun isFinished(): Boolean {
            return true
        }
    },
    DRAW_WITH_BLOCKED(6, "Draw with Blocked") {
        override fun canStartRound(): Boolean {
            return true
        }

        // Returns false like the base method, so neither player counts as winner in a draw.
        override fun playerOneWon(): Boolean {
            return false
        }

        override fun isDraw(): Boolean {
            return true
        }

        override fun resultText(context: Context, gameMode: Int): String {
            return context.resources.getString(R.string.draw_by_block)
        }

        override fun roundResultNote(context: Context): String {
            return context.resources.getString(R.string.round_draw)
        }

        override fun isFinished(): Boolean {
            return true
        }
    },
    //----------DRAW end -----------------
    PLAYER_ONE_DOMINO(7, "Player One Domino") {
        override fun canStartRound(): Boolean {
            return true
        }

        // Player one wins by domino. isBlocked stays false, so the note reads domino rather than
        // blocked.
        override fun playerOneWon(): Boolean {
            return true
        }

        override fun isFinished(): Boolean {
            return true
        }

        override fun resultText(context: Context, gameMode: Int): String {
            // Modes 1 and 3 word the result from player one's side as you won, while any other
            // mode names player one. For example, mode 2 shows player_one_won.
            return when (gameMode) {
                1, 3 -> {
                    context.resources.getString(R.string.you_won)
                }
                else -> {
                    context.resources.getString(R.string.player_one_won)
                }
            }
        }

        override fun roundResultNote(context: Context): String {
            return context.resources.getString(R.string.domino)
        }
    },
    /**
     * Named for the blocked player: player two is blocked, so player one wins and the note reads
     * blocked.
     */
    PLAYER_TWO_BLOCKED(8, "Player Two Blocked") {
        override fun canStartRound(): Boolean {
            return true
        }

        override fun playerOneWon(): Boolean {
            return true
        }

        override fun isBlocked(): Boolean {
            return true
        }

        override fun isFinished(): Boolean {
            return true
        }

        override fun resultText(context: Context, gameMode: Int): String {
            // In mode 1 this gives you_won with the note blocked; in mode 2 it gives
            // player_one_won.
            return when (gameMode) {
                1, 3 -> {
                    context.resources.getString(R.string.you_won)
                }
                else -> {
                    context.resources.getString(R.string.player_one_won)
                }
            }
        }

        override fun roundResultNote(context: Context): String {
            return context.resources.getString(R.string.blocked)
        }
    },
    /**
     * Mirror of PLAYER_ONE_DOMINO: player two wins, and modes 1 and 3 show you_lost.
     */
    PLAYER_TWO_DOMINO(9, "Player Two Domino") {
        override fun canStartRound(): Boolean {
            return true
        }

        override fun playerTwoWon(): Boolean {
            return true
        }

        override fun isFinished(): Boolean {
            return true
        }

        override fun resultText(context: Context, gameMode: Int): String {
            return when (gameMode) {
                1, 3 -> {
                    context.resources.getString(R.string.you_lost)
                }
                else -> {
                    context.resources.getString(R.string.player_two_won)
                }
            }
        }

        override fun roundResultNote(context: Context): String {
            return context.resources.getString(R.string.domino)
        }
    },
    /**
     * Player one is blocked, so player two wins. isBlocked and playerTwoWon are both true, and
     * playerOneWon stays false.
     */
    PLAYER_ONE_BLOCKED(10, "Player One Blocked") {
        override fun canStartRound(): Boolean {
            return true
        }

        override fun playerTwoWon(): Boolean {
            return true
        }

        override fun isBlocked(): Boolean {
            return true
        }

        override fun isFinished(): Boolean {
            return true
        }

        override fun resultText(context: Context, gameMode: Int): String {
            return when (gameMode) {
                1, 3 -> {
                    context.resources.getString(R.string.you_lost)
                }
                else -> {
                    context.resources.getString(R.string.player_two_won)
                }
            }
        }

        override fun roundResultNote(context: Context): String {
            return context.resources.getString(R.string.blocked)
        }
    };

    /**
     * These defaults describe unfinished states. Every finished constant overrides both isFinished
     * and canStartRound to true.
     */
    open fun canStartRound() = false

    open fun isBlocked() = false

    open fun isDraw() = false

    open fun playerOneWon() = false

    open fun playerTwoWon() = false

    open fun isFinished() = false


    fun id(): Int {
        return id
    }

    fun key(): String {
        return key
    }

    /**
     * Each constant must supply its own text; unfinished states return an empty string.
     */
    abstract fun resultText(context: Context, gameMode: Int): String

    /**
     * Only finished constants override the note; all others fall back to an empty string.
     */
    open fun roundResultNote(context: Context): String = ""

    companion object {
        private val results = HashMap<Int, RoundResult>()

        init {
            for (roundResult in values()) {
                results[roundResult.id] = roundResult
            }
        }

        /**
         * Returns null for any id outside 1 to 10. It overloads the built-in valueOf(String) by
         * parameter type.
         */
        fun valueOf(id: Int): RoundResult? {
            return results[id]
        }
    }
}
