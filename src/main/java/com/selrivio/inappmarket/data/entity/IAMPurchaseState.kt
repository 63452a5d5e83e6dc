package com.selrivio.inappmarket.data.entity

import java.util.HashMap

/*
 *
 * PURCHASED - user has a right to the product.
 * PENDING - purchase is pending.
 * UNSPECIFIED_STATE - purchase state is unspecified.
 * ACKNOWLEDGE_IN_PROCESS - acknowledgment of the purchase is in process
 * ACKNOWLEDGED - acknowledgment of the purchase completed
 * CONSUME_IN_PROCESS - consumption of the purchased item is in process
 * CONSUMED -  purchase got consumed
 * ADMIN_CANCELLED - admin has terminated this purchase
 * */
enum class IAMPurchaseState(private val id: Int, private val description: String) {
    /**
     * Ids run from 1 to 8. Each state overrides at most one flag, and PURCHASED overrides none.
     */
    PURCHASED(1, "Purchased"),
    PENDING(2, "Pending") {
        override fun isFailedOrPending() = true
    },
    UNSPECIFIED_STATE(3, "Unspecified State") {
        override fun isFailedOrPending() = true
    },
    ACKNOWLEDGE_IN_PROCESS(4, "Acknowledge In Process") {
        override fun purchaseValidationInProcess() = true
    },
    ACKNOWLEDGED(5, "Acknowledged") {
        override fun purchaseValidated() = true
    },
    CONSUME_IN_PROCESS(6, "Consume In Process") {
        override fun purchaseValidationInProcess() = true
    },
    CONSUMED(7, "Consumed") {
        override fun purchaseValidated() = true
    },
    /**
     * An admin cancel counts as failed, in the same group as PENDING and UNSPECIFIED_STATE.
     */
    ADMIN_CANCELLED(8, "Admin Cancelled") {
        override fun isFailedOrPending() = true
    };

    open fun purchaseValidated() = false

    open fun purchaseValidationInProcess() = false

    open fun isFailedOrPending() = false

    fun id() = id

    companion object {
        private val states = HashMap<Int, IAMPurchaseState>()

        init {
            values().forEach { states[it.id] = it }
        }

        /**
         * Returns null for an unknown id.
         */
        fun valueOf(id: Int) = states[id]
        /**
         * These are exactly the states whose isFailedOrPending is false. They are returned as Int
         * ids so they match the stored purchaseState field.
         */
        fun purchasedStates(): List<Int> {
            return listOf(
                PURCHASED.id(),
                ACKNOWLEDGE_IN_PROCESS.id(),
                ACKNOWLEDGED.id(),
                CONSUME_IN_PROCESS.id(),
                CONSUMED.id()
            )
        }
    }
}
