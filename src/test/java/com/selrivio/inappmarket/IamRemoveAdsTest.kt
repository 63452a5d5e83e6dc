package com.selrivio.inappmarket

import android.util.Base64
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.selrivio.inappmarket.IamTestSupport.StoreCallback
import com.selrivio.inappmarket.IamTestSupport.screen
import com.selrivio.inappmarket.IamTestSupport.startSdk
import com.selrivio.inappmarket.IamTestSupport.waitUntil
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.ui.store.IAMRemoveAdsPopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class IamRemoveAdsTest {
    @Before
    fun resetBilling() = IamTestSupport.resetBilling()

    @After
    fun settle() = IamTestSupport.settle()

    private val removeAdsDetails =
        ProductDetails("remove_ads", BillingClient.ProductType.INAPP, "Remove Ads", "No ads", "$2.99", 2990000)

    @Test
    fun unpaidBillingEndsThePopupWithoutAPurchase() {
        val sdk = startSdk()
        val (activity, root) = screen()
        val callback = StoreCallback()

        // Play knows no remove_ads product: not offered unless forced, and a forced popup closes.
        assertFalse(sdk.showRemoveAdsPopupView(activity, root, callback, false))
        assertTrue(sdk.showRemoveAdsPopupView(activity, root, callback, true))
        waitUntil { callback.closed == 1 }
        assertFalse(sdk.isRemoveAdsPurchased())
        assertTrue(IAMPurchaseDao.getAllPurchases().isEmpty())
    }

    @Test
    fun aPurchaseWithoutAValidSignatureGrantsNothing() {
        BillingClient.addTestProductDetails(removeAdsDetails)
        BillingClient.addTestPurchase(
            Purchase("GPA.1", "remove_ads", "token-1", 1L, Purchase.PurchaseState.PURCHASED, "c2lnbmF0dXJl"))
        val sdk = startSdk()
        val (activity, root) = screen()
        val callback = StoreCallback()

        assertTrue(sdk.showRemoveAdsPopupView(activity, root, callback, false))
        val cta = root.getChildAt(0).findViewById<TextView>(R.id.tvRemoveAdsCTA)
        assertEquals("$2.99", cta.text.toString())
        cta.performClick()
        waitUntil { callback.closed == 1 }
        assertFalse(sdk.isRemoveAdsPurchased())
        assertEquals(0, sdk.getAvailableGems())
        assertTrue(IAMPurchaseDao.getAllPurchases().isEmpty())
    }

    @Test
    fun aPurchaseSignedWithTheGivenKeyRemovesAdsWithItsBonusGems() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val purchase = Purchase("GPA.2", "remove_ads", "token-2", 1L, Purchase.PurchaseState.PURCHASED, "")
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(purchase.originalJson.toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        BillingClient.addTestProductDetails(removeAdsDetails)
        BillingClient.addTestPurchase(
            Purchase("GPA.2", "remove_ads", "token-2", 1L, Purchase.PurchaseState.PURCHASED, signature))
        val sdk = startSdk(publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP))

        // The owned purchase is restored on connect, credited once and acknowledged.
        waitUntil { sdk.isRemoveAdsPurchased() && IAMPurchaseDao.getAcknowledgePendingPurchases().isEmpty() }
        assertEquals(100, sdk.getAvailableGems())
        val (activity, root) = screen()
        assertFalse(sdk.showRemoveAdsPopupView(activity, root, StoreCallback(), true))
        assertEquals(0, root.childCount)
    }
}
