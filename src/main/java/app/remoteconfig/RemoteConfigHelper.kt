/*
 * Reads typed app settings from Firebase Remote Config and falls back to DefaultRemoteConfig.
 * fetchConfig registers fetch settings and the bundled defaults, then calls fetchAndActivate. On
 * success, the completion listener preloads more-game images on a pool thread and asks the SDK to
 * reschedule alarms. JSON-valued keys are parsed with Gson through the nested TypeToken
 * subclasses. Scalar keys go through getInt, getBoolean and getDouble. All of them share the
 * instance cached in firebaseRemoteConfig.
 */
package app.remoteconfig

import app.audio.ErrorLogger
import app.audio.ImageLoader
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.MoreGameHolder
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import java.util.LinkedList

object RemoteConfigHelper {
    /**
     * Filled on the first read of firebaseConfig and reused after that.
     */
    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null

    val moreGames: Map<Int?, MoreGameHolder?>?
        get() {
            // Parses more_games as a JSON object from integer keys to MoreGameHolder. The bundled
            // empty string gives null, and so does a parse error, which is also logged.
            try {
                val value = firebaseConfig!!.getValue("more_games").asString()
                if (value.isNotEmpty()) {
                    val gson = Gson()
                    val tokenType = MoreGamesTypeToken().type
                    return gson.fromJson(value, tokenType)
                }
            } catch (e: Exception) {
                ErrorLogger.logError(RemoteConfigHelper::class.java.simpleName, e)
            }
            return null
        }

    val moreGamesOrder: List<Int>?
        get() {
            try {
                // Same pattern for more_games_order, a JSON array of integers; callers must handle
                // null.
                val value = firebaseConfig!!.getValue("more_games_order").asString()
                if (value.isNotEmpty()) {
                    val gson = Gson()
                    val tokenType = MoreGamesOrderTypeToken().type
                    return gson.fromJson(value, tokenType)
                }
            } catch (e: Exception) {
                ErrorLogger.logError(RemoteConfigHelper::class.java.simpleName, e)
            }
            return null
        }

    private fun refreshMoreGamesAsync() {
        // Moves the image downloads onto the shared pool, so onFetchComplete returns without
        // waiting for them.
        CustomThreadPoolExecutor.threadPoolExecutor.execute { preloadMoreGameUrls() }
    }

