/*
 * Builds an in-app store screen that shows gem packs, a remove-ads offer and client-specific
 * inventory items in one scrolling column, with a row of tabs that jump to a section and also
 * follow the scroll. showInAppMarketView inflates the view into a root view and calls
 * onCreateView, which binds the layout and calls populateProducts. populateProducts either shows
 * the loader and queries the store for product details, or rebuilds every tab and section from the
 * product list. productTabOrdering, productTabs and productStores are shared by populateProducts,
 * selectTab and the scroll listener. Purchases show the loader first; the purchase callbacks and
 * hideInStorePopupView later hide it and call animateGems, which compares the SDK gem count with
 * the cached availableGems to update the header.
 */
package com.selrivio.inappmarket.ui.store

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.R
import com.selrivio.inappmarket.data.entity.IAMCallback
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.service.IAMGoogleService
import com.selrivio.inappmarket.data.service.IAMHelperService
import com.selrivio.inappmarket.databinding.IamProductTabViewBinding
import com.selrivio.inappmarket.databinding.IamStoreInventoryViewBinding
import com.selrivio.inappmarket.databinding.IamStoreRemoveAdsViewBinding
import com.selrivio.inappmarket.databinding.IamStoreViewBinding
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.ui.store.adapter.InventoryGemProductAdapter
import com.selrivio.inappmarket.ui.store.adapter.InventoryProductAdapter
import com.selrivio.inappmarket.utils.IAMConstants
import com.selrivio.inappmarket.utils.IAMImageUtils
import com.selrivio.inappmarket.utils.IAMUIUtils

/**
 * The only constructor takes a non-null AttributeSet, so this view is built by layout inflation
 * rather than in code.
 */
class IAMStoreView(context: Context, attrs: AttributeSet) : IAMView(context, attrs) {

