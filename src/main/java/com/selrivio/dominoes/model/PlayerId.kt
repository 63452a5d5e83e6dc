/*
 * Enumerates the two players plus NONE, each with a numeric id. Ids map back to constants through
 * a table filled once when the companion is initialized.
 */
package com.selrivio.dominoes.model

import java.util.HashMap

enum class PlayerId constructor(private val id: Int,
                                private val description: String) {

    PLAYER_ONE(1, "PlayerOne"),
    PLAYER_TWO(2, "PlayerTwo"),
    NONE(3, "None");

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    /**
     * NONE and PLAYER_TWO both map to PLAYER_ONE.
     */
    fun opponentPlayerId(): PlayerId {
        return if (this==PLAYER_ONE) {
            PLAYER_TWO
        } else {
            PLAYER_ONE
        }
    }

    companion object {
        private val players = HashMap<Int, PlayerId>()

        init {
            for (playerId in values()) {
                players[playerId.id] = playerId
            }
        }

        /**
         * Returns null for any id other than 1, 2 or 3.
         */
        fun valueOf(id: Int): PlayerId? {
            return players[id]
        }
    }
}
