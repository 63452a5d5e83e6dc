/*
 * Shows a popup that offers the remove-ads product and closes itself once a purchase attempt ends.
 * The companion's checkAndShowRemoveAdsPopupView inflates the layout into a root view and calls
 * onCreateView, which binds views, applies the theme, wires the click handlers and then loads the
 * product. Without a product, a loader is shown until the Google service finishes its product
 * query. Purchase outcomes arrive through onPurchaseRequestFinished or onPurchaseRequestFailed.
 * removeAdsViewBinding is lateinit and assigned in onCreateView, so every other member needs
 * onCreateView to have run first.
 */
package com.selrivio.inappmarket.ui.store

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.data.entity.IAMCallback
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.service.IAMGoogleService
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.databinding.IamRemoveAdsPopupViewBinding
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMConstants
import com.selrivio.inappmarket.utils.IAMImageUtils
import com.selrivio.inappmarket.utils.IAMUIUtils

internal class IAMRemoveAdsPopupView(context: Context, attrs: AttributeSet?) : IAMView(context, attrs) {
    private val theme: IAMSDKTheme
    private lateinit var removeAdsViewBinding: IamRemoveAdsPopupViewBinding
    /**
     * Gem balance read at construction; it is the baseline for spotting gems gained while a
     * purchase attempt runs.
     */
    private var availableGems = 0L

    init {
        theme = SelriVioIAMSDK.getInstance()!!.sdkTheme()
        availableGems = SelriVioIAMSDK.getInstance()!!.availableGems
    }

    override fun isViewActive(): Boolean {
        // Active means still attached to a parent, so the asynchronous callbacks below skip work
        // once the popup has been removed; calling this before onCreateView throws because the
        // binding is unassigned.
        return removeAdsViewBinding.getRoot().parent != null
    }

    override fun onDataRefreshed() {
    }

    private fun hideLoaderView() {
        removeAdsViewBinding.removeAdsPopupLoaderView.clLoaderView.visibility = INVISIBLE
        removeAdsViewBinding.removeAdsPopupLoaderView.pbLoaderView.stopAnimation()
    }

    /**
     * With a product, the content is filled in directly; with null, a loader is shown and the
     * product query is retried once results arrive.
     */
    private fun loadProductDetails(product: IAMProduct?) {
        if (product != null) {
            hideLoaderView()
            removeAdsViewBinding.ivRemoveAds.visibility = VISIBLE
            removeAdsViewBinding.tvRemoveAdsTitle.visibility = VISIBLE
            removeAdsViewBinding.tvRemoveAdsCTA.visibility = VISIBLE
            removeAdsViewBinding.tvRemoveAdsTitle.text = product.title
            removeAdsViewBinding.tvRemoveAdsCTA.text = product.formattedPrice

            // Known drawable types come from bundled resources; unknown ones are loaded from a
            // folder chosen by the device's resolution.
            if (!IAMProductImageDrawable.isUnknown(product.imageDrawable)) {
                removeAdsViewBinding.ivRemoveAds.setImageDrawable(
                    getResources().getDrawable(
                        IAMProductImageDrawable.drawableId(product.imageDrawable)
                    )
                )
            } else {
                IAMImageUtils.loadIAPProductImage(
                    getContext(),
                    removeAdsViewBinding.ivRemoveAds, product,
                    IAMConstants.iamProductImageFolderPath(IAMUIUtils.deviceResolution(getContext()))
                )
            }

            // For example, quantity 100 and extraQuantity 50 give "+150 " followed by the free
            // string; a sum of zero or less hides the row.
            if ((product.quantity + product.extraQuantity) > 0) {
                removeAdsViewBinding.llExtraGems.visibility = VISIBLE
                removeAdsViewBinding.tvGemsQuantity.text = "+" + IAMUIUtils.getFormattedNumber(product.quantity + product.extraQuantity) + " " + getResources().getString(R.string.free)
            } else {
                removeAdsViewBinding.llExtraGems.visibility = GONE
            }

            removeAdsViewBinding.tvRemoveAdsCTA.setOnClickListener {
                // The loader's root swallows clicks, so showing it first stops repeated taps on
                // the call-to-action while the purchase is in progress.
                showLoaderView()
                startPurchase(product, "remove_ads_popup")
            }
        } else {
            showLoaderView()
            SelriVioIAMSDK.getInstance()!!.iamGoogleService().requestToQueryProductDetails(object :
                IAMGoogleService.ProductQueryRequestCallback {
                override fun onProductQueryFinished() {
                    // The query may finish after the popup has closed, so nothing is touched
                    // unless it is still attached.
                    if (isViewActive()) {
                        val product = IAMHelperService.removeAdsProduct()
                        // Only a non-null product is passed back in, so this cannot start another
                        // query; if the product is still missing, the popup closes.
                        if (product != null) {
                            loadProductDetails(product)
                        } else {
                            onCloseView(SCREEN_NAME)
                        }
                    }
                }
            })
        }
    }

    private fun showLoaderView() {
        removeAdsViewBinding.removeAdsPopupLoaderView.clLoaderView.visibility = VISIBLE
        removeAdsViewBinding.removeAdsPopupLoaderView.pbLoaderView.startAnimation()
    }

