/*
 * Maps each in-app product category to a numeric id, the drawable resources that style its store
 * tab, card, header and popup, and the heading shown above its store section. Each constant
 * overrides the abstract style methods, so adding a category forces every one of them to be
 * supplied. Headings come from a local string resource, an empty string, or, for PIECE and BOARD,
 * the client held by the SDK singleton. The companion builds an id-to-type table once when the
 * class initialises, so stored ids can be turned back into constants with valueOf(Int).
 */
package com.selrivio.inappmarket.data.entity

import android.content.Context
import androidx.annotation.DrawableRes
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import java.util.HashMap

/*
 * UNKNOWN_PRODUCT - represents unknown product type, this is the type which we couldn't identify
 * REMOVE_ADS_PRODUCT - represents remove ads product, "remove_ads"
 * GEMS - represents gems products, the only product type supported by the wallet
 * PIECE - represents products which changes based on product type(Piece), heading comes from the client
 * BOARD - represents products which changes based on product type Board, heading comes from the client
 * AVATARS - represents products which are list of avatars
 * HINT - represents hint products
 * UNDO - represents undo products
 *
 * */
enum class IAMProductType(private val id: Int, private val description: String) {
    /**
     * Every drawable method here returns -1, which is never a generated resource id, so these
     * values name no drawable.
     */
    UNKNOWN_PRODUCT(-1, "Unknown_Product") {
        override fun productTabBG() = -1

        override fun productTabHighlighter() = -1

        override fun productCardBG() = -1

        override fun productHeaderBG() = -1

        override fun productTabDisabled(): Int = -1

        override fun productPopupBG() = -1

        override fun isClientSpecificProduct() = false

        override fun storeHeading(context: Context) = ""
    },
    /**
     * Shares the purple tab, highlighter and header with GEMS but has its own card and popup
     * backgrounds.
     */
    REMOVE_ADS_PRODUCT(1, "remove_ads") {
        override fun productTabBG() = R.drawable.tab_purple

        override fun productTabHighlighter() = R.drawable.tab_purple_highlighter

        override fun productCardBG() = R.drawable.remove_ads_product_bg

        override fun productHeaderBG(): Int = R.drawable.inventory_product_header_purple_bg

        override fun productTabDisabled(): Int = R.drawable.tab_disabled

        override fun productPopupBG(): Int = R.drawable.remove_ads_popup_bg

        override fun isClientSpecificProduct() = false

        override fun storeHeading(context: Context) = ""

    },
    GEMS(2, "gems") {
        override fun productTabBG() = R.drawable.tab_purple

        override fun productTabHighlighter() = R.drawable.tab_purple_highlighter

        override fun productCardBG() = R.drawable.inventory_product_purple_bg

        override fun productHeaderBG(): Int = R.drawable.inventory_product_header_purple_bg

        override fun productTabDisabled(): Int = R.drawable.tab_disabled

        override fun productPopupBG(): Int = R.drawable.inventory_product_purple_bg

        override fun isClientSpecificProduct() = false

        // Resolved on each call through the given context, so the heading follows the context's
        // current configuration.
        override fun storeHeading(context: Context): String {
            return context.resources.getString(R.string.gems)
        }

    },
    PIECE(3, "Piece") {
        override fun productTabBG() = R.drawable.tab_blue

        override fun productTabHighlighter() = R.drawable.tab_blue_highlighter

        override fun productCardBG() = R.drawable.inventory_product_blue_bg

        override fun productHeaderBG(): Int = R.drawable.inventory_product_header_blue_bg

        override fun productTabDisabled(): Int = R.drawable.tab_disabled

        override fun productPopupBG(): Int = R.drawable.inventory_product_blue_bg

        override fun isClientSpecificProduct() = true

        // Client-specific heading. The !! throws NullPointerException if
        // SelriVioIAMSDK.getInstance() is null, so the SDK must be set up before this is called.
        override fun storeHeading(context: Context) =
            SelriVioIAMSDK.getInstance()!!.client.storeHeading(this, context)
    },
    BOARD(4, "Board") {
        override fun productTabBG() = R.drawable.tab_orange

        override fun productTabHighlighter() = R.drawable.tab_orange_highlighter

        override fun productCardBG() = R.drawable.inventory_product_orange_bg

        override fun productHeaderBG(): Int = R.drawable.inventory_product_header_orange_bg

        override fun productTabDisabled(): Int = R.drawable.tab_disabled

        override fun productPopupBG(): Int = R.drawable.inventory_product_orange_bg

        override fun isClientSpecificProduct() = true

        override fun storeHeading(context: Context) =
            SelriVioIAMSDK.getInstance()!!.client.storeHeading(this, context)
    },
    /**
     * Counted as client-specific, yet its heading comes from this library's own string resource
     * rather than from the client.
     */
    AVATARS(5, "Avatars") {
        override fun productTabBG() = R.drawable.tab_teal

        override fun productTabHighlighter() = R.drawable.tab_teal_highlighter

        override fun productCardBG() = R.drawable.inventory_product_teal_bg

        override fun productHeaderBG(): Int = R.drawable.inventory_product_header_teal_bg

        override fun productTabDisabled(): Int = R.drawable.tab_disabled

        override fun productPopupBG(): Int = R.drawable.inventory_product_teal_bg

        override fun isClientSpecificProduct() = true

        override fun storeHeading(context: Context): String {
            return context.resources.getString(R.string.avatars)
        }

    },
    /**
     * HINT and UNDO return 0 for every drawable, which Android treats as the null resource id, and
     * an empty heading, so they carry no store styling of their own.
     */
    HINT(6, "Hints") {
        override fun productTabBG() = 0

        override fun productTabHighlighter() = 0

        override fun productCardBG() = 0

        override fun productHeaderBG(): Int = 0

        override fun productTabDisabled(): Int = 0

        override fun productPopupBG(): Int = 0

        override fun isClientSpecificProduct() = true

        override fun storeHeading(context: Context) = ""
    },
    UNDO(7, "Undo") {
        override fun productTabBG() = 0

        override fun productTabHighlighter() = 0

        override fun productCardBG() = 0

        override fun productHeaderBG(): Int = 0

        override fun productTabDisabled(): Int = 0

        override fun productPopupBG(): Int = 0

        override fun isClientSpecificProduct() = true

        override fun storeHeading(context: Context) = ""
    };

