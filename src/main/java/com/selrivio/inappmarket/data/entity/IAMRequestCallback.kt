/*
 * A bare outcome signal: success or failure, with no result or error data.
 */
package com.selrivio.inappmarket.data.entity

interface IAMRequestCallback {
    fun onSuccess()

    fun onFailure()
}
