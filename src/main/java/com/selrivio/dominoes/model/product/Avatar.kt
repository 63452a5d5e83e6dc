/*
 * Gives each avatar a product id, title and drawable, so market code can handle avatars as
 * IAMInventoryItem values through the three overridden accessors.
 */
package com.selrivio.dominoes.model.product

import androidx.annotation.DrawableRes
import com.selrivio.dominoes.R
import com.selrivio.inappmarket.data.entity.IAMInventoryItem

/**
 * The player avatars, sold in the in-app market as AVATARS products under the same product ids.
 * oldIconImg is the player icon an avatar took over, so a player who had that icon gets the avatar;
 * avatars added later have none.
 */
enum class Avatar(
    private val productId: String,
    private val title: String,
    @DrawableRes private val image: Int,
    private val oldIconImg: String?
) : IAMInventoryItem {
    RED("avatar_1", "Red", R.drawable.avatar_1, "player_icons/icon1.png"),
    BLUE("avatar_2", "Blue", R.drawable.avatar_2, "player_icons/icon2.png"),
    GREEN("avatar_3", "Green", R.drawable.avatar_3, "player_icons/icon3.png"),
    ORANGE("avatar_4", "Orange", R.drawable.avatar_4, "player_icons/icon4.png"),
    PURPLE("avatar_5", "Purple", R.drawable.avatar_5, null),
    BROWN("avatar_6", "Brown", R.drawable.avatar_6, null),
    GOLD("avatar_7", "Gold", R.drawable.avatar_7, null),
    PINK("avatar_8", "Pink", R.drawable.avatar_8, null);

    override fun productId(): String = productId

    override fun productTitle(): String = title

    override fun productImage(): Int = image

    fun oldIconImg(): String? = oldIconImg

    companion object {
        /**
         * Scans the eight constants and matches productId exactly, case included. An unknown id
         * such as "avatar_9" returns null rather than throwing as valueOf would.
         */
        fun avatarByProductId(productId: String): Avatar? = values().firstOrNull { it.productId == productId }

        /**
         * Returns a new list of all constants in declaration order, RED first, so a caller may
         * change it without touching the enum.
         */
        fun supportedInventoryItemList(): List<IAMInventoryItem> = values().toList()
    }
}
