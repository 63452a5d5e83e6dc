/*
 * Numbers the supported reward kinds and looks them up by id through a table filled once when the
 * companion initialises.
 */
package com.selrivio.inappmarket.data.entity

import java.util.HashMap

// supported reward type(s)
enum class IAMRewardType(private val id: Int, private val description: String) {
    UNKNOWN_REWARD(0, "Unknown_Reward"),
    DAILY_REWARD(1, "Daily_Reward"),
    DAILY_WATCH_AD_2X_REWARD(2, "Daily_2x_reward"),
    LOGIN_REWARD(3, "Login_Reward")
    ;

    companion object {
        private val types = HashMap<Int, IAMRewardType>()

        init {
            values().forEach { types[it.id] = it }
        }

        /**
         * Returns null for ids outside 0 to 3; id 0 maps to UNKNOWN_REWARD, not null.
         */
        fun valueOf(id: Int) = types[id]
    }

    fun id() = id
}
