/*
 * Holds a user's balances as a map from product-type name to a long count. The empty constructor
 * and mutable properties let Firestore build the object. The full constructor sets every property
 * at once.
 */
package com.selrivio.inappmarket.data.entity

import com.google.firebase.firestore.Exclude

/**
 * The user's wallet: a row of user_wallet and the document iam_user_data/{uid}/wallet/{walletId}.
 * Quantities are kept per product type name, e.g. "GEMS" -> 120.
 */
class IAMUserWallet() {
    var walletId: String = ""
    var userId: String? = null
    var productQuantities: HashMap<String, Long> = HashMap()
    var walletStatus: IAMUserWalletStatus = IAMUserWalletStatus.ACTIVE

    /**
     * Kept only on the device, never written to Firestore.
     */
    @get:Exclude
    @set:Exclude
    var upSyncPending: Boolean = false

    constructor(
        walletId: String,
        userId: String?,
        productQuantities: HashMap<String, Long>,
        walletStatus: IAMUserWalletStatus,
        upSyncPending: Boolean
    ) : this() {
        this.walletId = walletId
        this.userId = userId
        // Keeps the caller's map itself, not a copy, so later addProductQuantity calls change that
        // map too.
        this.productQuantities = productQuantities
        this.walletStatus = walletStatus
        this.upSyncPending = upSyncPending
    }

    fun getProductQuantity(productType: IAMProductType): Long =
        productQuantities[productType.name] ?: 0L

    /**
     * A negative quantity lowers the balance.
     */
    fun addProductQuantity(productType: IAMProductType, quantity: Long) {
        // Reads, then writes, under the type's name. GEMS at 120 with quantity -20 stores 100, and
        // an absent type starts from 0.
        productQuantities[productType.name] = getProductQuantity(productType) + quantity
    }
}
