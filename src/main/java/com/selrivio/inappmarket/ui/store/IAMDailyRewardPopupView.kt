/*
 * Shows a daily reward popup that grants either a base reward or a doubled ad-watch reward, then
 * animates the gem balance rising before it closes. The companion's check decides whether the
 * popup is shown, inflates it into the given root, calls onCreateView and asks the callback to
 * load a reward ad. Each claim path shows the loader and passes one of the two reward products to
 * startPurchase, and the result comes back through onPurchaseRequestFinished or
 * onPurchaseRequestFailed. availableGems holds the balance seen when the view was built and is
 * compared with the SDK's current balance to work out the gems earned.
 */
package com.selrivio.inappmarket.ui.store

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.data.entity.IAMCallback
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.databinding.IamDailyRewardPopupViewBinding
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.service.remoteconfig.IAMRemoteConfigHelper
import com.selrivio.inappmarket.utils.IAMConstants
import com.selrivio.inappmarket.utils.IAMImageUtils
import com.selrivio.inappmarket.utils.IAMUIUtils

internal class IAMDailyRewardPopupView(context: Context, attr:AttributeSet?):
        IAMView(context, attr) {

    /**
     * Set only in onCreateView, so that method must run before any member that reads the binding.
     */
    lateinit var dailyRewardViewBinding:IamDailyRewardPopupViewBinding
    private val theme = SelriVioIAMSDK.instance!!.sdkTheme()
    /**
     * Snapshot of the balance when the view is built, and raised only when a finished request
     * shows a larger balance.
     */
    private var availableGems = SelriVioIAMSDK.instance!!.availableGems
    /**
     * The non-null assertions throw during inflation if a product is missing, which is why the
     * companion checks both products before inflating.
     */
    private val dailyRewardProduct = IAMHelperService.rewardProduct(IAMRewardType.DAILY_REWARD)!!
    private val daily2XRewardProduct = IAMHelperService.rewardProduct(IAMRewardType.DAILY_WATCH_AD_2X_REWARD)!!

    companion object {
        const val SCREEN_NAME = "IAMDailyRewardPopupView"
        fun checkAndShowDailyRewardPopupView(activity:Activity, rootView:ViewGroup,callback:IAMStoreViewCallback):Boolean {
            // All four conditions must hold; for example, with a maximum of 100 and a balance of
            // 100 gems, the popup is not shown.
            if( !IAMHelperService.isDailyRewardClaimed() &&
                    (SelriVioIAMSDK.instance!!.availableGems < IAMRemoteConfigHelper.dailyRewardMaxCount()) &&
                    (IAMHelperService.rewardProduct(IAMRewardType.DAILY_REWARD) != null) &&
                    (IAMHelperService.rewardProduct(IAMRewardType.DAILY_WATCH_AD_2X_REWARD) != null)) {
                val view = LayoutInflater.from(activity).inflate(R.layout.iam_daily_reward_popup_view, rootView,false)
                // Clears any existing children so the popup is the only content of rootView.
                rootView.removeAllViews()
                rootView.addView(view)
                (view as IAMDailyRewardPopupView).onCreateView(callback)
                IAMGoogleAnalytics.sendCustomEvent("IAM_DailyRewards_PopupShown", "IAM_DailyRewards","IAM_PopupShown","IAM_DailyRewards_PopupShown")
                callback.iamLoadRewardAd()
                IAMGoogleAnalytics.sendTracker("IAMDailyRewardPopupView")
                return true
            }
            // Returning false lets the caller go on without the popup.
            return false
        }
    }
    fun hideLoaderView() {
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.clLoaderView.visibility = View.INVISIBLE
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.pbLoaderView.stopAnimation()
    }

    private fun showLoaderView() {
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.clLoaderView.visibility = View.VISIBLE
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.pbLoaderView.startAnimation()
    }

    override fun onDataRefreshed() {

    }

    override fun isViewActive():Boolean {
        // Becomes false once the view is detached, so purchase results that arrive later are
        // ignored.
        return dailyRewardViewBinding.root.parent != null
    }

    override fun onBackPressed() {

        // Back acts like the close button and claims the base reward, but only when no request is
        // already showing the loader, which prevents duplicate requests.
        if(dailyRewardViewBinding.dailyRewardsPopupLoaderView.clLoaderView.visibility != View.VISIBLE) {
            showLoaderView()
            startPurchase(dailyRewardProduct,"rewards_popup")
        }
    }

    internal fun onCreateView(callback: IAMStoreViewCallback) {
        super.onCreateView(SCREEN_NAME)
        this.callback = callback
        // Binds to this view itself because the inflated layout's root is this class.
        dailyRewardViewBinding = IamDailyRewardPopupViewBinding.bind(this)

        dailyRewardViewBinding.ivDailyRewardClose.setImageDrawable(
            resources.getDrawable(theme.btnStoreClose))
        // Consumes clicks so they do not reach the views beneath the popup
        dailyRewardViewBinding.clDailyRewardsRoot.setOnClickListener {

        }
        hideLoaderView()
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.ivLoaderView.setImageDrawable(
            resources.getDrawable(theme.loaderIcon))

        dailyRewardViewBinding.tvDailyRewards.typeface = theme.fontTypeface
        dailyRewardViewBinding.tvGemsQuantity.typeface = theme.fontTypeface
        dailyRewardViewBinding.tvDailyRewardsClaimCTA.typeface = theme.fontTypeface

        dailyRewardViewBinding.tvStoreHeaderGemsCount.typeface = theme.fontTypeface
        // Shows the balance from before the claim; onPurchaseRequestFinished later animates it to
        // the new value.
        dailyRewardViewBinding.tvStoreHeaderGemsCount.text = IAMUIUtils.getFormattedNumber(availableGems)

        // Shows base plus extra quantity; for example, 10 and 5 display as 15.
        dailyRewardViewBinding.tvGemsQuantity.text =
            IAMUIUtils.getFormattedNumber(dailyRewardProduct.quantity+dailyRewardProduct.extraQuantity)

        // Uses a bundled drawable when the product names a known one, and otherwise loads the
        // image from a folder chosen by device resolution.
        if(!IAMProductImageDrawable.isUnknown(dailyRewardProduct.imageDrawable)) {

            dailyRewardViewBinding.ivDailyRewards.setImageDrawable(
                resources.getDrawable(IAMProductImageDrawable.drawableId(dailyRewardProduct.imageDrawable)))
        } else  {
            IAMImageUtils.loadIAPProductImage(context,
                dailyRewardViewBinding.ivDailyRewards, dailyRewardProduct,
                IAMConstants.iamProductImageFolderPath(IAMUIUtils.deviceResolution(context)))
        }
        // The main call to action claims the doubled ad-watch reward product.
        dailyRewardViewBinding.bgDailyRewardsClaimCTA.setOnClickListener {
            showLoaderView()
            startPurchase(daily2XRewardProduct,"rewards_popup")
        }
        // Closing does not dismiss the popup without a reward; it claims the base reward instead.
        dailyRewardViewBinding.ivDailyRewardClose.setOnClickListener {
            showLoaderView()
            startPurchase(dailyRewardProduct,"rewards_popup")
        }

        // Blocks clicks while the loader is shown
        dailyRewardViewBinding.dailyRewardsPopupLoaderView.clLoaderView.setOnClickListener {

        }
    }

    override fun onPurchaseRequestFinished() {
        if(isViewActive()) {
            dailyRewardViewBinding.clStoreHeaderGemsView.visibility = View.VISIBLE
            val latestAvailableGems = SelriVioIAMSDK.instance!!.availableGems
            // The gain decides the path; for example, going from 40 to 60 gems gives earned 20 and
            // event names ending in _20.
            if(latestAvailableGems > availableGems) {
                val earned = (latestAvailableGems - availableGems)
                IAMGoogleAnalytics.sendCustomEvent("IAM_WatchAd_collected_$earned","IAM_WatchAd","IAM_WatchAd_collected_$earned"
                    ,"IAM_WatchAd_collected_$earned")

                // Captured before availableGems is updated so the count animates from the old
                // balance to the new one.
                val from = availableGems
                availableGems = latestAvailableGems
                dailyRewardViewBinding.gemsCollectView.visibility = View.VISIBLE
                dailyRewardViewBinding.gemsCollectView.addAnimatorListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {


                        // Removing the listener keeps a later play of the same animation view from
                        // running this ending again.
                        dailyRewardViewBinding.gemsCollectView.removeAnimatorListener(this)
                        dailyRewardViewBinding.gemsCollectView.visibility = View.INVISIBLE
                        animateGemsCount(from,availableGems,dailyRewardViewBinding.tvStoreHeaderGemsCount, object :IAMCallback {
                            override fun call() {
                                // Waits 300 ms after the count animation before hiding the loader
                                // and closing.
                                dailyRewardViewBinding.clStoreHeaderGemsView.postDelayed({
                                    hideLoaderView()
                                    onCloseView(SCREEN_NAME)
                                },300)

                            }
                        })
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                dailyRewardViewBinding.gemsCollectView.playAnimation()
            } else {
                // With no gain in gems there is nothing to animate, so the popup closes right
                // away.
                onCloseView(SCREEN_NAME)
            }
        }
    }
    override fun onPurchaseRequestFailed(error: IAMPurchaseRequestError) {
        if(isViewActive()) {
            hideLoaderView()
            // Every failure hides the loader so the user can try again; only an already-purchased
            // error also closes the popup.
            if (error == IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED) {
                onCloseView(SCREEN_NAME)
            }
        }
    }
}
