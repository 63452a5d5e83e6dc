package com.selrivio.inappmarket.service.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object IAMRemoteConfigHelper {
    fun dailyRewardMaxCount(): Long {
        return getIntValue(IAMRemoteConfigKeys.DAILY_REWARD_MAX_COUNT)
            .toLong()
    }

    /**
     * Example: a remote 0 for daily_reward_max_count yields the local default 100.
     */
    fun getIntValue(key: String): Int {
        val value: Int = FirebaseRemoteConfig.getInstance().getValue(key).asLong().toInt()

        // Non-positive remote values fall back to the local default
        return if (value > 0) {
            value
        } else IAMRemoteConfigKeys.getIntegerDefaultValue(key)
    }

    /**
     * Adds the SDK's remote config defaults to the client's, e.g. daily_reward_max_count = 100.
     */
    fun appendRemoteConfigValues(values: Map<String, Any>): HashMap<String, Any> {
        return HashMap(values).apply { putAll(IAMRemoteConfigKeys.remoteConfigValues) }
    }
}
