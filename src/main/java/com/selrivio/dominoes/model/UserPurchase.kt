/*
 * Purchase record mapped to and from Firestore documents. Every field is a mutable property with a
 * default, and upSyncPending is kept out of the stored document.
 */
package com.selrivio.dominoes.model

import com.google.firebase.firestore.Exclude

class UserPurchase {
    var skuId = ""
    var orderId = ""
    var purchaseToken = ""
    var userId: String? = null
    var purchaseTime = 0L
    var purchaseState = 0
    var isAcknowledged = false
    var autoRenewing = false
    var productUnit: Long = 0L

    /**
     * Firestore's Exclude annotation keeps this flag local, so it is neither written to nor read
     * from the document.
     */
    @Exclude
    var upSyncPending = false

    /**
     * Firestore's object mapping needs a no-argument constructor to build instances from
     * documents.
     */
    constructor()
    constructor(skuId: String, orderId: String, userId: String?, purchaseToken: String,
                purchaseTime: Long, purchaseState: Int,
                isAcknowledged: Boolean, autoRenewing: Boolean,
                productUnit: Long, upSyncPending: Boolean) {
        this.skuId = skuId
        this.orderId = orderId
        this.userId = userId
        this.purchaseToken = purchaseToken
        this.purchaseTime = purchaseTime
        this.purchaseState = purchaseState
        this.isAcknowledged = isAcknowledged
        this.autoRenewing = autoRenewing
        this.productUnit = productUnit
        this.upSyncPending = upSyncPending
    }

}
