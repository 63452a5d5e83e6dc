/*
 * savedServerTime answers directly, while fetchServerTime reports through a callback that may be
 * null. inventoryItem may return null for an unmatched id.
 */
package com.selrivio.inappmarket.data.entity

/**
 * What the SDK asks of the client app: its theme, the server time, its inventory items and its
 * error log.
 */
interface IAMClientCallback {
    fun sdkTheme(): IAMSDKTheme

    fun savedServerTime(): Long

    fun fetchServerTime(callback: IAMServerTimeCallback?)

    fun logException(message: String?, exception: Exception?)

    fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem>

    fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem?
}
