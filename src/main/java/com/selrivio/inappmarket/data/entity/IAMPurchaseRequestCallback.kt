/*
 * The requester supplies the Activity, shows reward ads when asked, and hears of failure or
 * completion.
 */
package com.selrivio.inappmarket.data.entity

import android.app.Activity

/**
 * The requester's side of one purchase request.
 */
interface IAMPurchaseRequestCallback {
    fun requestingActivity(): Activity

    fun isActiveRequest(): Boolean

    fun showRewardAd(rewardAdCallback: IAMRewardAdRequestCallback)

    fun onPurchaseRequestFailed(error: IAMPurchaseRequestError)

    fun onPurchaseRequestFinished()
}
