/*
 * Exposes a parsed product list; an absent list comes back empty, never null.
 */
package com.selrivio.inappmarket.data.entity

/**
 * Gson target of the default product list that ships with the client.
 */
class DefaultIAMProductData(private val products: List<IAMProduct>? = null) {
    fun buildIamProductList(): List<IAMProduct> = products.orEmpty()
}
