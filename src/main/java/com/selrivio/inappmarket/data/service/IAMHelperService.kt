/*
 * Acts as the in-app market's service layer over the local DAOs and the Firebase remote DB. It
 * seeds the product catalog once from an encrypted JSON payload, looks up products by type, and
 * keeps the user's wallet. It also merges the client app's declared inventory with stored products
 * and purchases. Wallet changes are written as signed pending entries, and getUserWallet adds them
 * onto the active wallet each time it is read. Methods that dereference
 * SelriVioIAMSDK.getInstance() with !! need the SDK to be initialized first.
 */
package com.selrivio.inappmarket.data.service

import com.google.gson.Gson

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.DefaultIAMProductData
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.entity.IAMUserWalletPendingEntry
import com.selrivio.inappmarket.data.entity.IAMUserWalletStatus
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.local.IAMUserWalletDao
import com.selrivio.inappmarket.data.remote.IAMFirebaseRemoteDB
import com.selrivio.inappmarket.utils.IAMDateUtils
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.IAMSecurityUtils

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.UUID

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object IAMHelperService {

    /**
     * Runs at most once per install, guarded by a preference flag. Decryption, JSON parsing and
     * insertion all happen in one try block, so a failure at any step leaves the flag unset and
     * triggers the retry below.
     */
    fun insertDefaultIamProductList(context: Context, encryptedJson: String, retryCount: Int = 0) {
        if (IAMPrefDao.getBooleanValue(context, "is_default_iam_products_inserted_v2")) {
            return
        }
        var isInsertedInDB = false
        try {
            // An empty payload skips decryption entirely but still sets the flag, so it counts as
            // a completed seed with no products.
            if (encryptedJson.isNotEmpty()) {
                val jsonData = IAMSecurityUtils.decrypt(encryptedJson)
                val defaultProductData = Gson().fromJson(
                    jsonData,
                    DefaultIAMProductData::class.java
                )
                IAMProductDao.insertAll(defaultProductData.buildIamProductList())
            }
            // The flag is saved only after insertAll returns, so a partial failure is retried
            // rather than recorded as done.
            IAMPrefDao.saveBooleanValue(context, "is_default_iam_products_inserted_v2", true)
            isInsertedInDB = true
        } catch (ex: IllegalBlockSizeException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, ex)
        } catch (ex: IllegalArgumentException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, ex)
        } catch (ex: BadPaddingException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, ex)
        } catch (ex: InvalidKeyException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, ex)
        } catch (ex: NoSuchAlgorithmException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, ex)
        } catch (ex: NoSuchPaddingException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, ex)
        } catch (ex: Exception) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, ex)
        } catch (ex: OutOfMemoryError) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, Exception(ex.message))
        }

        // Retry a few times, then mark as inserted so it is not attempted again
        if (!isInsertedInDB) {
            // With the default retryCount of 0, attempts run with counts 0, 1, 2 and 3. The fourth
            // failure (count 3) fails this check and sets the flag, so there are four attempts in
            // total.
            if (retryCount <= 2) {
                insertDefaultIamProductList(context, encryptedJson, retryCount + 1)
            } else {
                IAMPrefDao.saveBooleanValue(context, "is_default_iam_products_inserted_v2", true)
            }
        }
    }

    /**
     * Returns the first of the DAO's validated HINT products, or null if there are none.
     */
    fun hintProduct(): IAMProduct? {
        return IAMProductDao.getValidatedProductsByProductType(IAMProductType.HINT).firstOrNull()
    }

    fun undoProduct(): IAMProduct? {
        return IAMProductDao.getValidatedProductsByProductType(IAMProductType.UNDO).firstOrNull()
    }

    fun getActiveRealMoneyIAMProductIds(): List<String> {
        return IAMProductDao.getActiveProductIdsByCurrency(IAMCurrency.REAL_MONEY)
    }

    /**
     * Delegates entirely to the remote DB; results come back only through the callback.
     */
    fun downSyncIAMProductList(callback: IAMRequestCallback) {
        IAMFirebaseRemoteDB.downSyncProductList(callback)
    }

    /**
     * Skips the network call unless forced or the DAO reports local purchases that still need
     * upload.
     */
    internal fun syncIAMPurchaseList(userId: String, isForceSyncFlag: Boolean) {
        if (isForceSyncFlag || IAMPurchaseDao.isPurchaseUpSyncRequired()) {
            IAMFirebaseRemoteDB.syncUserPurchaseList(userId)
        }
    }

    /**
     * Returns the active wallet, creating one with an empty quantity map if none exists. userId is
     * used only when creating a wallet.
     */
    fun getUserWallet(userId: String?): IAMUserWallet {
        // Looked up and created in one transaction, so two threads asking at once cannot each
        // create an active wallet.
        val db = IAMSDKDatabase.getInstance().writableDatabase!!
        db.beginTransaction()
        // The active-wallet read sits after beginTransaction, so the check and the insert form one
        // unit.
        var userWallet = IAMUserWalletDao.getActiveUserWallet()
        try {
            if (userWallet == null) {
                userWallet = IAMUserWallet(
                    UUID.randomUUID().toString(),
                    userId,
                    HashMap(),
                    IAMUserWalletStatus.ACTIVE,
                    true)
                IAMUserWalletDao.insertOrUpdateWallet(userWallet)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        // Pending entries are read outside the transaction and summed into the returned object
        // only; this method does not write the total back. For example, a stored 10 gems with
        // pending entries +5 and −3 returns a wallet showing 12.
        val pendingEntries = IAMUserWalletDao.getWalletPendingEntries()
        if (pendingEntries.isNotEmpty()) {
            pendingEntries.forEach { pendingEntry ->
                userWallet.addProductQuantity(pendingEntry.productType, pendingEntry.quantity)
            }
        }
        return userWallet
    }

    /**
     * Checks the balance, including pending entries, before recording anything. With 12 gems,
     * consuming 12 is allowed because only strictly greater quantities are refused; consuming 13
     * returns false and writes nothing.
     */
    internal fun consumeProductQuantityFromWallet(quantity: Long, productType: IAMProductType, sqLiteDatabase: SQLiteDatabase?): Boolean {
        val iamInstance = SelriVioIAMSDK.getInstance()!!
        val userWallet = getUserWallet(iamInstance.userId())
        if (quantity > userWallet.getProductQuantity(productType)) {
            return false
        }

        // The negative quantity makes this entry a debit when getUserWallet sums pending entries.
        val walletPendingEntry = IAMUserWalletPendingEntry(
            UUID.randomUUID().toString(),
            -quantity,
            productType,
            true
        )
        return IAMUserWalletDao.insertOrUpdateWalletPendingEntry(walletPendingEntry, sqLiteDatabase)
    }

    /**
     * Records a positive pending entry and returns the DAO's insert result.
     */
    internal fun addProductQuantityToWallet(quantity: Long,
                                   productType: IAMProductType,
                                   sqLiteDatabase: SQLiteDatabase?): Boolean {
        val iamInstance = SelriVioIAMSDK.getInstance()!!
        // Called only to ensure an active wallet exists; the returned wallet is discarded.
        getUserWallet(iamInstance.userId())

        val walletPendingEntry = IAMUserWalletPendingEntry(
            UUID.randomUUID().toString(),
            quantity,
            productType,
            true
        )
        return IAMUserWalletDao.insertOrUpdateWalletPendingEntry(walletPendingEntry, sqLiteDatabase)
    }

    /**
     * Like syncIAMPurchaseList, this uploads only when forced or when the DAO reports unsynced
     * wallet changes.
     */
    fun syncUserWallet(userId: String, isForceSyncFlag: Boolean) {
        if (isForceSyncFlag || IAMUserWalletDao.isUserWalletUpSyncRequired()) {
            IAMFirebaseRemoteDB.syncUserWallet(userId)
        }
    }

    fun getValidatedActiveProducts(productType: IAMProductType): List<IAMProduct> {
        return IAMProductDao.getValidatedActiveProducts(productType)
    }

    /**
     * A product appears only if the client's inventory list for this type includes it and it is
     * either ACTIVE or has a stored purchase. An inactive product the user bought therefore still
     * shows.
     */
    fun getClientSupportedActiveOrPurchasedProducts(productType: IAMProductType): List<IAMUserProduct> {
        val iamInstance = SelriVioIAMSDK.getInstance()!!
        val supportedItemMap = iamInstance.clientCallback
            .supportedInventoryItemList(productType)
            .associateBy { item -> item.productId() }
        // associateBy keeps the last purchase for a repeated productId; only presence of the key
        // is used below.
        val purchasedItemMap = IAMPurchaseDao.getPurchaseListByProductIds(supportedItemMap.keys.toList())
            .associateBy { purchase -> purchase.productId }
        // Sorted by sortingOrder, with price breaking ties. For example, products with orders 1, 1
        // and 0 and prices 5 and 2 for the two 1s come out as the 0 first, then price 2, then
        // price 5.
        val allProductList = IAMProductDao.getAllProducts(supportedItemMap.keys.toList())
            .sortedWith(compareBy<IAMProduct> { it.sortingOrder }.thenBy { it.price })

        val userProductList = mutableListOf<IAMUserProduct>()
        allProductList.forEach { product ->
            val isPurchased = purchasedItemMap.contains(product.productId)
            if (product.status == IAMProductStatus.ACTIVE || isPurchased) {
                val inventoryItem = supportedItemMap[product.productId]
                if (inventoryItem != null) {
                    userProductList.add(
                        IAMUserProduct(
                            product.productId,
                            inventoryItem.productTitle(),
                            product.formattedPrice,
                            product.price,
                            inventoryItem.productImage(),
                            product.currency,
                            product.productType,
                            isPurchased || product.currency == IAMCurrency.FREE
                        )
                    )
                }
            }
        }
        return userProductList
    }

    /**
     * Keyed by productId; if several purchases share an id, the last one from the DAO wins.
     */
    fun getClientSupportedProductPurchaseMap(productType: IAMProductType): Map<String, IAMPurchase> {
        val iamInstance = SelriVioIAMSDK.getInstance()!!
        val supportedProductIds = iamInstance.clientCallback
            .supportedInventoryItemList(productType).map { item -> item.productId() }
        return IAMPurchaseDao.getPurchaseListByProductIds(supportedProductIds)
            .associateBy { purchase -> purchase.productId }
    }

    /**
     * Returns null if the product is unknown, the client has no inventory item for it, or it is
     * inactive and not one-time-purchased.
     */
    fun getClientSupportedUserProductByProductId(productId: String): IAMUserProduct? {
        val product = IAMProductDao.getProductById(productId) ?: return null

        val iamInstance = SelriVioIAMSDK.getInstance()!!
        val inventoryItem = iamInstance.clientCallback
            .inventoryItem(productId, product.productType)
            ?: return null

        // Unlike the list version, this counts only a one-time purchase as owned.
        val isOneTimePurchased = IAMPurchaseDao.getOneTimePurchaseByProductId(productId) != null
        if (product.status == IAMProductStatus.ACTIVE || isOneTimePurchased) {
            return IAMUserProduct(
                product.productId,
                inventoryItem.productTitle(),
                product.formattedPrice,
                product.price,
                inventoryItem.productImage(),
                product.currency,
                product.productType,
                isOneTimePurchased || product.currency == IAMCurrency.FREE
            )
        }
        return null
    }

    fun removeAdsProduct(): IAMProduct? {
        return IAMProductDao.getValidatedProductsByProductType(
            IAMProductType.REMOVE_ADS_PRODUCT
        ).firstOrNull()
    }

    /**
     * A purchase still in ACKNOWLEDGE_IN_PROCESS already counts as owned, so ads are removed
     * before acknowledgement completes.
     */
    fun isRemoveAdsPurchased(): Boolean {
        return IAMPurchaseDao.getActivePurchaseByOrderId(
            "remove_ads",
            listOf(
                IAMPurchaseState.ACKNOWLEDGED.id(),
                IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS.id()
            )
        ) != null
    }

    /**
     * Looks for the first validated GEMS product priced in REWARDS currency for this reward type.
     */
    fun rewardProduct(rewardType: IAMRewardType): IAMProduct? {
        return IAMProductDao.getValidatedRewardProductByProductTypeAndCurrency(
            IAMProductType.GEMS,
            IAMCurrency.REWARDS,
            rewardType
        ).firstOrNull()
    }

    /**
     * Claimed means the stored claim date falls zero days from now, as measured by
     * IAMDateUtils.daysBetween. A claim earlier the same day gives 0 and returns true.
     */
    fun isDailyRewardClaimed(): Boolean {
        val context = SelriVioIAMSDK.getInstance()!!.appContext
        val lastDailyRewardClaimDate = IAMPrefDao.getLongValue(
            context,
            "daily_reward_claim_date")
        val currentDate = IAMDateUtils.currentDate().timeInMillis
        return IAMDateUtils.daysBetween(lastDailyRewardClaimDate, currentDate) == 0L
    }
}
