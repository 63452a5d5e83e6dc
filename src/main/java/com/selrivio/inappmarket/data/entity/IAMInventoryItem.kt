/*
 * The three accessors needed to show an app item: id, title and drawable resource.
 */
package com.selrivio.inappmarket.data.entity

import androidx.annotation.DrawableRes

/**
 * An item of the client app sold in the market, e.g. an avatar. productId matches IAMProduct.
 */
interface IAMInventoryItem {
    fun productId(): String

    fun productTitle(): String

    @DrawableRes
    fun productImage(): Int
}