    companion object {
        const val SCREEN_NAME = "IAMStoreView"
        /**
         * Removes every existing child of rootView before adding the store, so anything shown
         * there before is dropped. The view is inflated with attachToRoot false so that it is
         * added only once, after the clearing.
         */
        fun showInAppMarketView(
            activity: Activity,
            rootView: ViewGroup,
            callback: IAMStoreViewCallback,
            defaultProduct: IAMProductType
        ) {
            val storeView = LayoutInflater.from(activity)
                .inflate(R.layout.iam_store_view, rootView, false)
            rootView.removeAllViews()
            rootView.addView(storeView)
            (storeView as IAMStoreView).onCreateView(callback, defaultProduct)
            callback.iamLoadRewardAd()
            IAMGoogleAnalytics.sendTracker(SCREEN_NAME)
        }
    }
    /**
     * The theme and the gem count are read when the view is constructed, and instance!! throws if
     * the SDK instance is null at that point.
     */
    private val theme: IAMSDKTheme = SelriVioIAMSDK.instance!!.sdkTheme()
    /**
     * Holds the gem count last shown in the header; animateGems measures every change against it
     * and then overwrites it.
     */
    private var availableGems = SelriVioIAMSDK.instance!!.getAvailableGems()
    /**
     * The folder is chosen from the device resolution and passed to the gem adapter and the
     * remove-ads image loader.
     */
    private val imageRemoteFolder =
        IAMConstants.iamProductImageFolderPath(IAMUIUtils.deviceResolution(context))
    private val inflater = LayoutInflater.from(context)
    /**
     * UNKNOWN_PRODUCT means that no tab is highlighted, and selectTab then skips resetting the
     * background of a previous tab.
     */
    private var selectedProductTab = IAMProductType.UNKNOWN_PRODUCT
    /**
     * Holds tab types in the order their tabs and sections were added; the scroll listener relies
     * on this order matching the section order.
     */
    private var productTabOrdering = arrayListOf<IAMProductType>()
    private var productTabs = hashMapOf<IAMProductType, IamProductTabViewBinding>()
    private var productStores = hashMapOf<IAMProductType, IamStoreInventoryViewBinding>()
    /**
     * Ensures the scroll listener is registered only once, even though populateProducts runs again
     * on each refresh.
     */
    private var isScrollListenerAttached = false
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    /**
     * Stays GEMS until onCreateView overwrites it with the caller's choice.
     */
    private var defaultProduct = IAMProductType.GEMS
    /**
     * Assigned in onCreateView; any member that reads it earlier, including isViewActive, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var storeViewBinding: IamStoreViewBinding
    /**
     * Each tab has zero width and weight 1, so the tabs share the row equally. Each starts with
     * its disabled background, and selectTab swaps in the active one. Because the type is appended
     * to productTabOrdering here, tab order follows the order of the calls.
     */
    private fun addInventoryProductTabView(productType: IAMProductType) {
        val inventoryTabViewBinding = IamProductTabViewBinding.inflate(inflater)
        val layoutParams = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT,
            1f
        )
        layoutParams.leftMargin = this.resources.getDimensionPixelSize(R.dimen.padding_3)
        layoutParams.rightMargin = this.resources.getDimensionPixelSize(R.dimen.padding_3)
        storeViewBinding.tlProductTabs.addView(inventoryTabViewBinding.root, layoutParams)
        inventoryTabViewBinding.tvProductTab.text = productType.storeHeading(context)
        inventoryTabViewBinding.tvProductTab.typeface = theme.getFontTypeface()
        inventoryTabViewBinding.tvProductTab.background =
            resources.getDrawable(productType.productTabDisabled())
        productTabs[productType] = inventoryTabViewBinding
        productTabOrdering.add(productType)
        inventoryTabViewBinding.tvProductTab.setOnClickListener {
            selectTab(productType)
        }
    }
    /**
     * Example: with availableGems 100 and an SDK count of 150 after a store purchase, the event
     * name ends in _50, the collect animation plays, and the header then counts from 100 to 150.
     * Equal counts do nothing.
     */
    private fun animateGems(isStorePurchased: Boolean = true) {
        val newGemsCount = SelriVioIAMSDK.instance!!.getAvailableGems()
        if (newGemsCount != availableGems) {
            if (newGemsCount > availableGems && isStorePurchased) {
                val gemsAdded = newGemsCount - availableGems
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Gems_Purchase_collected_${gemsAdded}",
                    "IAM_Gems",
                    "IAM_Gems_Purchase_collected_${gemsAdded}",
                    "IAM_Gems_Purchase_collected_${gemsAdded}"
                )
                // The old count is captured before the field is updated, because the listener
                // reads it only after the animation ends.
                val oldQuantity = availableGems
                availableGems = newGemsCount
                storeViewBinding.gemsCollectView.visibility = View.VISIBLE
                storeViewBinding.gemsCollectView.addAnimatorListener(object :
                    Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // The listener removes itself, so a later purchase does not stack a second
                        // listener that would run the count animation twice.
                        storeViewBinding.gemsCollectView.removeAnimatorListener(this)
                        storeViewBinding.gemsCollectView.visibility = View.INVISIBLE
                        // The target is read from the field when the animation ends, so a change
                        // recorded while it was playing is included in the count.
                        animateGemsCount(
                            oldQuantity,
                            availableGems,
                            storeViewBinding.tvStoreHeaderGemsCount,
                            object : IAMCallback {}
                        )
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}

                })
                storeViewBinding.gemsCollectView.visibility = View.VISIBLE
                storeViewBinding.gemsCollectView.playAnimation()
            } else {
                // Covers decreases and any change when isStorePurchased is false. Example: from
                // 150 to 120, the count animates down with no collect animation.
                val oldGemsCount = availableGems
                availableGems = newGemsCount
                animateGemsCount(
                    fromCount = oldGemsCount,
                    toCount = newGemsCount,
                    tvGems = storeViewBinding.tvStoreHeaderGemsCount,
                    object : IAMCallback {}
                )
            }
        }
    }

    /**
     * Used when an inventory popup closes. It calls animateGems so that gems spent in the popup
     * are reflected in the header.
     */
    internal fun hideInStorePopupView() {
        storeViewBinding.storePopupView.removeAllViews()
        storeViewBinding.storePopupView.visibility = View.GONE
        animateGems()
    }

    /**
     * INVISIBLE rather than GONE, so the loader keeps its place in the layout.
     */
    private fun hideLoaderView() {
        storeViewBinding.storeLoaderView.clLoaderView.visibility = View.INVISIBLE
        storeViewBinding.storeLoaderView.pbLoaderView.stopAnimation()
    }

    /**
     * REWARDS products are filtered out. The rest are sorted by currency sortingOrder and then by
     * price. Example: two packs with the same currency priced 4.99 and 0.99 are listed as 0.99
     * first.
     */
    private fun populateGemsProductView(productList: List<IAMProduct>) {
        addInventoryProductTabView(IAMProductType.GEMS)
        val iapGemsList = productList.filter { iamProduct -> iamProduct.currency != IAMCurrency.REWARDS }
            .sortedWith(compareBy<IAMProduct> { it.currency.sortingOrder() }.thenBy { it.price })
        val inventoryViewBinding = IamStoreInventoryViewBinding.inflate(inflater)
        storeViewBinding.llStoreInventory.addView(inventoryViewBinding.root)
        inventoryViewBinding.tvInventoryHeading.background =
            resources.getDrawable(IAMProductType.GEMS.productHeaderBG())
        productStores[IAMProductType.GEMS] = inventoryViewBinding
        inventoryViewBinding.tvInventoryHeading.typeface = theme.getFontTypeface()
        inventoryViewBinding.tvInventoryHeading.text = IAMProductType.GEMS.storeHeading(context)
        inventoryViewBinding.rvInventoryItems.layoutManager = GridLayoutManager(context, 3)
        inventoryViewBinding.rvInventoryItems.setHasFixedSize(true)
        inventoryViewBinding.rvInventoryItems.adapter = InventoryGemProductAdapter(
            theme,
            iapGemsList,
            imageRemoteFolder,
            context,
            object : InventoryGemProductAdapter.PurchaseClickCallback {
                override fun purchase(productDetail: IAMProduct) {
                    // A real-money pack bought by a user who is not permanent goes to
                    // callback.notPermanentUser, and neither the loader nor the purchase starts.
                    // Other currencies skip this check.
                    if (productDetail.currency == IAMCurrency.REAL_MONEY) {
                        if (!SelriVioIAMSDK.instance!!.isPermanentUser()) {
                            callback.notPermanentUser()
                            return
                        }
                    }
                    showLoaderView()
                    startPurchase(productDetail, "store")
                }
            }
        )
    }
    /**
     * Lists items that are bought with gems, in a three-column grid under a heading and tab for
     * the product type.
     */
    private fun populateInventoryProductView(productType: IAMProductType, productDetailList: List<IAMUserProduct>) {
        addInventoryProductTabView(productType)
        val inventoryViewBinding = IamStoreInventoryViewBinding.inflate(inflater)
        storeViewBinding.llStoreInventory.addView(inventoryViewBinding.root)
        inventoryViewBinding.tvInventoryHeading.background = resources.getDrawable(productType.productHeaderBG())
        productStores[productType] = inventoryViewBinding
        inventoryViewBinding.tvInventoryHeading.typeface = theme.getFontTypeface()
        inventoryViewBinding.tvInventoryHeading.text = productType.storeHeading(context)
        inventoryViewBinding.rvInventoryItems.layoutManager = GridLayoutManager(context, 3)
        inventoryViewBinding.rvInventoryItems.setHasFixedSize(true)
        val adapter = InventoryProductAdapter(theme, productDetailList, context)
        adapter.callback = object : InventoryProductAdapter.PurchaseClickCallback {
            override fun purchase(productDetail: IAMUserProduct) {
                // The price is checked against the SDK's current count, not the cached
                // availableGems. With too few gems, a toast appears and the view jumps to the gem
                // section.
                if (SelriVioIAMSDK.instance!!.getAvailableGems() >= productDetail.price) {
                    IAMInventoryProductPopupView.checkAndShowInventoryProductPopupView(
                        productDetail.productId, context as Activity, storeViewBinding.storePopupView,
                        object : IAMStoreViewCallback {
                            // Closing the popup hides it, which also updates the header gems, and
                            // reloads the adapter from the SDK so that changes made in the popup
                            // appear in the grid.
                            override fun iamClose() {
                                hideInStorePopupView()
                                adapter.updateUserProductList(SelriVioIAMSDK.instance!!.getClientSupportedActiveOrPurchasedProducts(productType))
                            }

                            override fun notPermanentUser() {
                                callback.notPermanentUser()
                            }

                            override fun iamLoadRewardAd() {

                            }

                        },
                        "store"
                    )
                    // The container is shown after the popup is requested; onBackPressed checks
                    // this visibility and its first child.
                    storeViewBinding.storePopupView.visibility = View.VISIBLE
                } else {
                    Toast.makeText(context, resources.getString(R.string.insufficient_gems),
                        Toast.LENGTH_LONG).show()
                    selectTab(IAMProductType.GEMS)
                }
            }
        }
        inventoryViewBinding.rvInventoryItems.adapter = adapter
    }

    /**
     * Rebuilds every tab and section on each call, in the order returned by
     * supportedInventoryProductsTypes.
     */
    private fun populateProducts(productList: List<IAMProduct>, queryProducts: Boolean = true) {
        // A list with no real-money product counts as not loaded yet. The store is queried and
        // this method runs again with the fresh list, shown as it is, or the view closes if the
        // list is still empty.
        if (productList.isNullOrEmpty() || (queryProducts && !productList.any { it.currency == IAMCurrency.REAL_MONEY })) {
            showLoaderView()
            SelriVioIAMSDK.instance!!.iamGoogleService().requestToQueryProductDetails(object :
                IAMGoogleService.ProductQueryRequestCallback {
                override fun onProductQueryFinished() {
                    // The query answer can arrive after the store has closed; the check drops it
                    // once the view has left its parent.
                    if (isViewActive()) {
                        val iapProductList =
                            IAMHelperService.getValidatedActiveProducts(IAMProductType.GEMS)
                        if (iapProductList.isNotEmpty()) {
                            // Passing false stops a second query, so a list that still has no
                            // real-money product cannot cause an endless query loop.
                            populateProducts(iapProductList, false)
                        } else {
                            onCloseView(SCREEN_NAME)
                        }
                    }
                }

            })
            return
        }
        hideLoaderView()
        // Clears the views and all three collections, so a refresh does not duplicate tabs or
        // leave stale sections.
        storeViewBinding.llStoreInventory.removeAllViews()
        storeViewBinding.tlProductTabs.removeAllViews()
        productTabOrdering = arrayListOf()
        productTabs = hashMapOf()
        productStores = hashMapOf()
        val supportedProductTypes = SelriVioIAMSDK.instance!!.client.supportedInventoryProductsTypes()
        for (productType in supportedProductTypes) {
            if (productType == IAMProductType.REMOVE_ADS_PRODUCT) {
                // Remove-ads gets a section but no tab. It appears only when the helper returns a
                // product that has not been bought.
                IAMHelperService.removeAdsProduct()?.let {
                    populateRemoveAdsView(it)
                }
            } else if (productType == IAMProductType.GEMS) {
                populateGemsProductView(productList)
            } else if (productType.isClientSpecificProduct()) {
                val userProducts =
                    IAMHelperService.getClientSupportedActiveOrPurchasedProducts(productType)
                if (userProducts.isNotEmpty()) {
                    populateInventoryProductView(productType, userProducts)
                }
            }
        }

        // Adds bottom space below the last tabbed section. last() throws NoSuchElementException if
        // no tab was added.
        productStores[productTabOrdering.last()]!!.inventoryBottomSpaceView.visibility =
            View.VISIBLE
        // A tab chosen before a refresh stays selected while its section is still there. It is
        // posted so section positions are laid out before selectTab scrolls to them.
        if (!productTabOrdering.contains(selectedProductTab)) {
            selectedProductTab = IAMProductType.UNKNOWN_PRODUCT
        }
        if (selectedProductTab != IAMProductType.UNKNOWN_PRODUCT) {
            storeViewBinding.tlProductTabs.post {
                selectTab(selectedProductTab)
            }
        } else {
            if (productTabOrdering.contains(defaultProduct)) {
                storeViewBinding.tlProductTabs.post {
                    selectTab(defaultProduct)
                }
            }
        }
        // With one tab or none, the tab row is hidden.
        if (productTabOrdering.size <= 1) {
            storeViewBinding.tlProductTabs.visibility = View.GONE
        } else{
            storeViewBinding.tlProductTabs.visibility = View.VISIBLE
        }
        if (!isScrollListenerAttached){
            // Highlight the last tab whose section starts above 65% of the visible height
            scrollListener = ViewTreeObserver.OnScrollChangedListener {
                // Example: with scrollY 400 and height 1000, the line is at 1050. Sections at y 0,
                // 900 and 1600 make the second section's tab current.
                val highlightLineY = storeViewBinding.svStoreView.scrollY + storeViewBinding.svStoreView.height * 0.65

                var currentTab = productTabOrdering[0]
                for (i in productTabOrdering) {
                    val position = productStores[i]!!.root.y
                    if (position <= highlightLineY) {
                        currentTab = i
                    }
                }
                // Passing false keeps a scroll-driven selection from starting another smooth
                // scroll.
                selectTab(currentTab,false)
            }
            storeViewBinding.svStoreView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            isScrollListenerAttached = true
        }
    }

    /**
     * Adds nothing once remove-ads has been bought. Example: quantity 100 plus extraQuantity 20
     * shows "+" with 120 formatted, while a total of 0 hides the gem text and icon.
     */
    private fun populateRemoveAdsView(productDetails: IAMProduct) {
        if (!IAMHelperService.isRemoveAdsPurchased()) {
            val gems =
                productDetails.quantity + productDetails.extraQuantity
            val removeAdsViewBinding = IamStoreRemoveAdsViewBinding.inflate(inflater)
            storeViewBinding.llStoreInventory.addView(removeAdsViewBinding.root)
            removeAdsViewBinding.tvRemoveAdsTitle.typeface = theme.getFontTypeface()
            removeAdsViewBinding.tvGemsQuantity.typeface = theme.getFontTypeface()
            removeAdsViewBinding.tvRemoveAdsPrice.typeface = theme.getFontTypeface()
            removeAdsViewBinding.tvRemoveAdsTitle.text = productDetails.title
            if (gems > 0) {
                removeAdsViewBinding.tvGemsQuantity.visibility = View.VISIBLE
                removeAdsViewBinding.ivGems.visibility = View.VISIBLE
                removeAdsViewBinding.tvGemsQuantity.text = "+" + IAMUIUtils.getFormattedNumber(gems)
            } else {
                removeAdsViewBinding.tvGemsQuantity.visibility = View.GONE
                removeAdsViewBinding.ivGems.visibility = View.GONE
            }

            removeAdsViewBinding.tvRemoveAdsPrice.text = productDetails.formattedPrice
            // A known bundled drawable is used directly; otherwise the image is loaded from the
            // resolution-specific remote folder.
            if (!IAMProductImageDrawable.isUnknown(productDetails.imageDrawable)) {
                removeAdsViewBinding.ivRemoveAds.setImageDrawable(
                    resources.getDrawable(IAMProductImageDrawable.drawableId(productDetails.imageDrawable))
                )
            } else {
                IAMImageUtils.loadIAPProductImage(
                    context, removeAdsViewBinding.ivRemoveAds, productDetails,
                    imageRemoteFolder
                )
            }
            // A tap shows the loader and starts the purchase with the "store" source; this path
            // has no permanent-user check.
            removeAdsViewBinding.clRemoveAds.setOnClickListener {
                showLoaderView()
                startPurchase(productDetails, "store")
            }
        }
    }

    /**
     * Scrolls only when the selection changes and startScrollAnimation is true. GEMS scrolls to
     * the top, and other types scroll to their section's y. A type with no entry in productTabs
     * throws at the !! lookup.
     */
    private fun selectTab(productType: IAMProductType,startScrollAnimation:Boolean=true) {
        if (selectedProductTab != productType) {
            if (startScrollAnimation){
                if (productType == IAMProductType.GEMS) {
                    storeViewBinding.svStoreView.smoothScrollTo(
                        storeViewBinding.svStoreView.x.toInt(),
                        0
                    )
                } else {
                    storeViewBinding.svStoreView.smoothScrollTo(
                        storeViewBinding.svStoreView.x.toInt(),
                        productStores[productType]!!.root.y.toInt()
                    )
                }
            }
            // Restores the disabled background of the tab that was selected before, if any.
            if (selectedProductTab != IAMProductType.UNKNOWN_PRODUCT) {
                val tab = productTabs[selectedProductTab]!!
                tab.tvProductTab.background = resources.getDrawable(selectedProductTab.productTabDisabled())
            }
            selectedProductTab = productType
        }
        // Runs even when the selection is unchanged, so repeated scroll events set the same
        // drawables again.
        val tab = productTabs[selectedProductTab]!!
        tab.tvProductTab.background = resources.getDrawable(productType.productTabBG())
        storeViewBinding.tabHighlighter.background = resources.getDrawable(productType.productTabHighlighter())
    }

    private fun showLoaderView() {
        storeViewBinding.storeLoaderView.clLoaderView.visibility = View.VISIBLE
        storeViewBinding.storeLoaderView.pbLoaderView.startAnimation()
    }

    override fun onDetachedFromWindow() {
        // The listener sits on the window's observer, which outlives the closed store.
        scrollListener?.let { viewTreeObserver.removeOnScrollChangedListener(it) }
        super.onDetachedFromWindow()
    }

    /**
     * storeViewBinding.root is this view, so the store counts as active exactly while it is
     * attached to a parent.
     */
    override fun isViewActive(): Boolean = storeViewBinding.root.parent != null

    /**
     * An open inventory popup handles the back press first; otherwise back closes the whole store.
     */
    override fun onBackPressed() {
        if ((storeViewBinding.storePopupView.visibility == View.VISIBLE)) {
            if (storeViewBinding.storePopupView.childCount > 0) {
                if (storeViewBinding.storePopupView.getChildAt(0) is IAMInventoryProductPopupView) {
                    (storeViewBinding.storePopupView.getChildAt(0) as IAMInventoryProductPopupView).onBackPressed()
                    return
                }
            }
        }
        onCloseView(SCREEN_NAME)
    }

    /**
     * The binding must come first, because every later step and callback reads storeViewBinding.
     */
    internal fun onCreateView(
        callback: IAMStoreViewCallback,
        defaultProduct: IAMProductType
    ) {
        super.onCreateView(SCREEN_NAME)
        this.callback = callback
        this.defaultProduct = defaultProduct
        storeViewBinding = IamStoreViewBinding.bind(this)
        // The !! here throws if the theme returns no typeface, while the other typeface
        // assignments accept null.
        storeViewBinding.tvStoreHeading.typeface = theme.getFontTypeface()!!
        storeViewBinding.ivStoreClose.setImageDrawable(resources.getDrawable(theme.getBtnStoreClose()))
        storeViewBinding.tvStoreHeaderGemsCount.typeface = theme.getFontTypeface()
        //Set Close
        storeViewBinding.ivStoreClose.setOnClickListener {
            IAMGoogleAnalytics.sendCustomEvent(
                "${SCREEN_NAME}_Close",
                "${SCREEN_NAME}_Close",
                "Close",
                SCREEN_NAME
            )
            onCloseView(SCREEN_NAME)
        }

        // The empty click listener makes the loader consume taps, so items beneath it cannot be
        // pressed while it is showing.
        storeViewBinding.storeLoaderView.clLoaderView.setOnClickListener { }
        storeViewBinding.storeLoaderView.ivLoaderView.setImageDrawable(
            resources.getDrawable(
                theme.getLoaderIcon()
            )
        )
        populateProducts(IAMHelperService.getValidatedActiveProducts(IAMProductType.GEMS))

        // The header starts at the cached count, and animateGems then moves it to the SDK's
        // current value if the two differ.
        storeViewBinding.tvStoreHeaderGemsCount.text =
            IAMUIUtils.getFormattedNumber(availableGems)
        animateGems()
    }

    /**
     * isStorePurchased false makes any change count up or down without the collect animation. A
     * non-empty list repopulates with queryProducts left true, so a list lacking real-money
     * products starts a query.
     */
    override fun onDataRefreshed() {
        animateGems(isStorePurchased = false)
        val iapProductList = IAMHelperService.getValidatedActiveProducts(IAMProductType.GEMS)
        if (iapProductList.isNotEmpty()) {
            populateProducts(iapProductList)
        }
    }

    /**
     * Purchase callbacks can arrive after the store is closed, hence the check. Only
     * PRODUCT_ALREADY_PURCHASED updates the gems; other errors just hide the loader.
     */
    override fun onPurchaseRequestFailed(error: IAMPurchaseRequestError) {
        if (isViewActive()) {
            hideLoaderView()
            if (error == IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED) {
                animateGems()
            }
        }
    }

    /**
     * Hides the loader and runs animateGems with its store-purchase default, so a gem gain plays
     * the collect animation.
     */
    override fun onPurchaseRequestFinished() {
        if (isViewActive()) {
            hideLoaderView()
            animateGems()
        }
    }

}
