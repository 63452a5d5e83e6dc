/*
 * Defines two transaction types with numeric ids and looks them up by id through a map that the
 * companion builds.
 */
package com.selrivio.inappmarket.data.entity

import java.util.HashMap

enum class IAMTransactionType(private val id: Int, private val description: String) {
    PURCHASE(1, "Purchase"),
    REDEEM(2, "Redeem");

    fun id() = id

    companion object {
        private val types = HashMap<Int, IAMTransactionType>()

        init {
            values().forEach {
                types.put(it.id, it)
            }
        }

        /**
         * Only 1 and 2 map to a type, and any other value returns null.
         */
        fun valueOf(transactionRequest: Int) = types.get(transactionRequest)
    }
}
