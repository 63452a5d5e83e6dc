/*
 * Reads typed settings from Firebase Remote Config, falling back to DefaultRemoteConfig when no
 * instance is held or a numeric value is zero or negative. fetchConfig applies a one-hour minimum
 * fetch interval, installs a merged defaults map, then fetches and activates. A successful fetch
 * hands off to onFetchComplete, which pre-downloads "more games" images on a thread pool and asks
 * the SDK to reschedule alarms. JSON-valued keys are parsed with Gson, and parse errors are logged
 * and turned into null or a built-in fallback. Every getter goes through one lazily stored
 * FirebaseRemoteConfig instance.
 */
package com.selrivio.dominoes.common.remoteconfig

import ads.AdType
import app.audio.ImageLoader
import app.remoteconfig.DefaultRemoteConfig
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.MoreGameHolder
import com.selrivio.inappmarket.service.remoteconfig.IAMRemoteConfigHelper
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.audio.ErrorLogger
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

/**
 * Read-through wrapper over FirebaseRemoteConfig. Numeric getters treat zero or negative values as
 * unset and return the DefaultRemoteConfig value instead.
 */
object RemoteConfigHelper {

    /**
     * Filled on the first getRemoteConfig call and reused by every getter afterwards.
     */
    private var remoteConfig: FirebaseRemoteConfig? = null

    private fun withSdkDefaults(map: Map<String, Any>): Map<String, Any> {
        // DefaultRemoteConfig is put in last, so on a duplicate key its value replaces the one
        // from the map passed in.
        return HashMap(map).apply { putAll(DefaultRemoteConfig.getDefaults() as Map<String, Any>) }
    }

    private fun scheduleMoreGamesCache() {
        // Image downloads run on the shared pool instead of the thread that delivers the fetch
        // result.
        CustomThreadPoolExecutor.threadPoolExecutor.execute {
            cacheMoreGameUrls()
        }
    }

    private fun cacheMoreGameUrls() {
        try {
            val moreGames = getMoreGamesMap()
            if (!moreGames.isNullOrEmpty()) {
                moreGames.values.forEach {
                    // Entries with a null URL are skipped, and a URL is downloaded only when
                    // ImageLoader reports it is not already cached.
                    it.url?.takeIf { url -> !ImageLoader.isBitmapCached(url) }
                        ?.let { url -> ImageLoader.downloadBitmap(url) }
                }
            }
        } catch (ex: Exception) {
            // The try wraps the whole loop, so one failing entry stops the entries after it as
            // well.
            ErrorLogger.logError(RemoteConfigHelper::class.java.simpleName, ex)
        }
    }

    private fun onFetchComplete(task: Task<*>) {
        // A failed fetch skips both the image caching and the alarm rescheduling.
        if (task.isSuccessful) {
            scheduleMoreGamesCache()
            SelriVioSDK.getInstance().rescheduleAlarms()
        }
    }

