/*
 * Wraps the in-app market SDK singleton for the game: gem balance, purchase state, the store,
 * remove-ads and inventory popups, wallet sync, and conversion of user products to AvatarData.
 * Most calls dereference SelriVioIAMSDK.getInstance() with !!, so the SDK must be initialized
 * before them; findAvatarData and getActiveOrPurchasedProducts use safe calls and fall back to
 * null or an empty list. showRemoveAdsPopupIfDue rate-limits the remove-ads popup using PrefDao
 * timestamps and counters, remote config thresholds, game stats and the leaderboard score.
 * IamClientCallbackImpl supplies the SDK with server time, avatar inventory items, a theme and
 * exception logging.
 */
package iam

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.selrivio.dominoes.SelriVioApplication
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.product.Avatar
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMInventoryItem
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMServerTimeCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.ServerTimeCallback
import com.selrivio.sdk.entity.AvatarData
import app.audio.DateHelper
import app.audio.ErrorLogger
import app.audio.FontHelper
import app.remoteconfig.RemoteConfigHelper
import app.stats.GameStats
import app.storage.PrefDao
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.Calendar

object IamHelper {

    private val availableGems: Long
        get() = SelriVioIAMSDK.getInstance()!!.availableGems

    val availableGemsFormatted: String
        get() = SelriVioIAMSDK.getInstance()!!.getAvailableGemsFormattedValue()

    /**
     * True when the balance is strictly below RemoteConfigHelper.lowBalanceGemsCount; with a
     * threshold of 50, a balance of 49 gives true and 50 gives false.
     */
    fun hasEnoughGems(): Boolean {
        return availableGems < RemoteConfigHelper.lowBalanceGemsCount
    }

    fun isRemoveAdsPurchased(): Boolean {
        return SelriVioIAMSDK.getInstance()!!.isRemoveAdsPurchased
    }

    fun isDefaultProductsInserted(context: Context): Boolean {
        return IAMPrefDao.getBooleanValue(context, "is_default_iam_products_inserted_v2")
    }

    /**
     * Avatar.avatarByProductId must find an avatar for the product id, otherwise the !! throws
     * NullPointerException.
     */
    fun toAvatarData(userProduct: IAMUserProduct): AvatarData {
        return AvatarData(userProduct.productId,
            Avatar.avatarByProductId(userProduct.productId)!!.oldIconImg(),
            userProduct.title,
            userProduct.imageDrawable,
            userProduct.formattedPrice,
            userProduct.isPurchased
        )
    }

    fun shouldShowPopup(activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback): Boolean {
        return false
    }

    fun showRemoveAdsPopup(activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback): Boolean {
        // Passes true as the last SDK argument, whereas the scheduled path in
        // showRemoveAdsPopupIfDue passes false.
        return SelriVioIAMSDK.getInstance()!!.showRemoveAdsPopupView(activity, rootView, callback, true)
    }

    fun showInventoryPopup(productId: String, activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback): Boolean {
        return SelriVioIAMSDK.getInstance()!!.checkAndShowInventoryProductPopupView(productId, activity, rootView, callback)
    }

    /**
     * Returns true only when the popup was actually shown; every earlier exit returns false
     * without touching stored state.
     */
    fun showRemoveAdsPopupIfDue(activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback): Boolean {
        if (isRemoveAdsPurchased()) return false
        val currentTime = Calendar.getInstance().timeInMillis
        val firstAppOpenTime = PrefDao.getLong(activity, "PREF_FIRST_APP_OPEN_TIME")
        // 15 * 60 * 1000 = 900,000 ms, so nothing is shown during the first 15 minutes after the
        // stored first-open time.
        if (currentTime < (firstAppOpenTime + 15 * 60 * 1000)) return false
        val lastRemoveAdsPopupShowTime = PrefDao.getLong(activity, "PREF_REMOVE_ADS_POPUP_SHOW_TIME")
        // A stored time of 0 means the popup has never been shown, so the check is due at once.
        var isCheckingDue = (lastRemoveAdsPopupShowTime == 0L)
        if (lastRemoveAdsPopupShowTime > 0) {
            val lastRemoveAdsPopupShowCalendar = DateHelper.calendarFromMillis(lastRemoveAdsPopupShowTime)
            val currentCalendar = Calendar.getInstance()
            val dayCount = DateHelper.daysBetween(lastRemoveAdsPopupShowCalendar, currentCalendar)
            // Due only when DateHelper.daysBetween reports more than 2 days; for example, a popup
            // shown 2 days ago blocks it and one shown 3 days ago allows it.
            isCheckingDue = dayCount > 2
        }
        if (isCheckingDue) {
            val leaderBoardClient = SelriVioSDK.getInstance().leaderboardClient(activity)
            // The !! requires a leaderboard client; missing leaderboard data counts as 0 online
            // points.
            val leaderData = leaderBoardClient!!.leaderBoardData(true)
            val userOnlinePoints = leaderData?.score ?: 0L
            val singlePlayerWins = GameStats.singlePlayerWins()
            val userPlayDaysCount: Int = PrefDao.getInt(activity, "PREF_USER_PLAY_DAYS_COUNT", 0)
            // Any one condition is enough: enough single-player wins, enough online points (both
            // thresholds from remote config), or at least 2 recorded play days.
            if (singlePlayerWins >= RemoteConfigHelper.getInt("rate_popup_single_player_wins")
                || userOnlinePoints >= RemoteConfigHelper.getInt("rate_popup_online_points") || userPlayDaysCount >= 2) {
                val success = SelriVioIAMSDK.getInstance()!!.showRemoveAdsPopupView(activity, rootView, callback, false)
                // The timestamp and display count are written only after the SDK reports success,
                // so a failed attempt does not start the 2-day wait.
                if (success) {
                    PrefDao.putLong(activity, "PREF_REMOVE_ADS_POPUP_SHOW_TIME", Calendar.getInstance().timeInMillis)
                    PrefDao.putInt(activity, "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT",
                        PrefDao.getInt(activity, "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT", 0) + 1)
                    return true
                }
            }
        }
        return false
    }

