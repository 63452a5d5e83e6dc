/*
 * Process-wide entry point to an in-app market that keeps one instance, created by initSDK,
 * together with the current user id and public key. It hands wallet, product, purchase and popup
 * requests to IAMHelperService, IAMProductPurchaseService and the store view objects. Screens
 * register refresh listeners under a tag, and postIAMDataRefresh calls them on the main thread.
 * getInstance and instance return null until initSDK has run. A login with a new user id can grant
 * a login reward and then forces a wallet and purchase sync.
 */
package com.selrivio.inappmarket

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequest
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.service.IAMGoogleService
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.data.service.IAMProductPurchaseService
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.ui.store.IAMDailyRewardPopupView
import com.selrivio.inappmarket.ui.store.IAMInventoryProductPopupView
import com.selrivio.inappmarket.ui.store.IAMRemoveAdsPopupView
import com.selrivio.inappmarket.ui.store.IAMStoreView
import com.selrivio.inappmarket.utils.IAMUIUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SelriVioIAMSDK(val appContext: Context,
                    val client: IAMClient,
                    val clientCallback: IAMClientCallback,
                    private var userId: String?,
                    private val publicKey: String) {
    companion object {
        /**
         * Stays null until the first initSDK call and is never reset afterwards.
         */
        private var mInstance: SelriVioIAMSDK? = null

        fun getInstance(): SelriVioIAMSDK? {
            return mInstance
        }

        /**
         * The JvmName gives Java callers a getter named instanceValue, so it does not clash with
         * the getInstance() function above.
         */
        val instance: SelriVioIAMSDK? @JvmName("instanceValue") get() = mInstance

        fun initSDK(appContext: Context,
                    client: IAMClient,
                    clientCallback: IAMClientCallback,
                    userId: String?,
                    publicKey: String): SelriVioIAMSDK {
            // The second null check inside the lock stops two threads from both constructing an
            // instance. Calls after the first one return the existing instance and ignore their
            // own arguments.
            if (mInstance == null) {
                synchronized(this) {
                    if (mInstance == null) {
                        mInstance = SelriVioIAMSDK(appContext,
                                                  client,
                                                  clientCallback,
                                                  userId,
                                                  publicKey)
                    }
                }
            }
            // Cannot be null here, because the instance either already existed or was just
            // assigned inside the lock.
            return mInstance!!
        }
    }

    private val iamGoogleService = IAMGoogleService(appContext)
    /**
     * Keyed by screen tag, so registering the same tag again replaces the earlier callback.
     */
    private var iamDataRefreshCallbacks: HashMap<String, IAMDataRefreshCallback> = hashMapOf()

    /**
     * With a SupervisorJob, a failing coroutine does not cancel the scope, so later launches still
     * run.
     */
    internal val externalScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val mainThreadScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun userId(): String? {
        return userId
    }

    fun publicKey(): String {
        return publicKey
    }

    internal fun iamGoogleService(): IAMGoogleService {
        return iamGoogleService
    }

    internal fun postIAMDataRefresh(refreshType: DataRefreshType) {
        mainThreadScope.launch {
            // Tags starting with "IAM_" are notified only when refreshType.reloadStoreView() is
            // true, while all other tags are always notified. For example, when reloadStoreView()
            // is false, "IAM_store" is skipped and "game" is still called.
            iamDataRefreshCallbacks.forEach { (tag, callback) ->
                if (refreshType.reloadStoreView() || !tag.startsWith("IAM_")) {
                    callback.onDataRefreshed()
                }
            }
        }
    }

    fun registerIAMDataRefreshCallback(screen: String, iamDataRefreshCallback: IAMDataRefreshCallback) {
        iamDataRefreshCallbacks[screen] = iamDataRefreshCallback
    }

    fun unregisterIAMDataRefreshCallback(screen: String) {
        iamDataRefreshCallbacks.remove(screen)
    }

    //PUBLIC Methods
    fun sdkTheme(): IAMSDKTheme {
        return clientCallback.sdkTheme()
    }

    /**
     * The encrypted JSON is passed through unchanged, and this method does no parsing of its own.
     */
    fun insertDefaultIamProductList(context: Context, encryptedJson: String) {
        IAMHelperService.insertDefaultIamProductList(context, encryptedJson)
    }

    fun checkAndShowInventoryProductPopupView(productId: String, activity: Activity, rootView: ViewGroup,
                                              callback: IAMStoreViewCallback): Boolean {

        return IAMInventoryProductPopupView
            .checkAndShowInventoryProductPopupView(productId, activity, rootView, callback)
    }

    fun showRemoveAdsPopupView(activity: Activity,
                               rootView: ViewGroup,
                               callback: IAMStoreViewCallback,
                               forceOpen: Boolean): Boolean {
        // forceOpen is passed straight through, and the helper decides whether to show the popup
        // and what the returned flag means.
        return IAMRemoveAdsPopupView
            .checkAndShowRemoveAdsPopupView(activity, rootView, callback, forceOpen)
    }

    fun showInAppMarketView(activity: Activity,
                            rootView: ViewGroup,
                            callback: IAMStoreViewCallback,
                            defaultProduct: IAMProductType) {

        IAMStoreView.showInAppMarketView(activity, rootView, callback, defaultProduct)
    }

    fun showDailyRewardsPopupView(activity: Activity,
                                  rootView: ViewGroup,
                                  callback: IAMStoreViewCallback): Boolean {
        return IAMDailyRewardPopupView.checkAndShowDailyRewardPopupView(activity, rootView,
                                                                        callback)
    }

    fun getAvailableGemsFormattedValue(): String {
        return IAMUIUtils.getFormattedNumber(getAvailableGems())
    }

    /**
     * The wallet is fetched again for the current userId on every call, so the value follows the
     * latest sync.
     */
    fun getAvailableGems(): Long {
        return getUserWallet().getProductQuantity(IAMProductType.GEMS)
    }

    /**
     * The JvmName keeps this getter from clashing with getAvailableGems() on the JVM.
     */
    val availableGems: Long @JvmName("availableGemsValue") get() = getAvailableGems()

    fun getUserWallet(): IAMUserWallet {
        return IAMHelperService.getUserWallet(userId)
    }

    fun getClientSupportedActiveOrPurchasedProducts(productType: IAMProductType): List<IAMUserProduct> {
        return IAMHelperService.getClientSupportedActiveOrPurchasedProducts(productType)
    }

    fun getClientSupportedUserProductByProductId(productId: String): IAMUserProduct? {
        return IAMHelperService.getClientSupportedUserProductByProductId(productId)
    }

    fun consumeGems(productType: IAMProductType) {
        // Only UNDO and HINT are consumable here. Any other type, or a helper that returns no
        // product, ends the method without a purchase.
        val product: IAMProduct? = when (productType) {
            IAMProductType.UNDO -> IAMHelperService.undoProduct()
            IAMProductType.HINT -> IAMHelperService.hintProduct()
            else -> null
        }
        product ?: return

        // Spending goes through the normal purchase flow with source "game_play" and no result
        // callback.
        IAMProductPurchaseService.initiatePurchase(IAMPurchaseRequest(product,
                                                                      "game_play"), null)
    }

    fun isRemoveAdsPurchased(): Boolean {
        return IAMHelperService.isRemoveAdsPurchased()
    }

    /**
     * The JvmName keeps this getter from clashing with the isRemoveAdsPurchased() function.
     */
    val isRemoveAdsPurchased: Boolean @JvmName("isRemoveAdsPurchasedValue") get() = isRemoveAdsPurchased()

    fun syncUserWalletAndPurchases(forceSync: Boolean) {
        // Server sync runs only when a user id is known. Anonymous users skip it.
        userId?.let {
            IAMHelperService.syncUserWallet(it, forceSync)
            IAMHelperService.syncIAMPurchaseList(userId!!, forceSync)
        }

        // The analytics update always runs on the IO scope, even when the sync above was skipped,
        // and it uses whatever wallet is stored locally.
        externalScope.launch {
            IAMGoogleAnalytics.setProductQuantityProperties(getUserWallet())
        }
    }

    fun isPermanentUser(): Boolean {
        // Both a null id and an empty string count as not permanent.
        return !userId.isNullOrEmpty()
    }

    fun onUserLoggedIn(loginRewardRequired: Boolean, userId: String) {
        // Logging in again with the same id does nothing: no reward is granted and no sync runs.
        if (userId != this.userId) {
            // The id is stored before the reward purchase and before the sync, so the forced sync
            // below runs for the new user.
            this.userId = userId
            //Add Login Reward
            if (loginRewardRequired) {
                // Without a login reward product no reward is granted, and the sync below still runs.
                IAMHelperService.rewardProduct(IAMRewardType.LOGIN_REWARD)?.let { product ->
                    IAMProductPurchaseService.initiatePurchase(IAMPurchaseRequest(product, "Login"), null)
                }
            }
            // Sync is forced so the new user's wallet and purchases are loaded right away.
            syncUserWalletAndPurchases(true)
        }

    }

    fun undoProduct(): IAMProduct? {
        return IAMHelperService.undoProduct()
    }

    fun hintProduct(): IAMProduct? {
        return IAMHelperService.hintProduct()
    }

    fun userLoginRewardProduct(): IAMProduct? {
        return IAMHelperService.rewardProduct(IAMRewardType.LOGIN_REWARD)
    }

    //When user, after upgrade, starts the app
    fun addGemsOnAppMigration(gems: Long) {
        // The "app_update_done" preference makes this a one-time grant: after it is saved, later
        // calls are no-ops whatever gems value they pass.
        if (!IAMPrefDao.getBooleanValue(appContext, "app_update_done")) {
            //Not added yet
            IAMHelperService.addProductQuantityToWallet(gems, IAMProductType.GEMS,
                                                     null)
            // The flag is saved only after the gems are added, and listeners are then notified
            // with APP_MIGRATION so they reload balances.
            IAMPrefDao.saveBooleanValue(appContext, "app_update_done", true)
            postIAMDataRefresh(DataRefreshType.APP_MIGRATION)
        }
    }
}