    private fun getRemoteConfig(): FirebaseRemoteConfig? {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance()
        }
        return remoteConfig
    }

    fun getMonetizationScoreIncreaseFactor(): Int {
        return getInt("monetization_score_increase_factor")
    }

    fun getMoreGamesMap(): Map<Int, MoreGameHolder>? {
        try {
            // A missing or empty value returns null without logging anything.
            val jsonString: String? = getRemoteConfig()!!.getValue("more_games").asString()

            if (jsonString.isNullOrEmpty())
                return null

            // JSON object keys are strings, and Gson turns them into Int keys, so {"3":{...}}
            // gives key 3. A non-numeric key throws, which is logged and returns null.
            return Gson().fromJson(jsonString, object : TypeToken<Map<Int, MoreGameHolder>>() {}.type)
        } catch (ex: Exception) {
            ErrorLogger.logError(RemoteConfigHelper::class.java.simpleName, ex)
        }
        return null
    }

    fun getMoreGamesOrder(): List<Int>? {
        try {
            val jsonString: String? = getRemoteConfig()!!.getValue("more_games_order").asString()

            if (jsonString.isNullOrEmpty())
                return null

            return Gson().fromJson(jsonString, object : TypeToken<List<Int>>() {}.type)
        } catch (ex: Exception) {
            ErrorLogger.logError(RemoteConfigHelper::class.java.simpleName, ex)
        }
        return null
    }

    fun inAppReviewCutOffDays(): Int {
        return getInt("in_app_review_cut_off_days")
    }

    fun isInAppReviewEnabled(): Boolean {
        return getBoolean("in_app_review_enabled_v4")
    }

    fun isAdmobConsentGatheringEnabled(): Boolean {
        return getBoolean("is_admob_consent_gathering_enabled")
    }

    fun isRematchSupported(): Boolean {
        return getBoolean("is_rematch_supported_v2")
    }

    fun getAdRetryMaxCount(adType: AdType): Int {
        // Only these four ad types read a key. Any other type returns 0 directly, without the
        // default fallback in getInt.
        return when (adType) {
            AdType.INTERSTITIAL -> getInt("am_interstitial_ad_retry_max_count")
            AdType.REWARD -> getInt("am_reward_ad_retry_max_count")
            AdType.BANNER -> getInt("am_banner_ad_retry_max_count")
            AdType.APP_OPEN -> getInt("am_app_open_ad_retry_max_count")
            else -> {
                0
            }
        }
    }

    fun getMinSupportedAppVersionMap(): Map<Int, Int>? {
        try {
            val jsonString = getRemoteConfig()!!.getValue("min_supported_app_version_map").asString()

            if (jsonString.isNullOrEmpty())
                return null

            // For example, {"30":45} parses to a map of 30 to 45.
            return Gson().fromJson(jsonString, object : TypeToken<Map<Int, Int>>() {}.type)
        } catch (ex: Exception) {
            ErrorLogger.logError(RemoteConfigHelper::class.java.simpleName, ex)
        }
        return null
    }

    fun getOnlineVariants(): LinkedList<GameVariant> {
        val config = getRemoteConfig()!!

        val jsonString = config.getValue("online_variants").asString()

        val variants = LinkedList<GameVariant>()

        // An empty value skips parsing and goes straight to the client's default variant.
        if (jsonString.isNotEmpty()) {

            // A malformed or null value falls back to the default variant below.
            val groups = try {
                Gson().fromJson<List<Int>?>(jsonString, object : TypeToken<List<Int>>() {}.type)
            } catch (ex: Exception) {
                ErrorLogger.logError(RemoteConfigHelper::class.java.simpleName, ex)
                null
            }

            if (!groups.isNullOrEmpty()) {
                for (group in groups) {
                    // Ids for which GameVariant.valueOf gives null are dropped. Array order is
                    // kept, and repeated ids are kept too, so [2,2] adds two entries.
                    GameVariant.valueOf(group)?.let {
                        variants.add(it)
                    }
                }
            }
        }
        // Covers an empty value, an empty list, a parse error and a list of only unknown ids, so a
        // returned list always has at least one entry.
        if (variants.isEmpty()) {
            variants.add(GameVariant.valueOf(SelriVioSDK.getInstance().client.defaultGameVariant())!!)
        }
        return variants
    }

    fun isAdmobResetConsentIfDisabled(): Boolean {
        return getBoolean("is_admob_reset_consent_if_disabled")
    }

    fun getStartGameAdCutoffCount(): Int {
        return getInt("start_game_ad_cutoff_count")
    }

    fun isAppOpenAdWaitForLoad(): Boolean {
        return getBoolean("am_app_open_ad_wait_for_load")
    }

    /**
     * Only a list of exactly three scores is accepted. For example, "[100,200]", a null or a
     * malformed value falls back to 50, 100, 150.
     */
    fun getWinningScores(): ArrayList<Int> {
        val config = getRemoteConfig()!!

        val jsonString = config.getValue("winning_scores").asString()


        if (jsonString.isNotEmpty()) {

            val values = try {
                // A value that passes the size check is returned as the parsed list itself.
                Gson().fromJson<ArrayList<Int>?>(jsonString, object : TypeToken<ArrayList<Int>>() {}.type)
            } catch (ex: Exception) {
                ErrorLogger.logError(RemoteConfigHelper::class.java.simpleName, ex)
                null
            }

            if (values?.size == 3) {
                return values
            }
        }
        return arrayListOf(50, 100, 150)
    }

    fun isAdConsentOfferRemoveAds(): Boolean {
        return getBoolean("ad_consent_offer_remove_ads")
    }

    fun isAdConsentOfferRevokeConsent(): Boolean {
        return getBoolean("ad_consent_offer_revoke_consent")
    }

    fun canShowAdOnStartGame(): Boolean {
        return getBoolean("can_show_ad_on_start_game")
    }

    fun canShowAdaptiveBannerAd(): Boolean {
        return getBoolean("can_show_adaptive_banner_ad")
    }

    fun canShowAppOpenAd(): Boolean {
        return getBoolean("can_show_app_open_ad")
    }

    fun isCheckAdmobCanRequestFlag(): Boolean {
        return getBoolean("check_admob_can_request_flag")
    }

    fun getAdConsentCutoffTime(): Long {
        return getLong("ad_consent_conf_cutoff_time")
    }

    fun fetchConfig() {
        // 3600 seconds gives a one-hour minimum between network fetches.
        val configSettings =
            FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build()

        getRemoteConfig()?.apply {
            // Neither async task is awaited before fetchAndActivate starts.
            setConfigSettingsAsync(configSettings)
            // The defaults map is built in this order: SDK values, then IAM values, then
            // DefaultRemoteConfig on top.
            setDefaultsAsync(
                withSdkDefaults(
                    IAMRemoteConfigHelper.appendRemoteConfigValues(
                        SDKRemoteConfigHelper.appendRemoteConfigValues(HashMap())
                    )
                )
            )
            // The listener fires on success and on failure, and onFetchComplete checks which one
            // happened.
            fetchAndActivate().addOnCompleteListener { task ->
                onFetchComplete(task)
            }
        }
    }

    fun getBoolean(key: String): Boolean {
        if (getRemoteConfig() == null) {
            return DefaultRemoteConfig.getBoolean(key)
        }
        // Booleans have no fallback, so a remote false is returned as false.
        return getRemoteConfig()!!.getValue(key).asBoolean()
    }

    fun getDouble(key: String): Double {
        if (getRemoteConfig() == null) {
            // Even for doubles, the default is read through DefaultRemoteConfig.getInt and
            // widened, so a default of 3 gives 3.0.
            return DefaultRemoteConfig.getInt(key).toDouble()
        }
        val value = getRemoteConfig()!!.getValue(key).asDouble()
        // A remote 0.0 or a negative value falls back; for example, -0.5 returns the widened
        // integer default.
        return if (value > 0) value else DefaultRemoteConfig.getInt(key).toDouble()
    }

    fun getHighMonetizationShowSessionCount(): Int {
        return getInt("high_monetization_show_session_count")
    }

    fun getInitialMonetizationScore(): Int {
        return getInt("initial_monetization_score")
    }

    fun getInt(key: String): Int {
        if (getRemoteConfig() == null) {
            return DefaultRemoteConfig.getInt(key)
        }
        // toInt keeps only the low 32 bits, so a remote 4294967296 becomes 0 and then falls back
        // to the default.
        val value = getRemoteConfig()!!.getValue(key).asLong().toInt()
        // For example, a remote -1 or 0 returns DefaultRemoteConfig.getInt(key), and a remote 5
        // returns 5.
        return if (value > 0) value else DefaultRemoteConfig.getInt(key)
    }

    fun getLong(key: String): Long {
        if (getRemoteConfig() == null) {
            return DefaultRemoteConfig.getInt(key).toLong()
        }
        val value = getRemoteConfig()!!.getValue(key).asLong()
        // The long default is also read through the integer getter and widened.
        return if (value > 0) value else DefaultRemoteConfig.getInt(key).toLong()
    }

    fun getLowMonetizationScore(): Int {
        return getInt("low_monetization_score")
    }

    fun getLowMonetizationShowSessionCount(): Int {
        return getInt("low_monetization_show_session_count")
    }

    fun getMediumMonetizationScore(): Int {
        return getInt("medium_monetization_score")
    }

    fun getMediumMonetizationShowSessionCount(): Int {
        return getInt("medium_monetization_show_session_count")
    }

    fun getMonetizationScoreDecreaseFactor(): Int {
        return getInt("monetization_score_decrease_factor")
    }
}
