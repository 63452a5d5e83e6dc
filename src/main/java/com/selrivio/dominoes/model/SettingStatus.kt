/*
 * Two-state on/off value with a numeric id. A lookup table from id back to constant is filled when
 * the companion is initialized.
 */
package com.selrivio.dominoes.model

import java.util.HashMap

enum class SettingStatus constructor(private val id: Int,
                                     private val description: String) {
    ON(1, "ON") {
        override fun isOn(): Boolean {
            return true
        }
    },
    OFF(2, "OFF") {
        override fun isOn(): Boolean {
            return false
        }
    };

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    /**
     * Each constant answers this itself, so adding a constant forces an explicit choice.
     */
    abstract fun isOn(): Boolean

    companion object {
        private val statuses = HashMap<Int, SettingStatus>()

        init {
            for (settingStatus in values()) {
                statuses[settingStatus.id] = settingStatus
            }
        }

        /**
         * Ids other than 1 and 2 give null.
         */
        fun valueOf(id: Int): SettingStatus? {
            return statuses[id]
        }
    }
}
