// Stand-in for the app's ad layer over an ad network that is not here: banners stay empty,
// interstitials are never ready, and a reward ad "loads" on the next main-loop turn and, when shown,
// reports the reward and the close, so the app's reward paths run.
package ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import reward.RewardAdListener

enum class AdType { INTERSTITIAL, REWARD, BANNER, APP_OPEN }

interface AdCloseListener {
    fun onAdClosed()
}

class AdManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var rewardLoading = false
    private var rewardLoaded = false
    private var rewardListener: RewardAdListener? = null
    private var adCloseListener: AdCloseListener? = null

    fun loadBanner(activity: Activity, container: FrameLayout) {}

    fun showBanner(activity: Activity, container: FrameLayout) {}

    fun destroyBanner(removeView: Boolean) {}

    fun loadInterstitial(activity: Activity) {}

    fun isInterstitialReady(): Boolean = false

    fun setAdCloseListener(listener: AdCloseListener) {
        adCloseListener = listener
    }

    /** Nothing is ever ready, so nothing shows. */
    fun showInterstitial(activity: Activity) {}

    fun loadRewardAd(activity: Activity) {
        if (rewardLoaded || rewardLoading) return
        rewardLoading = true
        handler.post {
            rewardLoading = false
            rewardLoaded = true
            rewardListener?.onAdLoaded()
        }
    }

    fun isRewardAdLoaded(): Boolean = rewardLoaded

    fun isRewardAdLoading(): Boolean = rewardLoading

    fun setRewardListener(listener: RewardAdListener) {
        rewardListener = listener
    }

    fun showRewardAd(activity: Activity) {
        val listener = rewardListener
        if (!rewardLoaded) {
            listener?.onRewardedAdFailedToShow()
            return
        }
        rewardLoaded = false
        listener?.onUserEarnedReward()
        listener?.onAdClosed()
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {}

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
