/*
 * Lists transaction states with numeric ids 1 to 8, and three open predicates group them, each
 * false unless a constant overrides it. The companion builds an id-to-state map when the class
 * initializes, for lookup by stored id.
 */
package com.selrivio.inappmarket.data.entity

import java.util.HashMap

enum class IAMTransactionState(private val id: Int, private val description: String) {
    /**
     * PURCHASED overrides nothing, so all three predicates return false for it.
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
    ADMIN_CANCELLED(8, "Admin Cancelled") {
        override fun isFailedOrPending() = true
    };

    open fun isFailedOrPending(): Boolean {
        return false
    }

    open fun purchaseValidationInProcess(): Boolean {
        return false
    }

    open fun purchaseValidated(): Boolean {
        return false
    }

    fun id() = id

    companion object {
        private val states = HashMap<Int, IAMTransactionState>()

        init {
            // Ids must be unique, because on a duplicate id the later constant would replace the
            // earlier one in the map.
            values().forEach {
                states.put(it.id, it)
            }
        }

        /**
         * Returns null for an id that no constant has, for example 9.
         */
        fun valueOf(transactionState: Int) = states.get(transactionState)

        /**
         * Returns ids 1, 4, 5, 6 and 7, which leaves out PENDING, UNSPECIFIED_STATE and
         * ADMIN_CANCELLED.
         */
        fun purchasedStates(): List<Int> = arrayListOf(PURCHASED.id(), ACKNOWLEDGE_IN_PROCESS.id(), ACKNOWLEDGED.id(), CONSUME_IN_PROCESS.id(), CONSUMED.id())
    }
}
