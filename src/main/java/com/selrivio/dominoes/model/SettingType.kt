/*
 * Names the two adjustable settings, sound and music, each with a numeric id that valueOf maps
 * back to the constant.
 */
package com.selrivio.dominoes.model

import java.util.HashMap

enum class SettingType constructor(private val id: Int,
                                   private val description: String) {
    SOUND(1, "Sound"),
    MUSIC(2, "Music");


    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    companion object {
        private val settings = HashMap<Int, SettingType>()

        init {
            for (settingType in values()) {
                settings[settingType.id] = settingType
            }
        }

        /**
         * Returns null for any id other than 1 or 2.
         */
        fun valueOf(id: Int): SettingType? {
            return settings[id]
        }
    }
}
