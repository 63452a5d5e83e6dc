package com.selrivio.inappmarket

import android.app.Activity
import android.graphics.Typeface
import android.os.Looper
import android.widget.FrameLayout
import com.android.billingclient.api.BillingClient
import com.selrivio.dominoes.model.product.Avatar
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMInventoryItem
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMServerTimeCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.remote.IAMFirebaseRemoteDB
import kotlinx.coroutines.Job
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the market SDK as the app does, on a fresh app: the client callback lists the app's
 * avatars, the server time is the clock's.
 */
object IamTestSupport {
    /** 16 products in stubs/firestore-seed/iam_products.json. */
    const val SEEDED_PRODUCTS = 16

    object ClientCallback : IAMClientCallback {
        override fun sdkTheme(): IAMSDKTheme = IAMSDKTheme.Builder()
            .btnStoreClose(R.drawable.btn_dark_red).loaderIcon(R.drawable.ic_gem).fontTypeface(Typeface.DEFAULT).build()

        override fun savedServerTime(): Long = System.currentTimeMillis()

        override fun fetchServerTime(callback: IAMServerTimeCallback?) {
            callback?.onSuccess(System.currentTimeMillis())
        }

        override fun logException(message: String?, exception: Exception?) {}

        override fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem> =
            if (productType == IAMProductType.AVATARS) Avatar.supportedInventoryItemList() else emptyList()

        override fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem? =
            if (productType == IAMProductType.AVATARS) Avatar.avatarByProductId(productId) else null
    }

    /** Records what the views tell the screen; a reward ad is watched to its end when [adRewards]. */
    class StoreCallback(private val adRewards: Boolean = true) : IAMStoreViewCallback {
        var closed = 0
        var notPermanent = 0

        override fun iamClose() {
            closed++
        }

        override fun notPermanentUser() {
            notPermanent++
        }

        override fun iamLoadRewardAd() {}

        override fun iamShowRewardAd(callback: IAMRewardAdRequestCallback) {
            if (callback.onRewardedAdLoaded(true)) {
                if (adRewards) callback.onUserEarnedReward()
                callback.onRewardAdClosed()
            }
        }
    }

    /** The SDK of a fresh app with the server's products synced down, as after the app's start. */
    fun startSdk(userId: String? = null, publicKey: String = ""): SelriVioIAMSDK {
        for (type in listOf(SelriVioIAMSDK::class.java, IAMSDKDatabase::class.java)) {
            type.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        }
        val app = RuntimeEnvironment.getApplication()
        val sdk = SelriVioIAMSDK.initSDK(app, IAMClient.DOMINOES, ClientCallback, userId, publicKey)
        // The default list asset is not shipped, so the app hands over "".
        sdk.insertDefaultIamProductList(app, "")
        waitUntil { IAMProductDao.getAllProducts().size == SEEDED_PRODUCTS }
        return sdk
    }

    fun resetBilling() = BillingClient.clearTestData()

    /** Lets the test's background work and syncs end, so none reaches the next test's app. */
    fun settle() {
        val sdk = SelriVioIAMSDK.getInstance() ?: return
        val walletSyncInProcess = IAMFirebaseRemoteDB::class.java.getDeclaredField("walletSyncInProcess")
            .apply { isAccessible = true }
        waitUntil {
            sdk.externalScope.coroutineContext[Job]!!.children.none { it.isActive } &&
                !(walletSyncInProcess.get(null) as Boolean)
        }
    }

    fun screen(): Pair<Activity, FrameLayout> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        return activity to root
    }

    /** Runs the main thread's work until the condition holds; background work gets 5 s. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        val looper = shadowOf(Looper.getMainLooper())
        while (true) {
            looper.idleFor(Duration.ofMillis(50))
            if (condition()) break
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(10)
        }
        looper.idle()
    }
}
