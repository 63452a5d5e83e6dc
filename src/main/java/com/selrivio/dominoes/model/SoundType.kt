/*
 * Lists the game's sound events with numeric ids and a companion table mapping ids back to
 * constants.
 */
package com.selrivio.dominoes.model

import java.util.HashMap

enum class SoundType(private val id: Int, private val description: String) {
    BUTTON_CLICK(1, "Button click"),
    MOVE(2, "Move"),
    WIN_GAME(3, "win Game"),
    LOOSE_GAME(4, "Loose Game"),
    PICK_FROM_BONEYARD(5, "Pick from boneyard"),
    BONEYARD_APPEAR(6, "Boneyard appear"),
    CHAT(7, "Chat"),
    CLOCK(8, "Clock"),
    GAME_PLAY(9, "Game Play");

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    companion object {
        private val sounds = HashMap<Int, SoundType>()

        init {
            for (soundType in values()) {
                sounds[soundType.id] = soundType
            }
        }

        /**
         * Unlike the other id lookups in these files, this one never returns null: the !! throws
         * NullPointerException for any id outside 1 to 9.
         */
        fun valueOf(id: Int): SoundType {
            return sounds[id]!!
        }
    }
}
