/*
 * Holds local defaults for remote config keys, filled once when the object initializes, with
 * daily_reward_max_count set to 100.
 */
package com.selrivio.inappmarket.service.remoteconfig

object IAMRemoteConfigKeys {
    private val defaultValues: HashMap<String, Any> = HashMap()
    const val DAILY_REWARD_MAX_COUNT = "daily_reward_max_count"

    init {
        defaultValues[DAILY_REWARD_MAX_COUNT] = 100
    }

    private fun getDefaultValue(key: String): Any? {
        return defaultValues[key]
    }

    fun getIntegerDefaultValue(key: String): Int {
        // A key with no stored default makes this cast throw.
        return getDefaultValue(key) as Int
    }

    val remoteConfigValues: Map<String, Any>
        get() = defaultValues
}
