/*
 * Lets the host screen close the store, handle a non-permanent user, and load or show reward ads.
 * Only iamShowRewardAd has a default.
 */
package com.selrivio.inappmarket.data.entity

/**
 * Events of the store views for the screen that shows them.
 */
interface IAMStoreViewCallback {
    fun iamClose()

    fun notPermanentUser()

    fun iamLoadRewardAd()

    /**
     * A screen that shows no reward ads answers that none could be loaded.
     */
    fun iamShowRewardAd(callback: IAMRewardAdRequestCallback) {
        callback.onRewardedAdFailedToLoad()
    }
}
