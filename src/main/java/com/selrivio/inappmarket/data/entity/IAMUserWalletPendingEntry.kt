package com.selrivio.inappmarket.data.entity

/**
 * One change of the wallet not yet folded into it: a row of user_wallet_pending_entry. A credit
 * has a positive quantity, a debit a negative one.
 */
class IAMUserWalletPendingEntry(
    val entryId: String,
    val quantity: Long,
    val productType: IAMProductType,
    val upSyncPending: Boolean
)
