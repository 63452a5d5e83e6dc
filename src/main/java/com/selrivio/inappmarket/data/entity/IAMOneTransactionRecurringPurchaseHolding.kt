/*
 * Plain immutable holder for one holding: its id, purchase token, quantity, tCount and an up-sync
 * pending flag.
 */
package com.selrivio.inappmarket.data.entity

class IAMOneTransactionRecurringPurchaseHolding constructor(
    val holdingId: String,
    val purchaseToken: String,
    val quantity: Long,
    val tCount: Int,
    val upSyncPending: Boolean
)
