/*
 * Drives the in-app store and the inventory popup on a fresh SDK whose products are synced from
 * the seed. The tests check the tabs built per product type, the item counts per section and the
 * header's gem balance. They also check that an avatar bought with gems is owned and leaves the
 * rest of the balance, while a too-dear avatar is refused and opens the store on its gems tab. The
 * last test refreshes the store after its avatars go off sale. Tabs and sections are filled
 * asynchronously, so every check waits through waitUntil before reading views.
 */
package com.selrivio.inappmarket

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrivio.inappmarket.IamTestSupport.StoreCallback
import com.selrivio.inappmarket.IamTestSupport.screen
import com.selrivio.inappmarket.IamTestSupport.startSdk
import com.selrivio.inappmarket.IamTestSupport.waitUntil
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.ui.store.IAMInventoryProductPopupView
import com.selrivio.inappmarket.ui.store.IAMStoreView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IamStoreTest {
    @Before
    fun resetBilling() = IamTestSupport.resetBilling()

    @After
    fun settle() = IamTestSupport.settle()

    @Test
    fun storeShowsTheSyncedProductsByTabWithTheGemBalance() {
        val sdk = startSdk()
        // Gems added here are the whole balance, so the header must show "120".
        sdk.addGemsOnAppMigration(120)
        val (activity, root) = screen()

        sdk.showInAppMarketView(activity, root, StoreCallback(), IAMProductType.GEMS)
        val store = root.getChildAt(0) as IAMStoreView
        val tabs = store.findViewById<LinearLayout>(R.id.tlProductTabs)
        // The tab bar is filled after the view is added; waitUntil runs the main looper until both
        // product-type tabs exist.
        waitUntil { tabs.childCount == 2 }

        assertEquals(listOf("Gems", "Avatars"), (0 until 2).map { (tabs.getChildAt(it) as TextView).text.toString() })
        val sections = store.findViewById<LinearLayout>(R.id.llStoreInventory)
        // Each inventory section has its own RecyclerView, so the counts list holds one item count
        // per tab, in tab order.
        val items = (0 until sections.childCount).map {
            sections.getChildAt(it).findViewById<RecyclerView>(R.id.rvInventoryItems).adapter!!.itemCount
        }
        // Without Play, only the watch-ad gems are on sale; the eight avatars are listed.
        assertEquals(listOf(1, 8), items)
        assertEquals("120", store.findViewById<TextView>(R.id.tvStoreHeaderGemsCount).text.toString())
    }

    @Test
    fun avatarBoughtWithGemsIsOwnedAndAShortBalanceOpensTheGemsTab() {
        val sdk = startSdk(userId = "player-1")
        sdk.addGemsOnAppMigration(120)
        val (activity, root) = screen()
        val callback = StoreCallback()

        // avatar_6 costs 100 gems and the balance is 120, so the popup opens, and the purchase
        // leaves 120 − 100 = 20.
        assertTrue(sdk.checkAndShowInventoryProductPopupView("avatar_6", activity, root, callback))
        val popup = root.getChildAt(0) as IAMInventoryProductPopupView
        assertEquals("100", popup.findViewById<TextView>(R.id.tvInventoryProductPrice).text.toString())
        // Tapping the price row buys with gems. Ownership is written in the background, hence the
        // wait on isPurchased.
        popup.findViewById<LinearLayout>(R.id.llInventoryProductPrice).performClick()
        waitUntil { sdk.getClientSupportedUserProductByProductId("avatar_6")!!.isPurchased }
        assertEquals(20, sdk.getAvailableGems())
        // The popup closes after the purchase. Only then is the root's first child free for the
        // store opened below.
        waitUntil { callback.closed == 1 }

        // avatar_8 costs 200 gems: refused, and the store opens on its gems tab.
        assertFalse(sdk.checkAndShowInventoryProductPopupView("avatar_8", activity, root, callback))
        assertEquals("Not enough gems", ShadowToast.getTextOfLatestToast())
        val store = root.getChildAt(0) as IAMStoreView
        val gemsTab = store.findViewById<LinearLayout>(R.id.tlProductTabs)
        waitUntil { gemsTab.childCount == 2 }
        // The first tab is Gems. The tab_purple background marks it as the selected tab.
        assertEquals(R.drawable.tab_purple, shadowOf(gemsTab.getChildAt(0).background).createdFromResId)
        assertFalse(sdk.getClientSupportedUserProductByProductId("avatar_8")!!.isPurchased)
        // A refused purchase takes no gems: the balance stays at 20.
        assertEquals(20, sdk.getAvailableGems())
    }

    @Test
    fun aRefreshThatDropsTheOpenTabsSectionKeepsTheStoreOpen() {
        startSdk()
        val (activity, root) = screen()
        // getInstance returns the SDK that startSdk just built, and the store opens on the avatars
        // tab.
        SelriVioIAMSDK.getInstance()!!.showInAppMarketView(activity, root, StoreCallback(), IAMProductType.AVATARS)
        val store = root.getChildAt(0) as IAMStoreView
        val tabs = store.findViewById<LinearLayout>(R.id.tlProductTabs)
        waitUntil { tabs.childCount == 2 }

        // The avatars go off sale, none of them bought: the refresh leaves the gems alone.
        IAMProductDao.insertAll(IAMProductDao.getAllProducts().filter { it.productType == IAMProductType.AVATARS }
            .onEach { it.status = IAMProductStatus.IN_ACTIVE })
        store.onDataRefreshed()
        // Only one product type remains, so the avatars tab and its section go. The store stays
        // open with the gems section, and the single-tab bar is hidden.
        waitUntil { tabs.childCount == 1 }
        assertEquals(View.GONE, tabs.visibility)
        assertEquals(1, store.findViewById<LinearLayout>(R.id.llStoreInventory).childCount)
    }
}