    fun showInAppMarket(activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback) {
        SelriVioIAMSDK.getInstance()!!.showInAppMarketView(activity, rootView, callback, IAMProductType.GEMS)
    }

    fun syncWallet(inIt: Boolean) {
        SelriVioIAMSDK.getInstance()!!.syncUserWalletAndPurchases(inIt)
    }

    fun registerDataRefreshCallback(screen: String, callback: IAMDataRefreshCallback) {
        SelriVioIAMSDK.getInstance()!!.registerIAMDataRefreshCallback(screen, callback)
    }

    fun createClientCallback(): IAMClientCallback {
        return IamClientCallbackImpl()
    }

    fun findAvatarData(avatarId: String): AvatarData? {
        // Null when the SDK instance or the product is absent; a found product still goes through
        // toAvatarData and its !! lookup.
        return SelriVioIAMSDK.getInstance()?.getClientSupportedUserProductByProductId(avatarId)?.let { toAvatarData(it) }
    }

    fun getActiveOrPurchasedProducts(productType: IAMProductType): List<IAMUserProduct> {
        return SelriVioIAMSDK.getInstance()?.getClientSupportedActiveOrPurchasedProducts(productType) ?: emptyList()
    }

    @Suppress("unused")
    fun insertDefaultIamProducts(context: Context) {
        // The flag is only read here and never set, so this method relies on something else
        // writing it after insertion.
        if (isDefaultProductsInserted(context)) {
            return
        }

        var iamProductListString = ""
        try {
            val `is` = context.assets.open("default_iam_products.txt")
            val reader = BufferedReader(InputStreamReader(`is`, Charset.forName("UTF-8")))
            // Gson parses the entire asset as one JSON string value, so the file must hold a
            // quoted JSON string whose contents are the product list.
            iamProductListString = Gson().fromJson(reader, String::class.java)
        } catch (e: Exception) {
            ErrorLogger.logError(IamHelper::class.java.simpleName, e)
            iamProductListString = ""
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is not an Exception, so it needs its own catch; it is wrapped in an
            // Exception carrying its message for the logger.
            ErrorLogger.logError(IamHelper::class.java.simpleName, Exception(e.message))
            iamProductListString = ""
        }
        // Runs even after a failed read, in which case the SDK receives an empty string.
        SelriVioIAMSDK.getInstance()!!.insertDefaultIamProductList(context, iamProductListString)
    }

    @Suppress("unused")
    class IamClientCallbackImpl : IAMClientCallback {

        override fun fetchServerTime(callback: IAMServerTimeCallback?) {
            SelriVioSDK.getInstance().serverTime(ServerTimeCallbackWrapper(callback))
        }

        override fun savedServerTime(): Long {
            return SelriVioSDK.getInstance().serverTime()
        }

        override fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem? {
            return when (productType) {
                // Only AVATARS are resolved to inventory items; every other product type yields
                // null, matching the empty list returned by supportedInventoryItemList.
                IAMProductType.AVATARS -> Avatar.avatarByProductId(productId)
                else -> {
                    null
                }
            }
        }

        override fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem> {
            return when (productType) {
                IAMProductType.AVATARS -> Avatar.supportedInventoryItemList()
                else -> emptyList()
            }
        }

        override fun sdkTheme(): IAMSDKTheme {

            return IAMSDKTheme.Builder()
                .btnStoreClose(R.drawable.btn_close_red)
                .loaderIcon(R.drawable.domino_1_1)
                .fontTypeface(FontHelper.getBoldTypeface(SelriVioApplication.instance))
                .build()
        }

        override fun logException(message: String?, exception: Exception?) {
            // A report is dropped unless both the message and the exception are present, because
            // ErrorLogger.logError is called with both.
            if (message != null && exception != null) {
                ErrorLogger.logError(message, exception)
            }
        }

        /**
         * Adapts the base SDK's ServerTimeCallback to the in-app market callback, mapping onFailed
         * to onFail; with a null callback, results are discarded.
         */
        class ServerTimeCallbackWrapper(private val callback: IAMServerTimeCallback?): ServerTimeCallback {
            override fun onSuccess(time: Long) {
                callback?.onSuccess(time)
            }

            override fun onFailed() {
                callback?.onFail()
            }

        }
    }
}
