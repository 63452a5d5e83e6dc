/*
 * Shows a pop-up for one gem-priced inventory product, where the user can buy it once or see that
 * it is already bought. The companion function looks the product up, checks the gem balance,
 * inflates the layout into the given root view and hands the new view to onCreateView.
 * onCreateView binds the views, applies the theme and wires the clicks. The price button starts a
 * purchase with the loader shown, and the failed or finished purchase callbacks hide the loader
 * and usually close the pop-up. The purchase field, re-read by populatePurchaseDetails, decides
 * which of the price or purchased rows is visible and whether the price button reacts.
 */
package com.selrivio.inappmarket.ui.store

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.databinding.IamInventoryProductPopupViewBinding
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics

/**
 * The layout iam_inventory_product_popup_view must have this class as its root, because the
 * companion casts the inflated view to it.
 */
class IAMInventoryProductPopupView(context: Context, attributeSet: AttributeSet?) : IAMView(context, attributeSet) {
    private val theme: IAMSDKTheme = SelriVioIAMSDK.getInstance()!!.sdkTheme()
    private lateinit var inventoryProductViewBinding: IamInventoryProductPopupViewBinding
    /**
     * Holds the stored one-time purchase for the product, or null when it is not bought; it is
     * refreshed only by populatePurchaseDetails.
     */
    private var purchase: IAMPurchase? = null
    /**
     * Set in onCreateView; onBackPressed and populatePurchaseDetails read it, so they must not run
     * before onCreateView.
     */
    private lateinit var userProduct: IAMUserProduct

    /* Checks the inventory product and shows the pop-up */
    companion object {
        /**
         * Returns false when the product id has no client-supported user product or the balance is
         * too low, and true once the pop-up is shown. With 50 gems available and a price of 80, it
         * shows the insufficient-gems toast, opens the gems market and returns false.
         */
        fun checkAndShowInventoryProductPopupView(productId: String, activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback, source : String = "client"): Boolean {
            val userProduct: IAMUserProduct = IAMHelperService.getClientSupportedUserProductByProductId(productId) ?: return false
            val selriVioIAMSDK: SelriVioIAMSDK = SelriVioIAMSDK.getInstance()!!

            // Check for balance
            if(selriVioIAMSDK.getAvailableGems() < userProduct.price) {
                Toast.makeText(activity, activity.resources.getString(R.string.insufficient_gems), Toast.LENGTH_LONG).show()
                selriVioIAMSDK.showInAppMarketView(activity, rootView, callback, IAMProductType.GEMS)
                return false
            }

            // The view is inflated without attaching, then the root is emptied so the pop-up
            // becomes its only child.
            val view: View = LayoutInflater.from(activity).inflate(R.layout.iam_inventory_product_popup_view, rootView, false)
            rootView.removeAllViews()
            // The cast below throws if the layout root is not this class, and onCreateView must
            // run before any of the view's callbacks.
            rootView.addView(view)

            (view as IAMInventoryProductPopupView).onCreateView(callback, userProduct, source)

            // Log Analytics
            IAMGoogleAnalytics.sendCustomEvent("IAM_InventoryProduct_PopupShown", "IAM_InventoryProduct", "IAM_PopupShown", "IAM_InventoryProduct_PopupShown_" + productId)
            IAMGoogleAnalytics.sendTracker(SCREEN_NAME)
            return true
        }

        //region Screen Name
        const val SCREEN_NAME = "IAMInventoryProductPopupView"
        //endregion
    }

