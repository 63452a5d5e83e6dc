/*
 * Pairs each wallet status with a stored numeric code and builds the code lookup once, when the
 * companion loads.
 */
package com.selrivio.inappmarket.data.entity

/**
 * The id is the numeric code stored in user_wallet.status and resolved by valueOf(Int).
 */
enum class IAMUserWalletStatus(private val id: Int, private val description: String) {
    ACTIVE(1, "Active"),
    IN_ACTIVE(2, "In Active");

    fun id(): Int = id

    companion object {
        private val statuses: HashMap<Int, IAMUserWalletStatus> = HashMap()

        init {
            for (status in values()) {
                statuses[status.id] = status
            }
        }

        /**
         * An unknown code such as 3 returns null instead of throwing.
         */
        fun valueOf(status: Int): IAMUserWalletStatus? {
            return statuses[status]
        }
    }
}