    private fun preloadMoreGameUrls() {
        try {
            val moreGamesMap = moreGames
            if (moreGamesMap != null && moreGamesMap.isNotEmpty()) {
                for (game in moreGamesMap.values) {
                    // Downloads only URLs not yet in the ImageLoader cache, so repeated fetches
                    // skip known images. A null holder throws on the non-null assertion, and the
                    // catch then ends the whole loop.
                    if (game!!.url != null && !ImageLoader.isBitmapCached(game.url!!)) {
                        ImageLoader.downloadBitmap(game.url!!)
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logError(RemoteConfigHelper::class.java.simpleName, e)
        }
    }

    val minSupportedAppVersionMap: Map<Int?, Int?>?
        get() {
            try {
                // Parses min_supported_app_version_map as a JSON object from integer to integer;
                // gives null when unset or unparsable.
                val value = firebaseConfig!!.getValue("min_supported_app_version_map").asString()
                if (value.isNotEmpty()) {
                    val gson = Gson()
                    val tokenType = MinVersionMapTypeToken().type
                    return gson.fromJson(value, tokenType)
                }
            } catch (e: Exception) {
                ErrorLogger.logError(RemoteConfigHelper::class.java.simpleName, e)
            }
            return null
        }

    private fun onFetchComplete(task: Task<*>) {
        // A failed fetch triggers nothing here; the previously activated or default values stay in
        // effect.
        if (task.isSuccessful) {
            refreshMoreGamesAsync()
            SelriVioSDK.getInstance().rescheduleAlarms()
        }
    }

    val onlineVariants: LinkedList<GameVariant>
        get() {
            // Parses online_variants, such as the bundled [2], as a list of numbers and maps each
            // through GameVariant.valueOf, skipping codes for which valueOf returns null. Parse
            // errors are not caught in this getter.
            val value = firebaseConfig!!.getValue("online_variants").asString()
            val variantList = LinkedList<GameVariant>()
            if (value.isNotEmpty()) {
                val gson = Gson()
                val tokenType = OnlineVariantsTypeToken().type
                val variants = gson.fromJson<List<Number?>>(value, tokenType)
                if (variants.isNotEmpty()) {
                    for (v in variants) {
                        val variant = GameVariant.Companion.valueOf(v!!.toInt())
                        if (variant != null) {
                            variantList.add(variant)
                        }
                    }
                }
            }
            // If nothing usable remains, for example for [] or all-unknown codes, the client's
            // default variant is added. The result is therefore never empty: either it holds that
            // variant or the non-null assertion throws.
            if (variantList.isEmpty()) {
                val variant = GameVariant.Companion.valueOf(
                    SelriVioSDK.getInstance().client.defaultGameVariant()
                )
                variantList.add(variant!!)
            }
            return variantList
        }

    val inAppReviewCutOffDays: Int
        get() = getInt("in_app_review_cut_off_days")

    fun isInAppReviewEnabled(): Boolean {
        return getBoolean("in_app_review_enabled_v4")
    }

    fun isRematchSupported(): Boolean {
        return getBoolean("is_rematch_supported_v2")
    }

    val winningScores: ArrayList<Int>
        get() {
            val value = firebaseConfig!!.getValue("winning_scores").asString()
            if (value.isNotEmpty()) {
                val gson = Gson()
                val tokenType = WinningScoresTypeToken().type
                val winningScores = gson.fromJson<ArrayList<Int>>(value, tokenType)
                // Accepts exactly three scores only. For example, [50,100] or [25,50,75,100] falls
                // back to the hard-coded [50,100,150], which matches the bundled default.
                if (winningScores.size == 3) {
                    return winningScores
                }
            }
            return arrayListOf(50, 100, 150)
        }

    val isAdaptiveBannerEnabled: Boolean
        get() = getBoolean("can_show_adaptive_banner_ad")

    fun fetchConfig() {
        val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(28800).build()
        val remoteConfig = firebaseConfig
        if (remoteConfig != null) {
            // The settings and defaults calls return tasks that are not awaited before
            // fetchAndActivate starts.
            remoteConfig.setConfigSettingsAsync(configSettings)
            // The bundled defaults pass through the SDK helper before registration, so Firebase
            // answers unfetched keys from them.
            remoteConfig.setDefaultsAsync(SDKRemoteConfigHelper.appendRemoteConfigValues(DefaultRemoteConfig.getDefaults()))
            val remoteTask = remoteConfig.fetchAndActivate()
            // The listener fires on both success and failure; onFetchComplete acts only on
            // success.
            remoteTask.addOnCompleteListener { task ->
                onFetchComplete(task)
            }
        }
    }

    val lowBalanceGemsCount: Int
        get() = getInt("low_balance_gems_count")

    private val firebaseConfig: FirebaseRemoteConfig?
        get() {
            // Obtains the Firebase singleton on first use and caches it.
            if (firebaseRemoteConfig == null) {
                firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            }
            return firebaseRemoteConfig
        }

    fun getBoolean(key: String): Boolean {
        if (firebaseConfig == null) {
            return DefaultRemoteConfig.getBoolean(key)
        }
        // A remote Boolean is returned as it is, so false from Firebase is not replaced by the
        // default.
        return firebaseConfig!!.getValue(key).asBoolean()
    }

    fun getDouble(key: String): Double {
        if (firebaseConfig == null) {
            return DefaultRemoteConfig.getInt(key).toDouble()
        }
        val ret = firebaseConfig!!.getValue(key).asDouble()
        // Zero or negative counts as unset: a remote 0 for a key whose Int default is 5 yields
        // 5.0. The default must be an Int, because it is read through getInt.
        if (ret > 0) {
            return ret
        }

        return DefaultRemoteConfig.getInt(key).toDouble()
    }

    fun getInt(key: String): Int {
        if (firebaseConfig == null) {
            return DefaultRemoteConfig.getInt(key)
        }
        val ret = firebaseConfig!!.getValue(key).asLong().toInt()
        // The Long is narrowed with toInt, which wraps values outside the Int range. A result of 0
        // or less, including the 0 Firebase reports for an unknown key, returns the bundled
        // default, for example 20 for low_balance_gems_count.
        if (ret > 0) {
            return ret
        }

        return DefaultRemoteConfig.getInt(key)
    }

    /**
     * Gson needs these subclasses to keep generic element types at runtime, because plain class
     * literals erase them.
     */
    class MoreGamesOrderTypeToken : TypeToken<List<Int>>()

    class MoreGamesTypeToken : TypeToken<Map<Int, MoreGameHolder>>()

    class MinVersionMapTypeToken : TypeToken<Map<Int, Int>>()

    class OnlineVariantsTypeToken : TypeToken<List<Int>>()

    class WinningScoresTypeToken : TypeToken<ArrayList<Int>>()
}
