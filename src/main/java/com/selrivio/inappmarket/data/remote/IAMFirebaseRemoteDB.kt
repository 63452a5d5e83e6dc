package com.selrivio.inappmarket.data.remote

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMServerTimeCallback
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.entity.IAMUserWalletStatus
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.local.IAMUserWalletDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMConstants
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.util.Calendar
import kotlinx.coroutines.launch

object IAMFirebaseRemoteDB {
    private const val TABLE_IAM_USER_PURCHASES = "purchases"
    private const val TABLE_IAM_PRODUCTS = "iam_products"
    private const val TABLE_IAM_USER_WALLET = "wallet"
    private const val TABLE_IAM_USER_DATA = "iam_user_data"

    // One wallet sync runs at a time, from its fetch to the save of its upload: one that started
    // meanwhile would read the wallet or its pending entries half-saved. It runs after this one.
    private var walletSyncInProcess = false
    private var nextWalletSyncUserId: String? = null

    @Synchronized
    private fun startWalletSync(userId: String): Boolean {
        if (walletSyncInProcess) {
            nextWalletSyncUserId = userId
            return false
        }
        walletSyncInProcess = true
        return true
    }

    @Synchronized
    private fun endWalletSync() {
        walletSyncInProcess = false
        val userId = nextWalletSyncUserId ?: return
        nextWalletSyncUserId = null
        syncUserWallet(userId)
    }