    /**
     * Each style method returns a drawable id from this library's R class, apart from the -1 and 0
     * values of UNKNOWN_PRODUCT, HINT and UNDO.
     */
    abstract fun productCardBG(): Int
    abstract fun productHeaderBG(): Int

    @DrawableRes
    abstract fun productTabDisabled(): Int

    @DrawableRes
    abstract fun productTabBG(): Int

    @DrawableRes
    abstract fun productTabHighlighter(): Int

    @DrawableRes
    abstract fun productPopupBG(): Int
    fun id(): Int = id

    /**
     * True for PIECE, BOARD, AVATARS, HINT and UNDO; false for UNKNOWN_PRODUCT, REMOVE_ADS_PRODUCT
     * and GEMS.
     */
    abstract fun isClientSpecificProduct(): Boolean

    abstract fun storeHeading(context: Context): String

    companion object {
        private val types = HashMap<Int, IAMProductType>()

        /**
         * Runs after all constants exist, so values() is complete; the ids -1 to 7 are distinct,
         * so no entry overwrites another.
         */
        init {
            for (type in values())
                types[type.id] = type
        }

        /**
         * Overloads the enum's built-in valueOf(String) and returns null for an id with no
         * constant, e.g. valueOf(3) gives PIECE but valueOf(0) gives null rather than
         * UNKNOWN_PRODUCT.
         */
        fun valueOf(id: Int) = types[id]

        /**
         * Only GEMS is listed, and a new list is built on each call.
         */
        fun walletSupportedProductTypes(): List<IAMProductType> = listOf(GEMS)
    }
}
