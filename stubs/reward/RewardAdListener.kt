// Stand-in (with ads.AdManager) for the ad layer's reward-ad listener.
package reward

interface RewardAdListener {
    fun onAdLoaded()
    fun onAdClosed()
    fun onRewardedAdFailedToLoad()
    fun onRewardedAdFailedToShow()
    fun onUserEarnedReward()
}
