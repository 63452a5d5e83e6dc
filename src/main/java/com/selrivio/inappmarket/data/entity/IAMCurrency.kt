/*
 * Lists the ways a product can be paid for, each with a numeric id and a sorting rank, and maps a
 * stored id back to its entry through a map filled once from values().
 */
package com.selrivio.inappmarket.data.entity

enum class IAMCurrency(private val id: Int, private val description: String) {
    UNKNOWN(-1, "Unknown") {
        override fun sortingOrder(): Int {
            return -1
        }
    },
    REWARDS(1, "Rewards") {
        override fun sortingOrder(): Int {
            return 1
        }
    },
    WATCH_AD(2, "Watch Ad") {
        override fun sortingOrder(): Int {
            return 2
        }
    },
    REAL_MONEY(3, "Real Money") {
        override fun sortingOrder(): Int {
            return 3
        }
    },
    GEMS(4, "Gems") {
        override fun sortingOrder(): Int {
            return 4
        }
    },
    /**
     * FREE shares rank 1 with REWARDS, so ordering by sortingOrder alone leaves those two tied.
     */
    FREE(5, "Free") {
        override fun sortingOrder(): Int {
            return 1
        }
    };

    fun id(): Int = id

    abstract fun sortingOrder(): Int

    companion object {
        private val types: HashMap<Int, IAMCurrency> = HashMap()

        init {
            for (currency in values()) {
                types[currency.id] = currency
            }
        }

        /**
         * Returns UNKNOWN only for id -1; any other unlisted id gives null.
         */
        fun valueOf(itemCurrencyId: Int): IAMCurrency? {
            return types[itemCurrencyId]
        }
    }
}
