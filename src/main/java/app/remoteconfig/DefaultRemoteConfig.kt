/*
 * Holds the built-in fallback values for remote config keys, filled once when the object is first
 * used. RemoteConfigHelper registers the whole map with Firebase as in-app defaults. Its typed
 * getters read this map directly when no remote instance exists or when a remote number is zero or
 * less.
 */
package app.remoteconfig

import java.util.HashMap

object DefaultRemoteConfig {
    private val defaults = HashMap<String, Any?>()

    init {
        defaults["online_mode_min_points"] = 1000
        defaults["online_mode_percentage_opponent"] = 0
        defaults["online_mode_max_points"] = 5000
        defaults["online_mode_margin_points"] = 50
        defaults["more_games"] = ""
        defaults["more_games_order"] = ""
        defaults["rate_popup_online_points"] = 3000
        defaults["rate_popup_single_player_wins"] = 3
        defaults["online_variants"] = "[2]"
        defaults["in_app_review_cut_off_days"] = 10
        defaults["in_app_review_enabled_v4"] = false
        defaults["is_rematch_supported_v2"] = true
        defaults["min_supported_app_version_map"] = ""
        defaults["refresh_user_purchase_cutoff_days"] = 2
        defaults["user_purchase_upsync_time"] = 3600000
        defaults["selected_banner_ad_source"] = 1
        defaults["selected_interstitial_ad_source"] = 1
        defaults["selected_reward_ad_source"] = 1
        defaults["play_music"] = true
        defaults["rounds_before_ad"] = 2
        defaults["winning_scores"] = "[50,100,150]"
        defaults["can_show_adaptive_banner_ad"] = true
        defaults["low_balance_gems_count"] = 20
    }

    /**
     * Returns the backing map itself, not a copy, typed as a read-only Map.
     */
    fun getDefaults(): Map<String, Any?> {
        return defaults
    }

    private fun getDefault(key: String): Any? {
        return defaults[key]
    }

    /**
     * The key must have a Boolean default here; an absent key or a value of another type makes the
     * cast throw.
     */
    fun getBoolean(key: String): Boolean {
        return getDefault(key) as Boolean
    }

    /**
     * Same rule for Int: a key with a String default, such as online_variants, would fail this
     * cast.
     */
    fun getInt(key: String): Int {
        return getDefault(key) as Int
    }
}
