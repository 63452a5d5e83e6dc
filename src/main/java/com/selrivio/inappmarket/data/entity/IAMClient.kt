package com.selrivio.inappmarket.data.entity

import android.content.Context
import com.selrivio.inappmarket.R

/**
 * Describes each host game the store can run in: its numeric id, the product types its inventory
 * offers, and the localized heading shown above a product type's section. An id read from storage
 * is turned back into a client through valueOf(Int), which looks it up in a map built once from
 * all entries. A heading of an empty string means that client has no heading for that type.
 */
enum class IAMClient(private val id: Int, private val description: String) {
    /**
     * Chess, Water Sort and Checkers each give headings only for PIECE and BOARD, so GEMS, AVATARS
     * and REMOVE_ADS_PRODUCT get "" from them.
     */
    CHESS(1, "Chess") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.BOARD,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * Offers only ads removal, gems and avatars, though its storeHeading still returns headings
     * for PIECE and BOARD.
     */
    WATER_SORT(2, "WaterSort") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.AVATARS
            )
        }
    },
    CHECKERS(3, "Checkers") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.BOARD,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * The only client that also returns headings for GEMS and AVATARS; BOARD has a heading even
     * though it is not among its inventory types.
     */
    BEAD_16(4, "Bead16") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.GEMS -> context.resources.getString(R.string.gems)
                IAMProductType.PIECE -> context.resources.getString(R.string.piece)
                IAMProductType.BOARD -> context.resources.getString(R.string.board)
                IAMProductType.AVATARS -> context.resources.getString(R.string.avatars)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.AVATARS
            )
        }
    },
    /**
     * PIECE is headed with the domino string rather than the piece string used by the other
     * clients.
     */
    DOMINOES(5, "Dominoes") {
        override fun storeHeading(productType: IAMProductType, context: Context): String {
            return when (productType) {
                IAMProductType.PIECE -> context.resources.getString(R.string.domino)
                else -> ""
            }
        }

        override fun supportedInventoryProductsTypes(): List<IAMProductType> {
            return listOf(
                IAMProductType.REMOVE_ADS_PRODUCT,
                IAMProductType.GEMS,
                IAMProductType.PIECE,
                IAMProductType.AVATARS
            )
        }
    };

    fun id(): Int = id

    abstract fun storeHeading(productType: IAMProductType, context: Context): String

    abstract fun supportedInventoryProductsTypes(): List<IAMProductType>

    companion object {
        // Maps each client's id to its entry; the companion is initialised after all entries
        // exist, so values() is complete when this map is filled.
        private val clients: HashMap<Int, IAMClient> = HashMap()

        init {
            for (client in values()) {
                clients[client.id] = client
            }
        }

        // Overloads the enum's name-based valueOf with an id lookup, returning null for any id not
        // listed, for example 0 or 6.
        fun valueOf(id: Int): IAMClient? {
            return clients[id]
        }
    }
}