    /**
     * The base setup runs first, then userProduct and callback are stored before any listener or
     * populatePurchaseDetails can read them.
     */
    internal fun onCreateView(callback: IAMStoreViewCallback, userProduct: IAMUserProduct, source : String) {
        super.onCreateView(SCREEN_NAME)
        this.userProduct = userProduct
        this.callback = callback

        // Binding Views
        inventoryProductViewBinding = IamInventoryProductPopupViewBinding.bind(this)
        inventoryProductViewBinding.apply {
            // Theme
            ivInventoryProductClose.setImageDrawable(resources.getDrawable(theme.btnStoreClose))
            inventoryPopupLoaderView.ivLoaderView.setImageDrawable(resources.getDrawable(theme.loaderIcon))

            // Click Listeners
            clInventoryProductRoot.setOnClickListener {
                // Don't dismiss view on this click
            }

            // The loader starts hidden and appears only while a purchase request is pending.
            hideLoaderView()

            // Setup Font
            tvInventoryProduct.typeface = theme.getFontTypeface()
            tvInventoryProductPrice.typeface = theme.getFontTypeface()
            tvInventoryProductPurchased.typeface = theme.getFontTypeface()

            clInventoryProductPopup.background = resources.getDrawable(userProduct.productType.productPopupBG())
            ivInventoryProduct.setImageDrawable(context.resources.getDrawable(userProduct.imageDrawable))
            llInventoryProductPrice.background = context.resources.getDrawable(R.drawable.btn_dark_red)

            tvInventoryProductPrice.text = userProduct.formattedPrice
            tvInventoryProduct.text = userProduct.title

            // This must come after the binding is created, since it writes to the bound price and
            // purchased rows.
            populatePurchaseDetails()

            ivInventoryProductClose.setOnClickListener{
                onCloseView(SCREEN_NAME)

                // Log Analytics - PopupClose
                IAMGoogleAnalytics.sendCustomEvent("IAM_InventoryProduct_PopupClose", "IAM_InventoryProduct", "IAM_PopupClose", "IAM_InventoryProduct_PopupClose_" + source + "_" + userProduct.productId)
            }

            llInventoryProductPrice.setOnClickListener{
                // Can click only if not purchased
                if(purchase == null) {
                    // Taps do nothing once a purchase exists, because the check above reads the
                    // field that populatePurchaseDetails last set.
                    val selriVioIAMSDK: SelriVioIAMSDK = SelriVioIAMSDK.getInstance()!!

                    // Users who are not permanent get no loader and no purchase; the callback is
                    // told instead.
                    if(selriVioIAMSDK.isPermanentUser()) {
                        showLoaderView()

                        // Purchase Request
                        val product: IAMProduct = IAMProductDao.getProductById(userProduct.productId)!!
                        // The loader stays visible until onPurchaseRequestFailed or
                        // onPurchaseRequestFinished hides it.
                        startPurchase(product, source)

                    } else {
                        // Log Analytics
                        IAMGoogleAnalytics.sendCustomEvent("IAM_InventoryProduct_NotPermanentUser", "IAM_InventoryProduct", "NotPermanentUser", "IAM_InventoryProduct_NotPermanentUser_" + source + "_" + userProduct.productId)
                        callback.notPermanentUser()

                    }
                }
            }

            // The loader overlay takes the taps, so the price and close buttons beneath it cannot
            // be pressed while a request is pending.
            inventoryPopupLoaderView.clLoaderView.setOnClickListener {
                // Consume clicks while the loader is shown
            }
        }
    }

    /**
     * INVISIBLE keeps each row's space in the layout, so the price and purchased rows swap in
     * place without shifting the pop-up.
     */
    private fun populatePurchaseDetails() {
        purchase = IAMPurchaseDao.getOneTimePurchaseByProductId(userProduct.productId)

        if(purchase == null) {
            inventoryProductViewBinding.llInventoryProductPrice.visibility = VISIBLE
            inventoryProductViewBinding.llInventoryProductPurchased.visibility = INVISIBLE

        } else {
            inventoryProductViewBinding.llInventoryProductPrice.visibility = INVISIBLE
            inventoryProductViewBinding.llInventoryProductPurchased.visibility = VISIBLE

        }
    }

    private fun hideLoaderView() {
        inventoryProductViewBinding.inventoryPopupLoaderView.clLoaderView.visibility = INVISIBLE
        inventoryProductViewBinding.inventoryPopupLoaderView.pbLoaderView.stopAnimation()
    }

    /**
     * The purchase callbacks use this to skip work once the pop-up is no longer attached to a
     * parent.
     */
    override fun isViewActive(): Boolean {
        return inventoryProductViewBinding.root.parent != null
    }

    private fun showLoaderView() {
        inventoryProductViewBinding.inventoryPopupLoaderView.clLoaderView.visibility = VISIBLE
        inventoryProductViewBinding.inventoryPopupLoaderView.pbLoaderView.startAnimation()
    }

    /**
     * Re-reads the stored purchase so the rows, and whether the price button acts, follow data
     * loaded after the pop-up opened.
     */
    override fun onDataRefreshed() {
        populatePurchaseDetails()
    }

    override fun onBackPressed() {
        // Log Analytics - PopupClose
        IAMGoogleAnalytics.sendCustomEvent("IAM_InventoryProduct_PopupClose", "IAM_InventoryProduct", "IAM_PopupClose", "IAM_InventoryProduct_PopupClose_" + this.userProduct.productId)
        onCloseView(SCREEN_NAME)
    }

    override fun onPurchaseRequestFailed(error: IAMPurchaseRequestError) {
        if(!isViewActive()) {
            return
        }
        hideLoaderView()

        // For any other error, the pop-up stays open with the loader hidden, so the user can tap
        // the price again.
        if(error == IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED || error == IAMPurchaseRequestError.INSUFFICIENT_BALANCE) {
            // Close view when already purchased or balance is insufficient
            onCloseView(SCREEN_NAME)
        }
    }

    override fun onPurchaseRequestFinished() {
        if(!isViewActive()) {
            return
        }
        // Reset after 2 second and close popup
        inventoryProductViewBinding.inventoryPopupLoaderView.clLoaderView.postDelayed({
            // The view may have been closed during the 2000 ms delay, so it is checked again
            // before hiding and closing.
            if(!isViewActive()) {
                return@postDelayed
            }
            hideLoaderView()
            onCloseView(SCREEN_NAME)
        }, 2000)
    }
}