    /**
     * Updates the product list from Firestore at most every 12 hours, provided the default products
     * are already inserted locally.
     */
    fun downSyncProductList(callback: IAMRequestCallback) {
        // Remote products are only merged after the default products exist locally. Until then the
        // call reports failure.
        if (!IAMPrefDao.getBooleanValue(
                SelriVioIAMSDK.instance!!.appContext,
                "is_default_iam_products_inserted_v2"
            )
        ) {
            callback.onFailure()
            return
        }
        if (IAMPrefDao.getLongValue(
                SelriVioIAMSDK.instance!!.appContext,
                "iam_product_last_down_sync_time"
            ) > Calendar.getInstance().timeInMillis - IAMConstants.IAM_PRODUCT_DOWN_SYNC_CUTOFF_TIME
        ) {
            callback.onSuccess()
            return
        }
        val firebaseDb = FirebaseFirestore.getInstance()
        val lastModificationTime = IAMProductDao.lastModificationTime()
        firebaseDb.collection(TABLE_IAM_PRODUCTS)
            .orderBy("lastModificationTime", Query.Direction.ASCENDING)
            .startAt(lastModificationTime)
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Mapping and database writes run in externalScope instead of inside the
                    // completion listener.
                    SelriVioIAMSDK.instance!!.externalScope.launch {
                        val snapshot = task.result
                        if (!snapshot.isEmpty) {
                            val list = task.result.documents.mapNotNull { doc ->
                                doc.toObject(IAMProduct::class.java)?.apply {
                                    // Products not sold for real money are marked validated
                                    // straight away. Real-money products stay unvalidated.
                                    validated = this.currency != IAMCurrency.REAL_MONEY
                                }.takeIf {
                                    // Products of unknown type are dropped. Documents that fail to
                                    // map are dropped as well, because the null passes through and
                                    // mapNotNull removes it.
                                    it?.productType != IAMProductType.UNKNOWN_PRODUCT
                                }
                            }
                            IAMProductDao.insertAll(list)
                        }
                        // The sync time is saved even when nothing changed, so an empty result
                        // still suppresses the next fetch for 12 hours.
                        IAMPrefDao.saveLongVal(
                            SelriVioIAMSDK.instance!!.appContext,
                            "iam_product_last_down_sync_time",
                            Calendar.getInstance().timeInMillis
                        )
                        callback.onSuccess()
                    }
                } else {
                    // On failure the sync time is left untouched, so the next call queries again.
                    callback.onFailure()
                }
            }
    }

    /**
     * Synchronizes the list of in-app purchase transactions and their details for a specific user
     * between local storage and Firestore.
     *
     * This function fetches updated purchase transaction details from Firestore based on the
     * specified `lastModificationTime`, compares them with the local database records, keeps the
     * allowed local modifications of purchases that are awaiting up-sync, and then up-syncs the
     * pending purchases.
     *
     * @param userId The ID of the user for whom the purchase list should be synchronized.
     * @param lastModificationTime The timestamp of the latest modification already synchronized locally.
     *                              Defaults to retrieving the latest modification timestamp from the local database.
     */
    internal fun syncUserPurchaseList(
        userId: String,
        lastModificationTime: Long = IAMPurchaseDao.lastModificationTimeForDownSync()
    ) {
        FirebaseFirestore.getInstance().collection(TABLE_IAM_USER_DATA)
            .document(userId)
            .collection(TABLE_IAM_USER_PURCHASES)
            .orderBy("lastModificationTime", Query.Direction.ASCENDING)
            .startAt(lastModificationTime)
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    SelriVioIAMSDK.instance!!.externalScope.launch {
                        val snapshot = task.result
                        if (!snapshot.isEmpty) {
                            val remotePurchases = task.result.documents.mapNotNull { doc ->
                                doc.toObject(IAMPurchase::class.java)
                            }
                            //Update allowed modifications like quantity if there is any upSync pending
                            val existingPurchaseKeyMap = IAMPurchaseDao.getPurchaseListByPurchaseToken(
                                remotePurchases.map { it.purchaseToken }
                            ).associateBy { it.purchaseToken }
                            val mergedPurchases = mutableListOf<IAMPurchase>()
                            for (iamPurchase in remotePurchases) {
                                val existingPurchase = existingPurchaseKeyMap[iamPurchase.purchaseToken]
                                // A local purchase awaiting up-sync keeps its own record but takes
                                // the server's quantity and tCount. It stays pending so the merged
                                // record is uploaded.
                                if (existingPurchase?.upSyncPending == true) {
                                    existingPurchase.apply {
                                        quantity = iamPurchase.quantity
                                        tCount = iamPurchase.tCount
                                        upSyncPending = true
                                        // A server-side admin cancellation always overrides the
                                        // local state. Any other remote state is ignored while
                                        // local changes are pending.
                                        if (iamPurchase.purchaseState == IAMPurchaseState.ADMIN_CANCELLED) {
                                            purchaseState = IAMPurchaseState.ADMIN_CANCELLED
                                        }
                                    }
                                    mergedPurchases.add(existingPurchase)
                                } else {
                                    mergedPurchases.add(iamPurchase)
                                }
                            }
                            IAMPurchaseDao.insertAllPurchases(mergedPurchases)
                        }
                        // Pending local changes are uploaded after the remote records have been
                        // merged in, even when nothing was downloaded.
                        upSyncUserPurchaseList(userId)
                        SelriVioIAMSDK.instance!!.postIAMDataRefresh(DataRefreshType.TRANSACTION_SYNC)
                    }
                }
            }
    }

    /**
     * Synchronizes the user's wallet data with the Firestore database.
     *
     * This function retrieves the user's wallet from Firestore and reconciles it with the local active
     * wallet: a different remote wallet replaces the local one, which is marked inactive; a matching
     * wallet keeps the local up-sync flag; without a remote wallet the local one is assigned to the
     * user and marked for up-sync. Pending wallet changes are then uploaded.
     *
     * @param userId The ID of the user whose wallet is being synchronized.
     * @param downSyncRequestCount The number of allowed download sync request attempts remaining on failure.
     */
    fun syncUserWallet(userId: String, downSyncRequestCount: Int = 2) {
        if (downSyncRequestCount == 2 && !startWalletSync(userId)) return
        FirebaseFirestore.getInstance().collection(TABLE_IAM_USER_DATA)
            .document(userId)
            .collection(TABLE_IAM_USER_WALLET)
            .get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    SelriVioIAMSDK.instance!!.externalScope.launch {
                        // Only the first wallet document is used. No documents means there is no
                        // remote wallet.
                        val activeWalletObject = if (task.result?.documents.isNullOrEmpty() == true) null
                        else task.result.documents[0].toObject(IAMUserWallet::class.java)
                        val existingUserActiveWallet = IAMUserWalletDao.getActiveUserWallet()
                        if (activeWalletObject != null) {
                            if (existingUserActiveWallet != null) {
                                if (existingUserActiveWallet.walletId != activeWalletObject.walletId) {
                                    // A different remote wallet becomes the stored wallet and is
                                    // marked for upload. The old local wallet is kept as inactive
                                    // and is not uploaded.
                                    activeWalletObject.upSyncPending = true
                                    existingUserActiveWallet.apply {
                                        upSyncPending = false
                                        walletStatus = IAMUserWalletStatus.IN_ACTIVE
                                    }
                                    IAMUserWalletDao.insertAll(listOf(activeWalletObject, existingUserActiveWallet))
                                } else {
                                    //Same wallet on both sides, so the local up-sync pending flag is kept
                                    activeWalletObject.upSyncPending = existingUserActiveWallet.upSyncPending
                                    IAMUserWalletDao.insertOrUpdateWallet(activeWalletObject)
                                }
                            } else {
                                IAMUserWalletDao.insertOrUpdateWallet(activeWalletObject)
                            }
                        } else if (existingUserActiveWallet != null) {
                            // Without a remote wallet, the local wallet is claimed for this user
                            // and queued for upload.
                            existingUserActiveWallet.userId = userId
                            existingUserActiveWallet.upSyncPending = true
                            IAMUserWalletDao.insertOrUpdateWallet(existingUserActiveWallet)
                        }
                        upSyncUserWallet(userId)
                        SelriVioIAMSDK.instance!!.postIAMDataRefresh(DataRefreshType.WALLET_SYNC)
                    }
                } else if (downSyncRequestCount > 0) {
                    // With the default of 2, the fetch is attempted up to 3 times in total.
                    syncUserWallet(userId, downSyncRequestCount - 1)
                } else {
                    endWalletSync()
                }
            }
    }

    /**
     * Uploads the user's pending purchase modifications to Firestore for synchronization.
     *
     * This method checks whether purchase synchronization is required, fetches the server's current
     * time to maintain consistent timestamps, and processes pending purchase updates. During
     * processing, it updates the lastModificationTime, applies any pending changes, and
     * uploads the updated purchase details to Firestore.
     *
     * @param userId The ID of the user whose purchase data needs to be up-synced.
     * @param retryCount The number of retry attempts for the operation in case of failures. Default is 2.
     */
    private fun upSyncUserPurchaseList(userId: String, retryCount: Int = 2) {
        // Nothing is fetched from the server unless some purchase needs up-sync.
        if (!IAMPurchaseDao.isPurchaseUpSyncRequired()) {
            return
        }
        val purchaseTokenList = IAMPurchaseDao.getUpSyncPendingPurchaseTokenList()
        if (purchaseTokenList.isEmpty()) return
        SelriVioIAMSDK.instance!!.clientCallback.fetchServerTime(object : IAMServerTimeCallback {
            override fun onSuccess(serverTime: Long) {
                // Timestamps come from the server clock rather than the device clock, so they are
                // comparable with what other devices write.
                var lastModificationTime = serverTime
                purchaseTokenList.forEach { purchaseToken ->
                    val purchase = IAMPurchaseDao.getPurchaseByPurchaseToken(purchaseToken) ?: return@forEach
                    val purchaseHoldingsList =
                        IAMPurchaseDao.getOneTransactionRecurringPurchaseHoldingList(purchaseToken)
                    purchase.lastModificationTime = lastModificationTime
                    if (purchaseHoldingsList.isNotEmpty()) {
                        purchaseHoldingsList.forEach {
                            purchase.apply {
                                // Holdings are folded into the purchase's quantity and tCount
                                // before upload. The uploaded document therefore carries the
                                // totals.
                                quantity += it.quantity
                                this.tCount += it.tCount
                            }
                        }
                    }
                    //10ms diff b/w the modification times of consecutive purchases
                    lastModificationTime += 10L

                    //Sync up the purchase request
                    FirebaseFirestore.getInstance().collection(TABLE_IAM_USER_DATA)
                        .document(userId)
                        .collection(TABLE_IAM_USER_PURCHASES)
                        .document(purchase.purchaseToken)
                        .set(purchase)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                //Fetch the latest client purchase to check if its purchase state
                                //changed during the server sync
                                val clientPurchase =
                                    IAMPurchaseDao.getPurchaseByPurchaseToken(purchase.purchaseToken)
                                purchase.upSyncPending = false
                                // If the local purchase state changed while the upload was in
                                // flight, the local state wins. The purchase stays pending so the
                                // next up-sync sends it.
                                if (clientPurchase!!.purchaseState != purchase.purchaseState) {
                                    purchase.purchaseState = clientPurchase.purchaseState
                                    purchase.upSyncPending = true
                                }

                                val db = IAMSDKDatabase.getInstance().writableDatabase
                                db.beginTransaction()
                                try {
                                    // The holdings are removed in the same transaction that saves
                                    // the merged purchase. If either step fails, both roll back,
                                    // and the holdings and the stored purchase stay as they were.
                                    if (IAMPurchaseDao.deleteOneTransactionRecurringPurchaseHoldings(
                                            purchaseHoldingsList.map { it.holdingId },
                                            db
                                        ) && IAMPurchaseDao.insertPurchase(purchase, db)
                                    ) {
                                        db.setTransactionSuccessful()
                                    }
                                } finally {
                                    db.endTransaction()
                                }
                            }
                        }
                }
            }

            override fun onFail() {
                if (retryCount > 0) {
                    // With the default of 2, fetching the server time is attempted up to 3 times.
                    upSyncUserPurchaseList(userId, retryCount - 1)
                }
            }
        })
    }

    /**
     * Synchronizes the user's wallet data between the local database and the remote Firestore database.
     *
     * This function checks if synchronization is required, retrieves the active user wallet,
     * applies any pending wallet entries, and attempts to update the wallet in Firestore.
     * If successful, it saves the wallet locally and removes the applied pending entries.
     * If the synchronization fails, it retries up to the specified number of attempts.
     *
     * @param userId The unique identifier of the user whose wallet data needs to be synchronized.
     * @param retryCount The number of allowed retry attempts on failure. Defaults to 2.
     */
    private fun upSyncUserWallet(userId: String, retryCount: Int = 2) {
        if (!IAMUserWalletDao.isUserWalletUpSyncRequired()) {
            return endWalletSync()
        }
        val activeWallet = IAMUserWalletDao.getActiveUserWallet() ?: return endWalletSync()
        activeWallet.apply {
            val pendingEntries = IAMUserWalletDao.getWalletPendingEntries()
            pendingEntries.forEach {
                // Pending entries are applied to the wallet before upload. They are deleted
                // locally only after the upload succeeds.
                addProductQuantity(it.productType, it.quantity)
            }
            //Upload the wallet with the pending entries applied
            FirebaseFirestore.getInstance().collection(TABLE_IAM_USER_DATA)
                .document(userId)
                .collection(TABLE_IAM_USER_WALLET)
                .document(walletId)
                .set(activeWallet)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        //Save the wallet locally and remove the applied pending entries in one transaction
                        val db = IAMSDKDatabase.getInstance().writableDatabase
                        db.beginTransaction()
                        // The flag is cleared before saving so the stored wallet no longer
                        // requires up-sync. If the transaction rolls back, the flag in storage is
                        // unchanged.
                        activeWallet.upSyncPending = false
                        try {
                            if (IAMUserWalletDao.insertOrUpdateWallet(activeWallet, db)
                                && IAMUserWalletDao.deleteWalletPendingEntries(
                                    pendingEntries.map { it.entryId },
                                    db
                                )
                            ) {
                                // The commit happens only when the wallet save and the entry
                                // deletion both succeed. Otherwise endTransaction rolls back.
                                db.setTransactionSuccessful()
                            }
                        } finally {
                            db.endTransaction()
                        }
                        endWalletSync()
                    } else if (retryCount > 0) {
                        // A retry reads the wallet and pending entries from the DAO again.
                        upSyncUserWallet(userId, retryCount - 1)
                    } else {
                        endWalletSync()
                    }
                }
            // Analytics are set right after the upload starts, with pending entries applied,
            // whatever the upload's outcome.
            IAMGoogleAnalytics.setProductQuantityProperties(this)
        }
    }
}
