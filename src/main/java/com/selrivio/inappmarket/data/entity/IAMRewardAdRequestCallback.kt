/*
 * Follows a reward ad from load request through loading, reward and closing, with separate failure
 * reports for loading and showing.
 */
package com.selrivio.inappmarket.data.entity

/**
 * Events of the reward ad shown for a purchase request.
 */
interface IAMRewardAdRequestCallback {
    fun rewardVideoLoadRequested()

    fun rewardVideoLoading()

    /**
     * Returns whether the ad should still be shown.
     */
    fun onRewardedAdLoaded(adLoaded: Boolean): Boolean

    fun onUserEarnedReward()

    fun onRewardAdClosed()

    fun onRewardedAdFailedToLoad()

    fun onRewardedAdFailedToShow()
}
