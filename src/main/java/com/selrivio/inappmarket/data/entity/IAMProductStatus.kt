/*
 * Two product states, ACTIVE with id 1 and IN_ACTIVE with id 2. valueOf turns a stored integer
 * back into its state through a map filled once from values(), and returns null for any other
 * number.
 */
package com.selrivio.inappmarket.data.entity

internal enum class IAMProductStatus(private val id: Int, private val description: String) {
    ACTIVE(1, "Active"),
    IN_ACTIVE(2, "In Active");

    fun id(): Int = id

    companion object {
        private val statuses: HashMap<Int, IAMProductStatus> = HashMap()

        init {
            for (status in values()) {
                statuses[status.id] = status
            }
        }

        fun valueOf(status: Int): IAMProductStatus? {
            return statuses[status]
        }
    }
}
