/*
 * Wraps the Google Play Billing client for in-app products. It connects to Play, loads product
 * details, launches purchase flows, and turns the purchases Play reports into stored purchase
 * records and gem wallet credits. Two small state machines, one for a purchase request and one for
 * a product-details request, move forward only when their check methods are called again. Each
 * billing callback makes that call, so every step resumes from the state the last step saved.
 * Purchases that pass the signature check are written in one database transaction together with
 * the wallet change. They are then acknowledged or consumed one by one before the user wallet and
 * purchases are synced.
 */
package com.selrivio.inappmarket.data.service

import android.app.Activity
import android.content.Context

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.IAMSecurityUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase

import kotlinx.coroutines.launch

/**
 * Registers itself as the purchase, connection, product-details and purchases-query listener, so
 * every Play result comes back through the overrides below.
 */
class IAMGoogleService(private val applicationContext: Context) : PurchasesUpdatedListener,
    BillingClientStateListener, ProductDetailsResponseListener,
    PurchasesResponseListener {

    /**
     * Steps of the single open purchase request, in order NONE, CONNECTING_WITH_BILLING_CLIENT,
     * GETTING_PRODUCT_DETAILS, PURCHASE_REQUEST_STARTED. Every exit sets
     * PURCHASE_REQUEST_FINISHED, and the branch for that state does nothing but close again.
     */
    enum class ProductPurchaseRequestState {
        NONE,
        CONNECTING_WITH_BILLING_CLIENT,
        GETTING_PRODUCT_DETAILS,
        PURCHASE_REQUEST_STARTED,
        PURCHASE_REQUEST_FINISHED
    }

    /**
     * Same pattern for a product-details request; a call in PRODUCT_QUERY_REQUEST_FINISHED only
     * closes again.
     */
    enum class ProductQueryRequestState {
        NONE,
        CONNECTING_WITH_BILLING_CLIENT,
        GETTING_PRODUCT_DETAILS,
        PRODUCT_QUERY_REQUEST_FINISHED
    }

    /**
     * Implemented by whoever calls processProductPurchaseRequest. requestingActivity supplies the
     * activity that shows the Play purchase screen. isPurchaseRequestActive is asked at the start
     * of every step, so returning false ends the request at its next step without any callback.
     */
    interface ProductPurchaseRequestCallback {
        fun requestingActivity(): Activity
        fun productIsAlreadyPurchased()
        fun productNotAvailable()
        fun failedToConnectWithBillingClient()
        fun purchaseRequestFailed()
        fun purchaseRequestFinished()
        fun isPurchaseRequestActive(): Boolean
    }

    /**
     * Called both when a details query ends and when the client could not connect, so it carries
     * no success flag.
     */
    interface ProductQueryRequestCallback {
        fun onProductQueryFinished()
    }

    companion object {
        private const val TAG = "IAPService"
        private const val MAX_RETRY_ATTEMPT = 3
    }

    /**
     * True while a product download or Play details query is outstanding; both state machines skip
     * starting a second query while it is set. It is cleared by the details response, by the last
     * failed retry, on disconnect, on closing a query request and in onDestroy.
     */
    private var isProductQueryInProcess = false
    /**
     * A var because reconnectWithBillingClient swaps in a new client once this one is closed.
     */
    private var billingClient: BillingClient =
        BillingClient.newBuilder(applicationContext).setListener(this)
            .enablePendingPurchases().build()

    /**
     * Play product details keyed by product id; launching a purchase needs the entry for
     * requestedProductId.
     */
    private var mProductDetailMap: HashMap<String, ProductDetails> = hashMapOf()
    /**
     * Product id of the one open purchase request, null when none is open; a new request
     * overwrites it.
     */
    private var requestedProductId: String? = null

    private var productPurchaseRequestState: ProductPurchaseRequestState =
        ProductPurchaseRequestState.NONE
    private var productQueryRequestState: ProductQueryRequestState =
        ProductQueryRequestState.NONE

    /**
     * Callback of the open purchase request; it is nulled on close, so the ?. calls made after
     * that do nothing.
     */
    private var productPurchaseRequestCallback: ProductPurchaseRequestCallback? =
        null
    private var productQueryRequestCallback: ProductQueryRequestCallback? =
        null

    /**
     * Connecting begins as soon as the service is built; onBillingSetupFinished receives the
     * result.
     */
    init {
        IAMLoggingHelper.log(TAG, "BillingClient: Start connection...")
        billingClient.startConnection(this)
    }

    /**
     * The connection is ended only when ready. That leaves the client CLOSED, which makes
     * reconnectWithBillingClient build a fresh one on the next request.
     */
    fun onDestroy() {
        IAMLoggingHelper.log(TAG, "ON_DESTROY")
        if (billingClient.isReady) {
            IAMLoggingHelper.log(
                TAG, "BillingClient can only be used once -- closing connection"
            )
            billingClient.endConnection()
        }
        isProductQueryInProcess = false
    }


    /**
     * ITEM_ALREADY_OWNED counts as done. A launch reports productIsAlreadyPurchased, and an
     * acknowledge or consume treats it like OK and moves on to the next queued purchase.
     */
    private fun canFailGracefully(result: BillingResult): Boolean {
        return (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
    }

    private fun isNonrecoverableError(result: BillingResult): Boolean {
        return result.responseCode in listOf(
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.DEVELOPER_ERROR
        )
    }

    private fun isRecoverableError(result: BillingResult): Boolean {
        return result.responseCode in listOf(
            BillingResponseCode.ERROR,
            BillingResponseCode.SERVICE_DISCONNECTED
        )
    }

    private fun isSuccess(result: BillingResult): Boolean {
        return result.responseCode == BillingResponseCode.OK
    }

    /**
     * Used only by onProductDetailsResponse to pick a log message; every non-OK code is logged
     * either way.
     */
    private fun isTerribleFailure(result: BillingResult): Boolean {
        return result.responseCode in listOf(
            BillingResponseCode.ITEM_UNAVAILABLE,
            BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingResponseCode.ITEM_NOT_OWNED,
            BillingResponseCode.USER_CANCELED
        )
    }


    // Advances the purchase request one step: connect to the billing client,
    // make sure the product details are loaded, then launch the billing flow.
    internal fun checkAndProcessPurchaseRequest() {
        // Each step runs in a new coroutine on the main-thread scope and moves on by calling this
        // method again, so the next step sees the state written here. Steps that wait on Play
        // (connection, details, purchase result) return without calling again, and the matching
        // callback calls this method later. Example: with the client ready and details cached, the
        // request goes through NONE, CONNECTING and GETTING and then launches the flow, using
        // three coroutines.
        SelriVioIAMSDK.instance!!.mainThreadScope.launch {
            val callback = productPurchaseRequestCallback
            // A missing callback, a request the caller no longer wants or no product id closes the
            // request silently; callbacks that fire with no request open take this path too.
            if (callback == null || !callback.isPurchaseRequestActive() ||
                requestedProductId == null
            ) {
                closeProductPurchaseRequest()
                return@launch
            }
            if (productPurchaseRequestState == ProductPurchaseRequestState.NONE) {
                productPurchaseRequestState =
                    ProductPurchaseRequestState.CONNECTING_WITH_BILLING_CLIENT
                // Already connected, so the next step runs directly. Otherwise
                // onBillingSetupFinished or onBillingServiceDisconnected calls back into this
                // method.
                if (billingClient.isReady) {
                    checkAndProcessPurchaseRequest()
                } else {
                    reconnectWithBillingClient()
                }
            } else if (productPurchaseRequestState ==
                ProductPurchaseRequestState.CONNECTING_WITH_BILLING_CLIENT
            ) {
                // Not ready here means the connection attempt ended without a usable client, so
                // the caller is told and the request closes.
                if (billingClient.isReady) {
                    productPurchaseRequestState =
                        ProductPurchaseRequestState.GETTING_PRODUCT_DETAILS
                    // Without cached details a query is started, unless one is already running.
                    // onProductDetailsResponse then calls this method to continue from
                    // GETTING_PRODUCT_DETAILS.
                    if (mProductDetailMap.containsKey(requestedProductId)) {
                        checkAndProcessPurchaseRequest()
                    } else {
                        if (!isProductQueryInProcess) {
                            queryOneTimeProductDetails()
                        }
                    }
                } else {
                    productPurchaseRequestCallback?.failedToConnectWithBillingClient()
                    closeProductPurchaseRequest()
                }
            } else if (productPurchaseRequestState ==
                ProductPurchaseRequestState.GETTING_PRODUCT_DETAILS
            ) {
                // Set before launching, so the call made after Play reports the purchase result
                // takes the finish branch.
                productPurchaseRequestState =
                    ProductPurchaseRequestState.PURCHASE_REQUEST_STARTED
                // Still missing here means Play returned no details for this id, or the query did
                // not succeed.
                if (mProductDetailMap.containsKey(requestedProductId)) {
                    val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(mProductDetailMap[requestedProductId]!!)
                            .build()
                    )

                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                            productDetailsParamsList
                        ).build()

                    // Opens the Play purchase screen on the caller's activity. This result only
                    // tells whether the screen could be launched; the purchase outcome arrives
                    // later in onPurchasesUpdated.
                    val billingResult = billingClient.launchBillingFlow(
                        productPurchaseRequestCallback!!.requestingActivity(),
                        billingFlowParams
                    )

                    IAMLoggingHelper.log(
                        TAG, "launchBillingFlow: BillingResponse " + billingResult.responseCode
                                + " " + billingResult.debugMessage
                    )
                    // Already-owned is reported apart from other launch failures; on OK nothing is
                    // reported until Play sends the purchase result.
                    if (canFailGracefully(billingResult)) {
                        productPurchaseRequestCallback?.productIsAlreadyPurchased()
                    } else if (!isSuccess(billingResult)) {
                        // Handle failure to launch billing flow. It may be necessary to
                        // disable certain UI controls on your app and re-enable them once
                        // the client is set up.
                        productPurchaseRequestCallback?.purchaseRequestFailed()
                    }
                } else {
                    productPurchaseRequestCallback?.productNotAvailable()
                    closeProductPurchaseRequest()
                }
            } else if (productPurchaseRequestState ==
                ProductPurchaseRequestState.PURCHASE_REQUEST_STARTED
            ) {
                // Reached on the call made after onPurchasesUpdated handles any of its codes. The
                // caller learns that the flow ended, but not its outcome.
                productPurchaseRequestCallback?.purchaseRequestFinished()
                closeProductPurchaseRequest()
            } else {
                closeProductPurchaseRequest()
            }
        }
    }

    /**
     * Opens a new purchase request, replacing any open one without calling its callback, and
     * starts stepping it.
     */
    fun processProductPurchaseRequest(
        productId: String, callback: ProductPurchaseRequestCallback
    ) {
        requestedProductId = productId
        productPurchaseRequestCallback = callback
        productPurchaseRequestState = ProductPurchaseRequestState.NONE
        checkAndProcessPurchaseRequest()
    }

    /**
     * FINISHED rather than NONE, so later stray calls to the check method keep closing instead of
     * restarting the request.
     */
    private fun closeProductPurchaseRequest() {
        requestedProductId = null
        productPurchaseRequestCallback = null
        productPurchaseRequestState =
            ProductPurchaseRequestState.PURCHASE_REQUEST_FINISHED
    }


    /**
     * Steps like the purchase request: each step relaunches this method on the main-thread scope.
     * onBillingSetupFinished, onBillingServiceDisconnected, onProductDetailsResponse and the
     * product-download failure path call it to resume.
     */
    private fun checkAndProcessProductQueryRequest() {
        SelriVioIAMSDK.instance!!.mainThreadScope.launch {
            if (productQueryRequestState == ProductQueryRequestState.NONE) {
                productQueryRequestState =
                    ProductQueryRequestState.CONNECTING_WITH_BILLING_CLIENT
                if (billingClient.isReady) {
                    checkAndProcessProductQueryRequest()
                } else {
                    reconnectWithBillingClient()
                }
            } else if (productQueryRequestState ==
                ProductQueryRequestState.CONNECTING_WITH_BILLING_CLIENT
            ) {
                if (billingClient.isReady) {
                    productQueryRequestState =
                        ProductQueryRequestState.GETTING_PRODUCT_DETAILS
                    // If a query is already running, its response still calls this method and so
                    // finishes this request as well.
                    if (!isProductQueryInProcess) {
                        queryOneTimeProductDetails()
                    }
                } else {
                    // The connection failed; the caller is still told the query finished.
                    productQueryRequestCallback?.onProductQueryFinished()
                    closeProductQueryRequest()
                }
            } else if (productQueryRequestState ==
                ProductQueryRequestState.GETTING_PRODUCT_DETAILS
            ) {
                // Any call arriving in this state ends the request, whether it came from the
                // details response, a failed download or a connection event.
                productQueryRequestCallback?.onProductQueryFinished()
                closeProductQueryRequest()
            } else {
                closeProductQueryRequest()
            }
        }
    }

    /**
     * Starts or restarts a product-details request; the callback of a running request is replaced
     * and never called.
     */
    fun requestToQueryProductDetails(callback: ProductQueryRequestCallback) {
        productQueryRequestCallback = callback
        productQueryRequestState = ProductQueryRequestState.NONE
        checkAndProcessProductQueryRequest()
    }

    /**
     * Also clears the in-process flag so the next request can start a new query.
     */
    private fun closeProductQueryRequest() {
        productQueryRequestCallback = null
        isProductQueryInProcess = false
        productQueryRequestState =
            ProductQueryRequestState.PRODUCT_QUERY_REQUEST_FINISHED
    }

    /**
     * Runs after every startConnection, whether it succeeded or not. On OK it starts the product
     * download and details query, asks Play for owned in-app purchases (answered in
     * onQueryPurchasesResponse), and resumes the acknowledgements and consumptions left pending in
     * the database. Both requests are advanced in every case, so a failed setup reaches their
     * not-ready branches and ends them.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        IAMLoggingHelper.log(
            TAG,
            "onBillingSetupFinished: $responseCode $debugMessage"
        )
        if (responseCode == BillingResponseCode.OK) {
            queryOneTimeProductDetails()
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(
                    BillingClient.ProductType.INAPP
                ).build(), this
            )
            validatePurchases(
                IAMPurchaseDao.getAcknowledgePendingPurchases(),
                IAMPurchaseDao.getConsumePendingPurchases()
            )
        }

        checkAndProcessPurchaseRequest()
        checkAndProcessProductQueryRequest()
    }

    /**
     * Clearing the flag lets a later request start a fresh query. A purchase request waiting on
     * the connection finds the client not ready and ends with failedToConnectWithBillingClient.
     * Reconnecting happens only from the NONE step of a new request.
     */
    override fun onBillingServiceDisconnected() {
        // Try to restart the connection on the next request to
        // Google Play by calling the startConnection() method.
        IAMLoggingHelper.log(TAG, "onBillingServiceDisconnected")
        isProductQueryInProcess = false
        checkAndProcessPurchaseRequest()
        checkAndProcessProductQueryRequest()
    }

    /**
     * Works through two queues one purchase at a time, all acknowledgements first and then
     * consumptions. Each success saves the new state with upSyncPending set and calls this method
     * again with the shortened lists. Once both lists are empty, the user wallet and purchases are
     * synced. Example: acknowledge [A, B] and consume [C] run A, B, C and then the sync. A failure
     * only logs, and the chain stops there without the sync.
     */
    private fun validatePurchases(
        acknowledgePendingPurchases: MutableList<IAMPurchase>,
        consumePendingPurchases: MutableList<IAMPurchase>
    ) {

        if (acknowledgePendingPurchases.isNotEmpty()) {
            // removeAt shortens the caller's list, which is how each recursive call advances.
            val purchase = acknowledgePendingPurchases.removeAt(0)
            // acknowledgePurchase is the suspending extension, so this step runs in a coroutine on
            // the external scope; consuming below uses the callback form instead.
            SelriVioIAMSDK.instance!!.externalScope.launch {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(
                        purchase.purchaseToken
                    ).build()

                val billingResult =
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams)
                if (isSuccess(billingResult) || canFailGracefully(billingResult)) {
                    IAMLoggingHelper.log(
                        TAG, "Acknowledge success - token: " + purchase.purchaseToken
                    )
                    purchase.purchaseState = IAMPurchaseState.ACKNOWLEDGED
                    purchase.upSyncPending = true
                    IAMPurchaseDao.insertPurchase(purchase)
                    validatePurchases(acknowledgePendingPurchases, consumePendingPurchases)
                } else {
                    IAMLoggingHelper.logException(
                        TAG, "Failed to acknowledge for token "
                                + purchase.purchaseToken + " - code: " + billingResult.responseCode +
                                ", message: " + billingResult.debugMessage
                    )
                }
            }
        } else if (consumePendingPurchases.isNotEmpty()) {
            val purchase = consumePendingPurchases.removeAt(0)
            val consumeParames = ConsumeParams.newBuilder().setPurchaseToken(
                purchase.purchaseToken
            ).build()

            billingClient.consumeAsync(consumeParames) { consumeResult, _ ->
                if (isSuccess(consumeResult) || canFailGracefully(consumeResult)) {
                    IAMLoggingHelper.log(
                        TAG, "Consume success - token: " + purchase.purchaseToken
                    )
                    purchase.purchaseState = IAMPurchaseState.CONSUMED
                    purchase.upSyncPending = true
                    IAMPurchaseDao.insertPurchase(purchase)
                    validatePurchases(acknowledgePendingPurchases, consumePendingPurchases)
                } else {
                    IAMLoggingHelper.logException(
                        TAG, "Failed to Consume for token "
                                + purchase.purchaseToken + " - code: " + consumeResult.responseCode +
                                ", message: " + consumeResult.debugMessage
                    )
                }
            }
        } else {
            // Reached only after every queued purchase succeeded, or when both lists were empty
            // from the start.
            SelriVioIAMSDK.instance!!.syncUserWalletAndPurchases(false)
        }
    }

    /**
     * Play's answer to a purchase flow. OK with a list goes through processPurchases, which
     * advances the open request itself. The other handled codes advance it directly, and from
     * PURCHASE_REQUEST_STARTED that finishes it.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        IAMLoggingHelper.log(
            TAG,
            "onPurchasesUpdated: $responseCode $debugMessage"
        )
        when (responseCode) {
            BillingResponseCode.OK -> if (list != null) {
                processPurchases(list)
            } else {
                checkAndProcessPurchaseRequest()
            }

            BillingResponseCode.USER_CANCELED -> {
                IAMLoggingHelper.log(TAG, "onPurchasesUpdated: User canceled the purchase")
                checkAndProcessPurchaseRequest()
            }

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                IAMLoggingHelper.log(
                    TAG, "onPurchasesUpdated: The user already owns this item"
                )
                checkAndProcessPurchaseRequest()
            }

            BillingResponseCode.DEVELOPER_ERROR -> {
                IAMLoggingHelper.logException(
                    TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The product ID must match and the APK you " +
                            "are using must be signed with release keys."
                )
                checkAndProcessPurchaseRequest()
            }
        }
    }


    /**
     * Copies Play's product details onto the stored products and credits purchases that were
     * stored as PURCHASED.
     */
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        val debugMessage = billingResult.debugMessage
        val responseCode = billingResult.responseCode
        if (isSuccess(billingResult)) {
            if (productDetailsList.isNotEmpty()) {

                // Real-money products start unvalidated and all others validated. A real-money
                // product becomes validated below only when Play returned its details.
                val map = IAMProductDao.getAllProducts().associateBy { it.productId }
                for (entry in map.entries) {
                    entry.value.validated =
                        entry.value.currency != IAMCurrency.REAL_MONEY
                }
                // Replaced rather than merged, so only products in this response can be launched
                // afterwards.
                mProductDetailMap = HashMap()
                for (productDetails in productDetailsList) {
                    val productType = productDetails.productType
                    if (BillingClient.ProductType.INAPP == productType) {
                        val product = map[productDetails.productId]
                        if (product != null) {
                            product.validated = true
                            product.title = productDetails.title
                            product.description = productDetails.description
                            product.formattedPrice =
                                productDetails.oneTimePurchaseOfferDetails!!.formattedPrice

                            // Micros are millionths of the currency unit: a price of 1.99 arrives
                            // as 1990000.
                            product.price =
                                productDetails.oneTimePurchaseOfferDetails!!.priceAmountMicros
                            mProductDetailMap[product.productId] = productDetails
                        }
                    }
                }
                IAMProductDao.insertAll(map.values.toList())
                // Purchases still stored as PURCHASED have not been credited yet; now that
                // products are loaded they are sized and credited. Example: a product with
                // quantity 100 and extraQuantity 20 gives each purchase 120, and two such
                // purchases add 240 gems.
                val purchasedPurchaseList =
                    IAMPurchaseDao.getPurchaseListOfState(IAMPurchaseState.PURCHASED)
                var totalQuantity = 0L
                for (purchase in purchasedPurchaseList) {
                    val product = map[purchase.productId]
                    if (product != null) {
                        if (purchase.purchaseState == IAMPurchaseState.PURCHASED) {
                            purchase.quantity = product.quantity + product.extraQuantity
                            totalQuantity += purchase.quantity
                            // Moving off PURCHASED queues the purchase for acknowledgement
                            // (one-time) or consumption and keeps it from being credited again.
                            if (product.isOneTimeProduct) {
                                purchase.purchaseState = IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS
                            } else {
                                purchase.purchaseState = IAMPurchaseState.CONSUME_IN_PROCESS
                            }
                        }
                    }

                }
                // Purchase states and the wallet change commit together. The transaction is marked
                // successful only when both writes return true; otherwise neither is kept.
                val database = IAMSDKDatabase.getInstance().writableDatabase
                database.beginTransaction()
                try {

                    if (IAMPurchaseDao.insertAllPurchases(
                            purchasedPurchaseList,
                            database
                        ) && IAMHelperService.addProductQuantityToWallet(
                            totalQuantity, IAMProductType.GEMS, database
                        )
                    ) {
                        database.setTransactionSuccessful()
                    }
                } finally {
                    database.endTransaction()
                }

            } else {
                IAMLoggingHelper.logException(
                    TAG, "processProductDetails: Found null ProductDetails. " +
                            "Check to see if the products you requested are correctly " +
                            "published in the Google Play Console."
                )
            }
        } else if (isTerribleFailure(billingResult)) {
            IAMLoggingHelper.logException(
                TAG, "onProductDetailsResponse - Unexpected error: " + responseCode + " " +
                        debugMessage
            )
        } else {
            IAMLoggingHelper.logException(
                TAG,
                "onProductDetailsResponse: $responseCode $debugMessage"
            )
        }
        // Runs for every outcome, so both requests resume even after a failed query, and listeners
        // are told to refresh.
        isProductQueryInProcess = false
        checkAndProcessPurchaseRequest()
        checkAndProcessProductQueryRequest()
        SelriVioIAMSDK.instance!!.postIAMDataRefresh(DataRefreshType.BILLING_PURCHASE_UPDATE)
    }

    /**
     * Handle the purchases returned by queryPurchasesAsync
     */
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchasesList: MutableList<Purchase>
    ) {
        // Owned purchases requested in onBillingSetupFinished go through the same merge as new
        // ones, so a stored token is merged with its record.
        processPurchases(purchasesList)
    }

    /**
     * Converts Play purchases into stored records and a wallet change on the external scope. Each
     * purchase is signature-checked, mapped to a local state, merged with any stored record of the
     * same token, and credited if it is newly purchased. Only records that need syncing are
     * written, in one transaction with the wallet change. Pending acknowledgements and
     * consumptions are then resumed.
     */
    private fun processPurchases(purchaseList: MutableList<Purchase>) {
        IAMLoggingHelper.log(
            TAG, "processPurchases: " + purchaseList.size + " purchase(s)"
        )
        SelriVioIAMSDK.instance!!.externalScope.launch {
            SelriVioIAMSDK.instance!!.userId()
            val verifyPurchaseList = mutableListOf<IAMPurchase>()
            var totalQuantity = 0L
            // Stored records and products are loaded once for the whole batch and looked up by
            // token and by product id; only the first product of each purchase is used.
            val currentPurchaseList = IAMPurchaseDao.getPurchaseListByPurchaseToken(
                purchaseList.map { purchases -> purchases.purchaseToken })
                .associateBy { purchase -> purchase.purchaseToken }
            val productList =
                IAMProductDao.getProductListByIds(
                    purchaseList.map { purchases ->
                        purchases.products[0]
                    }).associateBy { product -> product.productId }

            for (purchase in purchaseList) {
                IAMLoggingHelper.log(
                    TAG, "processPurchases: " + purchase.purchaseToken
                )

                // A purchase that fails the signature check is logged and left out of both the
                // records and the wallet total.
                if (IAMSecurityUtils.verifyPurchase(purchase.originalJson, purchase.signature)) {
                    val existingPurchase = currentPurchaseList[purchase.purchaseToken]
                    // Acknowledged takes precedence over Play's purchase state, so an acknowledged
                    // purchase maps to ACKNOWLEDGED even though Play also reports it as purchased.
                    val purchaseState = if (purchase.isAcknowledged) {
                        IAMPurchaseState.ACKNOWLEDGED
                    } else if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        IAMPurchaseState.PURCHASED
                    } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        IAMPurchaseState.PENDING
                    } else {
                        IAMPurchaseState.UNSPECIFIED_STATE
                    }
                    // Quantity starts at zero and is set only when the purchase is credited below.
                    val verifyPurchase = IAMPurchase(
                        purchase.orderId,
                        purchase.products[0],
                        purchase.purchaseToken,
                        0L,
                        0,
                        purchaseState,
                        purchase.purchaseTime,
                        0L
                    )

                    val product = productList[verifyPurchase.productId]
                    if (existingPurchase != null) {
                        // The record is rewritten when it was already waiting to sync or when its
                        // state changed.
                        verifyPurchase.upSyncPending =
                            existingPurchase.upSyncPending ||
                                    verifyPurchase.purchaseState != existingPurchase.purchaseState
                        if (verifyPurchase.orderId.isNullOrEmpty()) {
                            verifyPurchase.orderId = existingPurchase.orderId
                        }
                        if (verifyPurchase.purchaseState != existingPurchase.purchaseState) {
                            // A credited purchase that Play now reports as pending or failed takes
                            // its credit back. Example: a stored record with quantity 120 whose
                            // state counts as in validation or validated, now reported pending,
                            // subtracts 120 from the batch total.
                            if (verifyPurchase.purchaseState.isFailedOrPending() &&
                                (existingPurchase.purchaseState.purchaseValidationInProcess() ||
                                        existingPurchase.purchaseState.purchaseValidated())
                            ) {
                                totalQuantity -= existingPurchase.quantity
                            } else if (verifyPurchase.purchaseState == IAMPurchaseState.PURCHASED) {
                                if (existingPurchase.purchaseState.purchaseValidationInProcess()) {
                                    verifyPurchase.purchaseState = existingPurchase.purchaseState
                                } else if (existingPurchase.purchaseState == IAMPurchaseState.ACKNOWLEDGED) {
                                    verifyPurchase.purchaseState =
                                        IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS
                                } else if (existingPurchase.purchaseState == IAMPurchaseState.CONSUMED) {
                                    verifyPurchase.purchaseState =
                                        IAMPurchaseState.CONSUME_IN_PROCESS
                                }
                            }
                        }
                    } else {
                        verifyPurchase.upSyncPending = true
                    }

                    // A purchase still PURCHASED here is credited now. Without a stored product it
                    // stays PURCHASED and uncredited until onProductDetailsResponse handles it.
                    // Example: a product with quantity 50 and extraQuantity 10 stores quantity 60,
                    // adds 60 to the total, and moves to CONSUME_IN_PROCESS unless the product is
                    // one-time.
                    if (product != null &&
                        verifyPurchase.purchaseState == IAMPurchaseState.PURCHASED
                    ) {
                        verifyPurchase.upSyncPending = true
                        verifyPurchase.quantity =
                            product.quantity + product.extraQuantity
                        totalQuantity += verifyPurchase.quantity
                        if (product.isOneTimeProduct) {
                            verifyPurchase.purchaseState =
                                IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS
                        } else {
                            verifyPurchase.purchaseState = IAMPurchaseState.CONSUME_IN_PROCESS
                        }
                    }

                    if (verifyPurchase.upSyncPending) {
                        verifyPurchaseList.add(verifyPurchase)
                    }
                } else {
                    IAMLoggingHelper.logException(
                        TAG,
                        "Invalid signature. Check to make sure your " +
                                "public key is correct."
                    )
                }
            }
            // Records and wallet change commit together or not at all, as in
            // onProductDetailsResponse. totalQuantity can be negative here when credits were taken
            // back.
            val database = IAMSDKDatabase.getInstance().writableDatabase
            database.beginTransaction()
            try {
                if (IAMPurchaseDao.insertAllPurchases(
                        verifyPurchaseList, database
                    ) && IAMHelperService.addProductQuantityToWallet(
                        totalQuantity, IAMProductType.GEMS, database
                    )
                ) {
                    database.setTransactionSuccessful()
                }
            } finally {
                database.endTransaction()
            }
            // The queues are read back from the database after the write rather than built from
            // this batch.
            validatePurchases(
                IAMPurchaseDao.getAcknowledgePendingPurchases(),
                IAMPurchaseDao.getConsumePendingPurchases()
            )
            // After a launched flow the open request is in PURCHASE_REQUEST_STARTED, so this call
            // finishes it.
            checkAndProcessPurchaseRequest()
            SelriVioIAMSDK.instance!!.postIAMDataRefresh(DataRefreshType.BILLING_PURCHASE_UPDATE)
            IAMGoogleAnalytics.setRemoveAdsProperty(SelriVioIAMSDK.instance!!.isRemoveAdsPurchased)
        }
    }

    /**
     * Does nothing when already connected or connecting, so repeated requests start only one
     * connection. A client closed by onDestroy is replaced, with this object again as listener for
     * all results.
     */
    private fun reconnectWithBillingClient() {
        if (!billingClient.isReady &&
            billingClient.connectionState != BillingClient.ConnectionState.CONNECTING
        ) {
            if (billingClient.connectionState == BillingClient.ConnectionState.CLOSED) {
                billingClient = BillingClient.newBuilder(applicationContext).setListener(this)
                    .enablePendingPurchases().build()
            }
            billingClient.startConnection(this)
        }
    }

    /**
     * Sets the flag first, then runs downSyncIAMProductList. On success it asks Play for details
     * of the active real-money ids as in-app products, and the answer goes to
     * onProductDetailsResponse. The default of 2 allows at most three download attempts: failures
     * at 2 and 1 retry, and the failure at 0 clears the flag.
     */
    private fun queryOneTimeProductDetails(retryCount: Int = 2) {
        isProductQueryInProcess = true
        IAMLoggingHelper.log(TAG, "queryOneTimeProductDetails")
        IAMHelperService.downSyncIAMProductList(object : IAMRequestCallback {
            override fun onSuccess() {
                val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        IAMHelperService.getActiveRealMoneyIAMProductIds().map {
                            QueryProductDetailsParams.Product.newBuilder().setProductId(it)
                                .setProductType(BillingClient.ProductType.INAPP).build()
                        }
                    ).build()
                billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    this@IAMGoogleService
                )
                checkAndProcessPurchaseRequest()
            }

            override fun onFailure() {
                // While retries remain, the in-process flag stays set; only the last failure
                // clears it.
                if (retryCount > 0) {
                    queryOneTimeProductDetails(retryCount - 1)
                } else {
                    isProductQueryInProcess = false
                }
                checkAndProcessPurchaseRequest()
                checkAndProcessProductQueryRequest()
            }
        })
    }
}
