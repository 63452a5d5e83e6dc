/*
 * Checks how login moves wallet and purchase data between the device's database and the signed-in
 * user's Firestore documents under iam_user_data/{uid}. A first login grants the login reward once
 * per install and up-syncs both the wallet and the reward purchase. A server wallet for the user
 * replaces the local one, and gems earned before login are added to it. When no login reward is on
 * sale, login still pulls the user's wallet down. The tests wait on the DAO up-sync flags and the
 * active wallet id, because the sync runs in the background.
 */
package com.selrivio.inappmarket

import com.google.firebase.firestore.FirebaseFirestore
import com.selrivio.inappmarket.IamTestSupport.startSdk
import com.selrivio.inappmarket.IamTestSupport.waitUntil
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.entity.IAMUserWalletStatus
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.local.IAMUserWalletDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IamSyncTest {
    @Before
    fun resetBilling() = IamTestSupport.resetBilling()

    @After
    fun settle() = IamTestSupport.settle()

    /**
     * Firestore path iam_user_data/{uid}/{collection}, where the tests read and seed the server's
     * copy.
     */
    private fun userData(uid: String, collection: String) =
        FirebaseFirestore.getInstance().collection("iam_user_data").document(uid).collection(collection)

    @Test
    fun loginRewardIsGrantedOnceAndTheWalletAndPurchasesGoUp() {
        val sdk = startSdk()
        sdk.onUserLoggedIn(true, "player-1")

        // The reward's gems and purchase reach the server; the local wallet then holds them.
        waitUntil {
            // Both flags false means the wallet and the reward purchase have been written up.
            !IAMUserWalletDao.isUserWalletUpSyncRequired() && !IAMPurchaseDao.isPurchaseUpSyncRequired()
        }
        // The login reward is the only source of gems in this test, so the balance is 50.
        assertEquals(50, sdk.getAvailableGems())
        val wallets = userData("player-1", "wallet").get().result.documents
        assertEquals(1, wallets.size)
        assertEquals(50, wallets[0].toObject(IAMUserWallet::class.java)!!.getProductQuantity(IAMProductType.GEMS))
        val purchase = userData("player-1", "purchases").document("login_reward").get().result
        assertEquals(50L, purchase.getLong("quantity"))
        // tCount 1 shows that the reward purchase was recorded once.
        assertEquals(1L, purchase.getLong("tCount"))

        // Another account on this install gets no second login reward.
        sdk.onUserLoggedIn(true, "player-2")
        waitUntil { !IAMUserWalletDao.isUserWalletUpSyncRequired() }
        assertEquals(50, sdk.getAvailableGems())
    }

    @Test
    fun theServerWalletOfTheSignedInUserReplacesTheLocalOne() {
        val sdk = startSdk()
        // These 30 gems are earned before any login, on the install's own wallet.
        sdk.addGemsOnAppMigration(30)
        userData("player-3", "wallet").document("server-wallet").set(
            IAMUserWallet("server-wallet", "player-3", hashMapOf("GEMS" to 300L), IAMUserWalletStatus.ACTIVE, false))

        sdk.onUserLoggedIn(false, "player-3")
        // The local active wallet becomes the server's, identified by its id.
        waitUntil { IAMUserWalletDao.getActiveUserWallet()?.walletId == "server-wallet" }
        waitUntil { !IAMUserWalletDao.isUserWalletUpSyncRequired() }
        // The install's pending 30 gems move to the user's wallet, also on the server.
        assertEquals(330, sdk.getAvailableGems())
        val server = userData("player-3", "wallet").document("server-wallet").get().result
        assertEquals(330, server.toObject(IAMUserWallet::class.java)!!.getProductQuantity(IAMProductType.GEMS))
        assertFalse(sdk.isRemoveAdsPurchased())
    }

    @Test
    fun withNoLoginRewardOnSaleTheLoginStillSyncsTheUsersWallet() {
        val sdk = startSdk()
        // The login reward product is stored with isValidated false, so login offers no reward.
        IAMProductDao.insertAll(listOf(sdk.userLoginRewardProduct()!!.apply { isValidated = false }))
        userData("player-4", "wallet").document("server-wallet").set(
            IAMUserWallet("server-wallet", "player-4", hashMapOf("GEMS" to 300L), IAMUserWalletStatus.ACTIVE, false))

        sdk.onUserLoggedIn(true, "player-4")
        waitUntil { IAMUserWalletDao.getActiveUserWallet()?.walletId == "server-wallet" }
        // No reward is added, so the balance is exactly the server wallet's 300.
        assertEquals(300, sdk.getAvailableGems())
    }
}
