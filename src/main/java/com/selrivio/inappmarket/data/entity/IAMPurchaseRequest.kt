/*
 * One purchase attempt, with a fresh random UUID id per instance, starting in process.
 */
package com.selrivio.inappmarket.data.entity

import java.util.UUID

class IAMPurchaseRequest(val product: IAMProduct, val source: String) {
    val requestId: String = UUID.randomUUID().toString()
    var inProcess: Boolean = true
}
