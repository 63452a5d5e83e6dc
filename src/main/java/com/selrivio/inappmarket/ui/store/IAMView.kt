package com.selrivio.inappmarket.ui.store

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequest
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestCallback
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.service.IAMProductPurchaseService
import com.selrivio.inappmarket.ui.store.custom.IAMBackHandleView
import com.selrivio.inappmarket.utils.IAMUIUtils
import kotlin.math.abs

/**
 * Base view class for IAP Market store UI components
 *
 * [context] context of UI component where view is inflated
 */
abstract class IAMView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : IAMBackHandleView(context, attrs), IAMDataRefreshCallback {

    companion object {
        const val IAM_VIEW_PREFIX = "IAM_"
    }

    /**
     * callback object to inform parent about store view events
     * i.e. closing the view or showing a reward ad
     */
    internal lateinit var callback: IAMStoreViewCallback

    /**
     * It handles animation on gems counts
     *
     * [fromCount] gems count before animation start
     * [toCount] gems count after animation ends
     */
    internal fun animateGemsCount(
        fromCount: Long,
        toCount: Long,
        tvGems: TextView,
        callback: IAMCallback
    ) {
        // Don't animate gems count, if gems count is equal or greater than 10000
        // instead update gems count instantly
        if (toCount >= 10000) {
            // Large targets skip the animation entirely. The text and the callback are applied at
            // once, before this method returns.
            tvGems.text = IAMUIUtils.getFormattedNumber(toCount)
            callback.call()
            return
        }

        // The animator runs from 0 to the difference and each frame adds fromCount back. For
        // example, 40 to 100 animates 0..60 and shows 40..100. If fromCount is larger, the values
        // are negative and the count runs downward.
        val animator = ValueAnimator.ofInt(0, (toCount - fromCount).toInt()).apply {
            addUpdateListener { animation ->
                tvGems.text = (fromCount + (animation.animatedValue as Int)).toString()
            }
            // Shows the final count and notifies the caller once the animation ends
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Frames in between show plain digits; only the final value uses the formatted
                    // number.
                    tvGems.text = IAMUIUtils.getFormattedNumber(toCount)
                    callback.call()
                }
            })
        }
        val diff = abs(toCount - fromCount)
        // The duration is in milliseconds and grows with the gap, within 300 to 1500. For example,
        // a gap of 10 gives 300, 500 gives 800, and 2000 gives 1500.
        animator.duration = when {
            diff < 20 -> 300
            diff > 1200 -> 1500
            else -> 300 + diff
        }
        animator.start()
    }

    internal fun onCloseView(screenName: String) {
        // The key must match the one built in onCreateView, or this view stays registered after it
        // closes.
        SelriVioIAMSDK.instance!!.unregisterIAMDataRefreshCallback("${IAM_VIEW_PREFIX}${screenName}")
        callback.iamClose()
    }

    internal fun onCreateView(screenName: String) {
        SelriVioIAMSDK.instance!!.registerIAMDataRefreshCallback(
            "${IAM_VIEW_PREFIX}${screenName}",
            this
        )
    }

    init {
        // This runs on every construction and needs SelriVioIAMSDK.instance to be set already;
        // otherwise !! throws.
        SelriVioIAMSDK.instance!!.clientCallback.fetchServerTime(null)
    }

    internal abstract fun isViewActive(): Boolean

    internal abstract fun onPurchaseRequestFailed(error: IAMPurchaseRequestError)

    internal abstract fun onPurchaseRequestFinished()

    /**
     * Initiate In app purchase request
     *
     * @param: product on which purchase request initiated
     **/
    internal fun startPurchase(product: IAMProduct, source: String) {
        IAMProductPurchaseService.initiatePurchase(IAMPurchaseRequest(
            product, source
        ), object : IAMPurchaseRequestCallback {
            // The purchase service asks this to learn whether the view still wants the result.
            override fun isActiveRequest(): Boolean {
                return isViewActive()
            }

            override fun onPurchaseRequestFailed(error: IAMPurchaseRequestError) {
                this@IAMView.onPurchaseRequestFailed(error)
            }

            override fun onPurchaseRequestFinished() {
                this@IAMView.onPurchaseRequestFinished()
            }

            override fun requestingActivity(): Activity {
                // The view must be inflated with an Activity context, or this cast throws.
                return context as Activity
            }

            override fun showRewardAd(rewardAdCallback: IAMRewardAdRequestCallback) {
                callback.iamShowRewardAd(rewardAdCallback)
            }
        })
    }
}
