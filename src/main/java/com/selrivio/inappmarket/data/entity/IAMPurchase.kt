/*
 * Holds one purchase record in a form Firestore can map: the no-arg constructor and mutable
 * properties allow deserialisation, while the enum state is excluded and stored through the
 * integer accessors below.
 */
package com.selrivio.inappmarket.data.entity

import com.google.firebase.firestore.Exclude

class IAMPurchase {
    var productId: String = ""
    var purchaseToken: String = ""

    @get:Exclude
    @set:Exclude
    var purchaseState: IAMPurchaseState = IAMPurchaseState.UNSPECIFIED_STATE

    /**
     * Excluded from Firestore, so this flag is kept only in memory and is false on a freshly
     * loaded record.
     */
    @get:Exclude
    @set:Exclude
    var upSyncPending: Boolean = false

    var orderId: String? = null
    var quantity: Long = 0
    var tCount: Int = 0
    var purchaseTime: Long = 0
    var lastModificationTime: Long = 0

    constructor()

    constructor(
        orderId: String?,
        productId: String,
        purchaseToken: String,
        quantity: Long,
        tCount: Int,
        purchaseState: IAMPurchaseState,
        purchaseTime: Long,
        lastModificationTime: Long
    ) : this() {
        this.orderId = orderId
        this.productId = productId
        this.purchaseToken = purchaseToken
        this.quantity = quantity
        this.tCount = tCount
        this.purchaseState = purchaseState
        this.purchaseTime = purchaseTime
        this.lastModificationTime = lastModificationTime
    }

    fun getPurchaseState() = purchaseState.id()

    /**
     * Throws NullPointerException for an id with no state, e.g. 0 or 9, since IAMPurchaseState
     * maps only ids 1 to 8.
     */
    fun setPurchaseState(id: Int) {
        purchaseState = IAMPurchaseState.valueOf(id)!!
    }
}