    internal fun onCreateView(callback : IAMStoreViewCallback, product: IAMProduct?) {
        super.onCreateView(SCREEN_NAME)
        this.callback = callback
        // The binding must exist before anything below uses it, and loadProductDetails runs last
        // so the theme and handlers are set before content appears.
        removeAdsViewBinding = IamRemoveAdsPopupViewBinding.bind(this)
        removeAdsViewBinding.ivRemoveAdsClose.setImageDrawable(getResources().getDrawable(theme.btnStoreClose))
        removeAdsViewBinding.removeAdsPopupLoaderView.ivLoaderView.setImageDrawable(getResources().getDrawable(theme.loaderIcon))

        removeAdsViewBinding.clRemoveAdsRoot.setOnClickListener {
            // Consumes clicks so they don't reach the views below the popup
        }

        removeAdsViewBinding.tvStoreHeaderGemsCount.text = IAMUIUtils.getFormattedNumber(availableGems)

        removeAdsViewBinding.tvRemoveAdsTitle.setTypeface(theme.fontTypeface)
        removeAdsViewBinding.tvGemsQuantity.setTypeface(theme.fontTypeface)
        removeAdsViewBinding.tvStoreHeaderGemsCount.setTypeface(theme.fontTypeface)
        removeAdsViewBinding.tvRemoveAdsCTA.setTypeface(theme.fontTypeface)

        removeAdsViewBinding.removeAdsPopupLoaderView.clLoaderView.setOnClickListener {
            // Blocks interaction while the loader is shown
        }

        removeAdsViewBinding.ivRemoveAdsClose.setOnClickListener {
            onCloseView(SCREEN_NAME)

            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_RemoveAds_PopupClose",
                "IAM_RemoveAds",
                "IAM_PopupClose",
                "IAM_RemoveAds_PopupClose"
            )
        }

        loadProductDetails(product)
    }

    override fun onPurchaseRequestFailed(error: IAMPurchaseRequestError) {
        if (isViewActive()) {
            hideLoaderView()
            // An already-owned product leaves nothing to offer, so the popup closes.
            if (error == IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED) {
                onCloseView(SCREEN_NAME)
            } else {
                val newAvailableGems = SelriVioIAMSDK.getInstance()!!.availableGems
                // A failed request can still have raised the balance. For example, a baseline of
                // 200 and a new balance of 350 give a diff of 150, and the event name ends in
                // "_150".
                if (newAvailableGems > availableGems) {
                    val diff = newAvailableGems - availableGems
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_RemoveAds_Purchase_collected_" + (diff),
                        "IAM_RemoveAds",
                        "IAM_RemoveAds_Purchase_collected_" + (diff),
                        "IAM_RemoveAds_Purchase_collected_" + (diff)
                    )

                    // The old balance is captured before the field is overwritten so the header
                    // count can animate from the old value to the new one.
                    val fromGems = availableGems
                    availableGems = newAvailableGems

                    removeAdsViewBinding.gemsCollectView.visibility = VISIBLE
                    removeAdsViewBinding.gemsCollectView.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // Removing the listener inside its own callback keeps a later playback
                            // from running the count animation and close again.
                            removeAdsViewBinding.gemsCollectView.removeAnimatorListener(this)
                            removeAdsViewBinding.gemsCollectView.visibility = INVISIBLE
                            this@IAMRemoveAdsPopupView.animateGemsCount(
                                fromGems,
                                availableGems,
                                removeAdsViewBinding.tvStoreHeaderGemsCount, object : IAMCallback {
                                    override fun call() {
                                        // The close is delayed by 300 ms after the count animation
                                        // ends so the final number stays visible briefly.
                                        removeAdsViewBinding.clStoreHeaderGemsView.postDelayed({
                                            onCloseView(SCREEN_NAME)
                                        }, 300)
                                    }
                                })
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                    removeAdsViewBinding.gemsCollectView.playAnimation()
                } else {
                    // No gems were gained, so there is nothing to show and the popup closes at
                    // once.
                    onCloseView(SCREEN_NAME)
                }
            }
        }
    }

    /**
     * The popup closes once the request finishes, but only if it is still attached.
     */
    override fun onPurchaseRequestFinished() {
        if (isViewActive()) {
            onCloseView(SCREEN_NAME)
        }
    }

    override fun onBackPressed() {
        // Back sends the same close event as the close button before closing.
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_RemoveAds_PopupClose",
            "IAM_RemoveAds",
            "IAM_PopupClose",
            "IAM_RemoveAds_PopupClose"
        )
        onCloseView(SCREEN_NAME)
    }

    companion object {
        const val SCREEN_NAME: String = "IAMRemoveAdsPopupView"
        /**
         * Returns false if remove-ads is already purchased, or if no product is cached and
         * forceOpen is false. With forceOpen and no product, the popup opens in its loader state.
         */
        fun checkAndShowRemoveAdsPopupView(
            activity: Activity,
            rootView: ViewGroup,
            callback: IAMStoreViewCallback,
            forceOpen: Boolean
        ): Boolean {
            if (IAMHelperService.isRemoveAdsPurchased()) {
                return false
            }

            val product = IAMHelperService.removeAdsProduct()
            if (forceOpen || product != null) {
                val removeAdsPopup = LayoutInflater.from(activity)
                    .inflate(R.layout.iam_remove_ads_popup_view, rootView, false)

                // Existing children are cleared so the popup is the only content of rootView.
                rootView.removeAllViews()
                // The popup is attached before onCreateView so isViewActive already reports true
                // when any loading callback arrives.
                rootView.addView(removeAdsPopup)
                (removeAdsPopup as IAMRemoveAdsPopupView).onCreateView(callback, product)

                IAMGoogleAnalytics.sendCustomEvent("IAM_RemoveAds_PopupShown",
                    "IAM_RemoveAds",
                    "IAM_PopupShown",
                    "IAM_RemoveAds_PopupShown")
                IAMGoogleAnalytics.sendTracker(SCREEN_NAME)
                return true
            }
            return false
        }
    }
}
