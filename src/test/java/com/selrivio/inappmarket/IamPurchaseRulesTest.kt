/*
 * Checks the purchase rules of the in-app market. The wallet is driven directly through
 * IAMHelperService, and buy() goes through IAMProductPurchaseService.initiatePurchase with a
 * callback that plays a rewarded ad at once and records how the request ended. buy() needs the
 * activity field set first and waits until the request has finished or failed. The tests cover
 * overdrafts, one-time gem items, refused currencies, watch-ad gems, unavailable real-money items,
 * and the daily reward blocking its 2x offer.
 */
package com.selrivio.inappmarket

import android.app.Activity
import com.selrivio.inappmarket.IamTestSupport.screen
import com.selrivio.inappmarket.IamTestSupport.startSdk
import com.selrivio.inappmarket.IamTestSupport.waitUntil
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequest
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestCallback
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.data.service.IAMProductPurchaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IamPurchaseRulesTest {
    @Before
    fun resetBilling() = IamTestSupport.resetBilling()

    @After
    fun settle() = IamTestSupport.settle()

    /**
     * Must be set before buy(), because the callback hands it out as the requesting activity.
     */
    private lateinit var activity: Activity
    /**
     * Counts the rewarded ads played through the callback, across all buys in a test.
     */
    private var adsShown = 0

    /** Buys the product as a store view does and returns how the request ended (null: finished). */
    private fun buy(productId: String): IAMPurchaseRequestError? = buy(IAMProductDao.getProductById(productId)!!)

    private fun buy(product: IAMProduct): IAMPurchaseRequestError? {
        // Wrapped in Result so that a finished request, which carries a null error, can be told
        // apart from one that has not ended yet.
        var result: Result<IAMPurchaseRequestError?>? = null
        IAMProductPurchaseService.initiatePurchase(IAMPurchaseRequest(product, "test"), object : IAMPurchaseRequestCallback {
            override fun requestingActivity() = activity
            override fun isActiveRequest() = true
            override fun showRewardAd(rewardAdCallback: IAMRewardAdRequestCallback) {
                adsShown++
                rewardAdCallback.onRewardedAdLoaded(true)
                rewardAdCallback.onUserEarnedReward()
                rewardAdCallback.onRewardAdClosed()
            }
            override fun onPurchaseRequestFailed(error: IAMPurchaseRequestError) {
                result = Result.success(error)
            }
            override fun onPurchaseRequestFinished() {
                result = Result.success(null)
            }
        })
        waitUntil { result != null }
        return result!!.getOrThrow()
    }

    @Test
    fun theBalanceCountsPendingEntriesAndRefusesAnOverdraft() {
        val sdk = startSdk()
        assertTrue(IAMHelperService.addProductQuantityToWallet(5, IAMProductType.GEMS, null))
        // The balance goes 5 − 2 = 3. Consuming 4 is then refused and leaves it at 3; consuming 3
        // brings it to 0.
        assertTrue(IAMHelperService.consumeProductQuantityFromWallet(2, IAMProductType.GEMS, null))
        assertEquals(3, sdk.getAvailableGems())
        assertFalse(IAMHelperService.consumeProductQuantityFromWallet(4, IAMProductType.GEMS, null))
        assertTrue(IAMHelperService.consumeProductQuantityFromWallet(3, IAMProductType.GEMS, null))
        assertEquals(0, sdk.getAvailableGems())
    }

    @Test
    fun gemPricedItemsAreBoughtOnceAndOnlyWithEnoughGems() {
        val sdk = startSdk(userId = "player-1")
        activity = screen().first
        // Starts the wallet at 60 gems.
        sdk.addGemsOnAppMigration(60)

        // Refused for lack of gems, and no purchase is recorded.
        assertEquals(IAMPurchaseRequestError.INSUFFICIENT_BALANCE, buy("avatar_6"))
        assertNull(IAMPurchaseDao.getOneTimePurchaseByProductId("avatar_6"))
        assertNull(buy("avatar_5"))
        // The purchase took the balance from 60 to 10.
        assertEquals(10, sdk.getAvailableGems())
        // A second purchase is refused as already bought, and no gems are charged.
        assertEquals(IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED, buy("avatar_5"))
        assertEquals(10, sdk.getAvailableGems())
    }

    @Test
    fun eachCurrencyTakesItsOwnRoute() {
        val sdk = startSdk()
        activity = screen().first

        // Free items are not sold, nor hints for anything but gems.
        assertEquals(IAMPurchaseRequestError.UNSUPPORTED_CURRENCY, buy("avatar_1"))
        // The watch-ad product, set to the hint type, which cannot be earned by an ad.
        val hintForAd = IAMProductDao.getProductById("gems_watch_ad")!!.apply { productType = IAMProductType.HINT }
        assertEquals(IAMPurchaseRequestError.UNSUPPORTED_CURRENCY, buy(hintForAd))
        // Watch-ad gems are earned by an ad.
        assertNull(buy("gems_watch_ad"))
        // Only the watch-ad gems played an ad; the refused products played none.
        assertEquals(1, adsShown)
        assertEquals(10, sdk.getAvailableGems())
        // Real money goes to Play, which offers nothing here.
        assertEquals(IAMPurchaseRequestError.PRODUCT_NOT_AVAILABLE, buy("gems_100"))
        // Once the daily reward is claimed, the 2x offer shows no ad.
        assertNull(buy("daily_reward"))
        assertEquals(IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED, buy("daily_reward_2x"))
        assertEquals(1, adsShown)
        // 10 from the ad plus 10 from the daily reward.
        assertEquals(20, sdk.getAvailableGems())
    }
}
