/*
 * Delivers a fetched server time as a long, or a failure with no detail.
 */
package com.selrivio.inappmarket.data.entity

interface IAMServerTimeCallback {
    fun onSuccess(serverTime: Long)

    fun onFail()
}
