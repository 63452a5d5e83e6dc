/*
 * Display-ready product with an ownership flag; data-class equality compares every field,
 * including the mutable title.
 */
package com.selrivio.inappmarket.data.entity

import androidx.annotation.DrawableRes

data class IAMUserProduct(
    val productId: String,
    var title: String,
    val formattedPrice: String,
    val price: Long,
    @DrawableRes
    val imageDrawable: Int,
    val currency: IAMCurrency,
    val productType: IAMProductType,
    val isPurchased: Boolean
)
