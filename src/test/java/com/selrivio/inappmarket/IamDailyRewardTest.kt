/*
 * Tests the daily-reward popup of the in-app market through the shared helpers: billing is reset
 * before each test and settled after it, the SDK is started, the popup is shown into a root view,
 * and its close or claim button is tapped. The store callback counts closes, and the gem balance
 * is read once the popup has closed. Closing claims the base 10 gems, a rewarded ad claims 20, and
 * an ad closed without a reward grants nothing and leaves the popup showable. After a claim, a
 * second show on the same day returns false.
 */
package com.selrivio.inappmarket

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.selrivio.dominoes.view.activity.DashboardActivity
import com.selrivio.inappmarket.IamTestSupport.StoreCallback
import com.selrivio.inappmarket.IamTestSupport.screen
import com.selrivio.inappmarket.IamTestSupport.startSdk
import com.selrivio.inappmarket.IamTestSupport.waitUntil
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequest
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.data.service.IAMProductPurchaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IamDailyRewardTest {
    @Before
    fun resetBilling() = IamTestSupport.resetBilling()

    @After
    fun settle() = IamTestSupport.settle()

    @Test
    fun closingThePopupClaimsTheDailyGemsOnceADay() {
        val sdk = startSdk()
        val (activity, root) = screen()
        val callback = StoreCallback()

        // Returns true only when the popup was shown. It is added as the root's first child.
        assertTrue(sdk.showDailyRewardsPopupView(activity, root, callback))
        root.getChildAt(0).findViewById<ImageView>(R.id.ivDailyRewardClose).performClick()
        waitUntil { callback.closed == 1 }
        assertEquals(10, sdk.getAvailableGems())

        // The same day: no popup, and a claim of the reward itself is refused.
        assertFalse(sdk.showDailyRewardsPopupView(activity, root, callback))
        // Requests the reward product directly, with no callback, after it was already claimed
        // today.
        IAMProductPurchaseService.initiatePurchase(
            IAMPurchaseRequest(IAMHelperService.rewardProduct(IAMRewardType.DAILY_REWARD)!!, "test"), null)
        // A condition that already holds, used here to let pending work run before the balance is
        // read.
        waitUntil { true }
        assertEquals(10, sdk.getAvailableGems())
    }

    @Test
    fun watchingTheAdClaimsTheDoubleReward() {
        val sdk = startSdk()
        val (activity, root) = screen()
        val callback = StoreCallback(adRewards = true)

        assertTrue(sdk.showDailyRewardsPopupView(activity, root, callback))
        root.getChildAt(0).findViewById<View>(R.id.bgDailyRewardsClaimCTA).performClick()
        waitUntil { callback.closed == 1 }
        // The ad doubles the base reward: 2 × 10.
        assertEquals(20, sdk.getAvailableGems())
        assertFalse(sdk.showDailyRewardsPopupView(activity, root, callback))
    }

    @Test
    fun aClosedAdWithoutRewardGrantsNothing() {
        val sdk = startSdk()
        val (activity, root) = screen()
        val callback = StoreCallback(adRewards = false)

        assertTrue(sdk.showDailyRewardsPopupView(activity, root, callback))
        root.getChildAt(0).findViewById<View>(R.id.bgDailyRewardsClaimCTA).performClick()
        waitUntil { callback.closed == 1 }
        assertEquals(0, sdk.getAvailableGems())
        // With nothing granted, the reward can still be claimed, so the popup shows again.
        assertTrue(sdk.showDailyRewardsPopupView(activity, root, callback))
    }

    @Test
    fun theNextRewardAdLoadingAfterTheRequestEndedGrantsNothing() {
        val sdk = startSdk()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val root = dashboard.findViewById<FrameLayout>(com.selrivio.dominoes.R.id.popupView)

        // The dashboard shows the ad and, once it closes, asks for the next one, which loads
        // after this request has finished.
        assertTrue(sdk.showDailyRewardsPopupView(dashboard, root, dashboard))
        root.findViewById<View>(R.id.bgDailyRewardsClaimCTA).performClick()
        waitUntil { sdk.getAvailableGems() == 20L }
        waitUntil { true }
        // The ad that loads late adds nothing past the 20 already granted.
        assertEquals(20, sdk.getAvailableGems())
    }
}
