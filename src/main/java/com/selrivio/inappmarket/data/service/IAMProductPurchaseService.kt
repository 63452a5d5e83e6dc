/*
 * Routes one purchase request to one of four paths and reports how it ends. The paths are a
 * gems-priced one-time product, a real-money store purchase, a gems wallet credit or debit
 * recorded as a holding, and a rewarded ad that leads into that credit. The request and its
 * callback live in two shared fields that initiatePurchase overwrites, so only one request is
 * tracked at a time. Outcomes go through onPurchaseRequestFailed or onPurchaseRequestFinished,
 * which act only while the request id still matches, send analytics, clear the request and notify
 * the callback on the main thread. Wallet and purchase writes share one database transaction per
 * path.
 */
package com.selrivio.inappmarket.data.service

import android.app.Activity

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.DataRefreshType
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMOneTransactionRecurringPurchaseHolding
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequest
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestCallback
import com.selrivio.inappmarket.data.entity.IAMPurchaseRequestError
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.service.analytics.IAMGoogleAnalytics
import com.selrivio.inappmarket.utils.IAMDateUtils

import java.util.UUID

import kotlinx.coroutines.launch

internal object IAMProductPurchaseService {
    /**
     * The one request being handled. It is set by initiatePurchase and set back to null as soon as
     * a matching failure or finish is reported, which turns later reports for the same id into
     * no-ops.
     */
    private var currentPurchaseRequest: IAMPurchaseRequest? = null
    /**
     * The caller's callback for the current request. Unlike the request, it is cleared only inside
     * the main-thread coroutine, after the failure or finish callback has been called on it.
     */
    private var currentPurchaseRequestCallback: IAMPurchaseRequestCallback? = null

    /**
     * Read the first time this object is used, so SelriVioIAMSDK must already have an instance by
     * then or this throws.
     */
    private val iamGoogleService =
        SelriVioIAMSDK.getInstance()!!.iamGoogleService()

    /**
     * Entry point. It stores the request and callback before dispatching, because every path below
     * reads them from the fields, not from parameters. HINT and UNDO are accepted only when priced
     * in GEMS; any other type is dispatched by currency. A currency with no matching branch fails
     * with UNSUPPORTED_CURRENCY.
     */
    internal fun initiatePurchase(
        purchaseRequest: IAMPurchaseRequest,
        currentPurchaseRequestCallback: IAMPurchaseRequestCallback?
    ) {
        this.currentPurchaseRequest = purchaseRequest
        this.currentPurchaseRequestCallback = currentPurchaseRequestCallback

        // Example: a HINT priced in GEMS goes to the holding path, which debits its price from the
        // gems wallet. A HINT priced in REAL_MONEY fails at once with UNSUPPORTED_CURRENCY.
        if (purchaseRequest.product.productType == IAMProductType.HINT || purchaseRequest.product.productType == IAMProductType.UNDO) {
            if (purchaseRequest.product.currency == IAMCurrency.GEMS) {
                initiateSingleTransactionRecurringPurchaseRequest(purchaseRequest.requestId)
            } else {
                onPurchaseRequestFailed(
                    purchaseRequest.requestId,
                    IAMPurchaseRequestError.UNSUPPORTED_CURRENCY
                )
            }
        } else {
            // For REWARDS, DAILY_WATCH_AD_2X_REWARD first shows an ad and credits the wallet only
            // once the reward is earned. Other reward types are credited straight away.
            if (purchaseRequest.product.currency == IAMCurrency.REWARDS) {
                if (purchaseRequest.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD) {
                    // Refused before any ad is shown when the daily reward is already claimed. A
                    // successful 2x reward sets the same claim date as the plain daily reward.
                    if (IAMHelperService.isDailyRewardClaimed()) {
                        onPurchaseRequestFailed(
                            purchaseRequest.requestId,
                            IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED
                        )
                    } else {
                        initiateWatchAdRequest(purchaseRequest.requestId)
                    }
                } else {
                    initiateSingleTransactionRecurringPurchaseRequest(purchaseRequest.requestId)
                }
            } else if (purchaseRequest.product.currency == IAMCurrency.WATCH_AD) {
                initiateWatchAdRequest(purchaseRequest.requestId)
            } else if (purchaseRequest.product.currency == IAMCurrency.REAL_MONEY) {
                initiateRealMoneyProductPurchaseRequest(purchaseRequest.requestId)
            } else if (purchaseRequest.product.currency == IAMCurrency.GEMS) {
                initiateGemsCurrencyProductPurchaseRequest(purchaseRequest.requestId)
            } else {
                onPurchaseRequestFailed(
                    purchaseRequest.requestId,
                    IAMPurchaseRequestError.UNSUPPORTED_CURRENCY
                )
            }
        }
    }

    /**
     * Buys a one-time product with gems, and refuses a product that already has a one-time
     * purchase record. Otherwise the gems debit and the new purchase row share one transaction, so
     * a failed insert also undoes the debit. A failed debit maps to INSUFFICIENT_BALANCE and a
     * failed insert to UNKNOWN_ERROR. Success finishes the request and starts a wallet and
     * purchase sync.
     */
    private fun initiateGemsCurrencyProductPurchaseRequest(requestId: String) {
        IAMGoogleAnalytics.sendCustomEvent(
            "IAM_InventoryProduct_Purchase",
            "IAM_InventoryProduct",
            "IAM_Click",
            "IAM_InventoryProduct_Purchase_" + currentPurchaseRequest!!.source + "_" + currentPurchaseRequest!!.product.productId
        )

        val iamPurchaseDao = IAMPurchaseDao
        // A non-null record means this product was bought before, so a one-time product can be
        // owned only once.
        if (iamPurchaseDao.getOneTimePurchaseByProductId(currentPurchaseRequest!!.product.productId) != null) {
            onPurchaseRequestFailed(
                requestId,
                IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED
            )
        } else {
            // The transaction is opened on the writable database, and that database is passed into
            // the wallet helper and the DAO so their writes join it.
            val sqLiteDb = IAMSDKDatabase.getInstance().writableDatabase!!
            sqLiteDb.beginTransaction()
            // Both flags start false, so an exception before they are set leaves the transaction
            // unmarked and endTransaction rolls it back.
            var walletUpdateResult = false
            var updateProductHoldingResult = false
            try {
                // Debits the product price; for example, a price of 30 against a balance of 100
                // leaves 70. A false result is reported below as insufficient balance, and nothing
                // is inserted.
                walletUpdateResult = IAMHelperService.consumeProductQuantityFromWallet(
                    currentPurchaseRequest!!.product.price,
                    IAMProductType.GEMS,
                    sqLiteDb
                )

                val oneTransactionAutoRecurringPurchase: IAMPurchase
                updateProductHoldingResult = if (walletUpdateResult) {
                    // The id has the form p_<type id>_<random UUID>, so repeated purchases of the
                    // same product still get distinct ids.
                    val purchaseId =
                        "p_" + currentPurchaseRequest!!.product.productType.id() + "_" + UUID.randomUUID()
                    // The purchase id is passed as both the first and the third argument here,
                    // whereas the holding path passes the product id as the third. The state
                    // starts ACKNOWLEDGED, and the time comes from the client's saved server time.
                    oneTransactionAutoRecurringPurchase = IAMPurchase(
                        purchaseId,
                        currentPurchaseRequest!!.product.productId,
                        purchaseId,
                        0L,
                        0,
                        IAMPurchaseState.ACKNOWLEDGED,
                        SelriVioIAMSDK.getInstance()!!.clientCallback.savedServerTime(),
                        0
                    )
                    // Marks the row for upload by the sync that is started after success.
                    oneTransactionAutoRecurringPurchase.upSyncPending = true

                    iamPurchaseDao.insertAllPurchases(
                        arrayListOf(oneTransactionAutoRecurringPurchase),
                        sqLiteDb
                    )
                } else {
                    false
                }

                // The transaction is committed only when both writes succeeded; otherwise
                // endTransaction discards the debit as well.
                if (walletUpdateResult && updateProductHoldingResult) {
                    sqLiteDb.setTransactionSuccessful()
                }
            } finally {
                // Runs on exceptions too, so the transaction is always closed. With no catch, an
                // exception still reaches the caller after the rollback.
                sqLiteDb.endTransaction()
            }

            // Checked in this order because updateProductHoldingResult is also false whenever the
            // debit failed, and the wallet reason has to be the one reported.
            if (!walletUpdateResult) {
                onPurchaseRequestFailed(
                    requestId,
                    IAMPurchaseRequestError.INSUFFICIENT_BALANCE
                )
            } else if (!updateProductHoldingResult) {
                onPurchaseRequestFailed(
                    requestId,
                    IAMPurchaseRequestError.UNKNOWN_ERROR
                )
            } else {
                onPurchaseRequestFinished(requestId)
                // The sync starts after the finish callback has only been scheduled on the main
                // thread, so the two may run in either order relative to the caller's UI.
                SelriVioIAMSDK.getInstance()!!.syncUserWalletAndPurchases(false)
            }
        }
    }

    /**
     * Buys real-money products through the store service. This method only sends the click event
     * and turns the service's callbacks into this object's finish and failure reports. The
     * requestId captured by the anonymous callback ties each report to the request that started
     * it, so a late report for a replaced request is ignored.
     */
    private fun initiateRealMoneyProductPurchaseRequest(requestId: String) {
        if (currentPurchaseRequest!!.product.productType == IAMProductType.REMOVE_ADS_PRODUCT) {
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_RemoveAds_Purchase",
                "IAM_RemoveAds",
                "IAM_Click",
                "IAM_RemoveAds_Purchase_" + currentPurchaseRequest!!.source
            )
        } else {
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_Gems_Purchase",
                "IAM_Gems",
                "IAM_Click",
                "IAM_Gems_Purchase_" + currentPurchaseRequest!!.source + "_" + currentPurchaseRequest!!.product.productId
            )
        }

        iamGoogleService.processProductPurchaseRequest(
            currentPurchaseRequest!!.product.productId,
            object : IAMGoogleService.ProductPurchaseRequestCallback {
                // The activity is read from the caller's callback at the moment the service asks
                // for it, so that callback must still be set then.
                override fun requestingActivity(): Activity {
                    return currentPurchaseRequestCallback!!.requestingActivity()
                }

                override fun productNotAvailable() {
                    onPurchaseRequestFailed(
                        requestId,
                        IAMPurchaseRequestError.PRODUCT_NOT_AVAILABLE
                    )
                }

                override fun productIsAlreadyPurchased() {
                    onPurchaseRequestFailed(
                        requestId,
                        IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED
                    )
                }

                // Each store outcome maps to its own error, so the analytics label and the
                // caller's callback can tell the outcomes apart.
                override fun failedToConnectWithBillingClient() {
                    onPurchaseRequestFailed(
                        requestId,
                        IAMPurchaseRequestError.FAILED_TO_CONNECT_WITH_BILLING_CLIENT
                    )
                }

                // Lets the service check whether this request is still current before it acts on a
                // result.
                override fun isPurchaseRequestActive(): Boolean {
                    return isActiveRequest(requestId)
                }

                override fun purchaseRequestFinished() {
                    onPurchaseRequestFinished(requestId)
                }

                override fun purchaseRequestFailed() {
                    onPurchaseRequestFailed(
                        requestId,
                        IAMPurchaseRequestError.BILLING_CLIENT_ERROR
                    )
                }
            })
    }

    /**
     * Credits or debits the gems wallet and records the change as a holding row under a purchase
     * record that is reused. Reward products are first checked against their claim flags: an
     * already claimed daily or login reward fails with PRODUCT_ALREADY_PURCHASED and returns
     * before any write. The wallet change and both inserts share one transaction. It is called
     * from initiatePurchase directly and, for ads, from onUserEarnedReward.
     */
    private fun initiateSingleTransactionRecurringPurchaseRequest(requestId: String) {
        if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS) {
            if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD) {
                if (IAMHelperService.isDailyRewardClaimed()) {
                    onPurchaseRequestFailed(
                        requestId,
                        IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED
                    )
                    return
                } else {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_DailyRewards",
                        "IAM_DailyRewards",
                        "IAM_Click",
                        "IAM_DailyRewards_" + currentPurchaseRequest!!.source
                    )
                }
            } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD) {
                // The login reward is guarded by a boolean preference. It is set to true after a
                // successful claim below, and nothing in this object resets it.
                if (IAMPrefDao.getBooleanValue(
                        SelriVioIAMSDK.getInstance()!!.appContext,
                        "login_reward_claimed"
                    )
                ) {
                    onPurchaseRequestFailed(
                        requestId,
                        IAMPurchaseRequestError.PRODUCT_ALREADY_PURCHASED
                    )
                    return
                } else {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_LoginRewards",
                        "IAM_LoginRewards",
                        "IAM_Login",
                        "IAM_LoginRewards_" + currentPurchaseRequest!!.source
                    )
                }
            }
        }

        val iamPurchaseDao = IAMPurchaseDao

        // An existing record is reused, so every holding for the product hangs off one purchase.
        // It is a var because it is created below when missing.
        var oneTimeAutoRecurringPurchase =
            iamPurchaseDao.getOneTimePurchaseByProductId(currentPurchaseRequest!!.product.productId)

        val sqLiteDb = IAMSDKDatabase.getInstance().writableDatabase!!
        sqLiteDb.beginTransaction()
        var walletUpdateResult = false
        var updateProductHoldingResult = false
        try {
            // Start update wallet
            val productQuantity = if (currentPurchaseRequest!!.product.currency == IAMCurrency.GEMS) {
                currentPurchaseRequest!!.product.price
            } else {
                currentPurchaseRequest!!.product.quantity + currentPurchaseRequest!!.product.extraQuantity
            }

            // GEMS products debit the wallet, while rewards and watch-ad products add to it.
            // Either way the wallet touched is GEMS.
            walletUpdateResult =
                if (currentPurchaseRequest!!.product.currency == IAMCurrency.GEMS) {
                    IAMHelperService.consumeProductQuantityFromWallet(
                        productQuantity,
                        IAMProductType.GEMS,
                        sqLiteDb
                    )
                } else {
                    IAMHelperService.addProductQuantityToWallet(
                        productQuantity,
                        IAMProductType.GEMS,
                        sqLiteDb
                    )
                }
            // End update wallet

            // Start update purchase
            if (walletUpdateResult) {
                if (oneTimeAutoRecurringPurchase == null) {
                    val purchaseId =
                        "p_" + currentPurchaseRequest!!.product.productType.id() + "_" + UUID.randomUUID()
                    // Created only when none exists, with the product id as the third argument.
                    // The holding below takes purchaseToken from whichever record is used.
                    oneTimeAutoRecurringPurchase = IAMPurchase(
                        purchaseId,
                        currentPurchaseRequest!!.product.productId,
                        currentPurchaseRequest!!.product.productId,
                        0L,
                        0,
                        IAMPurchaseState.ACKNOWLEDGED,
                        SelriVioIAMSDK.getInstance()!!.clientCallback.savedServerTime(),
                        0
                    )
                }

                // Each holding gets a fresh UUID, the purchase's token and the amount moved. That
                // way each claim or spend is recorded separately even though the purchase record
                // is shared.
                val iamOneTransactionRecurringPurchaseHolding =
                    IAMOneTransactionRecurringPurchaseHolding(
                        UUID.randomUUID().toString(),
                        oneTimeAutoRecurringPurchase.purchaseToken,
                        productQuantity,
                        1,
                        true
                    )

                oneTimeAutoRecurringPurchase.upSyncPending = true
                // insertPurchase runs for an existing record too. Because of the &&, the holding
                // insert is skipped when insertPurchase fails, and either failure leaves the
                // transaction uncommitted.
                updateProductHoldingResult = iamPurchaseDao.insertPurchase(oneTimeAutoRecurringPurchase, sqLiteDb) &&
                        iamPurchaseDao.insertOneTransactionRecurringPurchaseHolding(
                            iamOneTransactionRecurringPurchaseHolding,
                            sqLiteDb
                        )
            }

            if (walletUpdateResult && updateProductHoldingResult) {
                sqLiteDb.setTransactionSuccessful()
            }
        } finally {
            sqLiteDb.endTransaction()
        }

        // Reports WALLET_UPDATE_ERROR rather than INSUFFICIENT_BALANCE, since this path covers
        // both credits and debits.
        if (!walletUpdateResult) {
            onPurchaseRequestFailed(
                requestId,
                IAMPurchaseRequestError.WALLET_UPDATE_ERROR
            )
        } else if (!updateProductHoldingResult) {
            onPurchaseRequestFailed(
                requestId,
                IAMPurchaseRequestError.UNKNOWN_ERROR
            )
        } else {
            var syncPurchase = false
            // Claim state is written only after the commit, so a rolled-back credit never marks a
            // reward as claimed. The daily and 2x daily rewards share the same claim date key.
            if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS &&
                (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD
                        || currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD)
            ) {
                // Save daily reward claim
                IAMPrefDao.saveLongVal(
                    SelriVioIAMSDK.getInstance()!!.appContext,
                    "daily_reward_claim_date",
                    IAMDateUtils.currentDate().timeInMillis
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS &&
                (currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD)
            ) {
                // Save login reward claim
                IAMPrefDao.saveBooleanValue(
                    SelriVioIAMSDK.getInstance()!!.appContext,
                    "login_reward_claimed", true
                )
            }

            // HINT and UNDO purchases are not followed by a sync; every other product triggers
            // one.
            if (currentPurchaseRequest!!.product.productType == IAMProductType.HINT) {
                // Hint purchased - not required to sync
            } else if (currentPurchaseRequest!!.product.productType == IAMProductType.UNDO) {
                // Undo purchased - not required to sync
            } else {
                syncPurchase = true
            }

            // The finish is reported before the sync starts, so the request field is already
            // cleared when the sync begins.
            onPurchaseRequestFinished(requestId)

            if (syncPurchase) {
                SelriVioIAMSDK.getInstance()!!.syncUserWalletAndPurchases(false)
            }
        }
    }

    /**
     * Shows a rewarded ad through the caller's callback and drives the request from the ad's
     * events. Earning the reward runs the holding credit; closing the ad reports a finish; a load
     * or show failure reports its own error. Every report goes through requestId, so events for a
     * replaced request cause nothing beyond analytics and the data refresh.
     */
    private fun initiateWatchAdRequest(requestId: String) {
        if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS) {
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_DailyRewards_2X",
                "IAM_DailyRewards",
                "IAM_Click",
                "IAM_DailyRewards_2X_" + currentPurchaseRequest!!.source
            )
        } else {
            IAMGoogleAnalytics.sendCustomEvent(
                "IAM_WatchAd_Click",
                "IAM_WatchAd",
                "IAM_Click",
                "IAM_WatchAd_Click_" + currentPurchaseRequest!!.source
            )
        }

        // Needs the callback set by initiatePurchase; a null callback throws here, before any ad
        // event.
        currentPurchaseRequestCallback!!.showRewardAd(object : IAMRewardAdRequestCallback {
            override fun rewardVideoLoadRequested() {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_Requested",
                    "IAM_WatchAd",
                    "IAM_WatchAd_Requested",
                    "IAM_WatchAd_Requested_" + currentPurchaseRequest!!.source
                )
            }

            override fun rewardVideoLoading() {
                // Safe calls are used here, so with the request cleared the label ends in the text
                // null instead of throwing.
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_Loading",
                    "IAM_WatchAd",
                    "IAM_WatchAd_Loading",
                    "IAM_WatchAd_Loading_" + currentPurchaseRequest?.source
                )
            }

            // Returns whether this request is still active, read before the analytics event is
            // sent.
            override fun onRewardedAdLoaded(adLoaded: Boolean): Boolean {
                val activeRequest = isActiveRequest(requestId)
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_Loaded",
                    "IAM_WatchAd",
                    "IAM_WatchAd_Loaded",
                    "IAM_WatchAd_Loaded_" + currentPurchaseRequest?.source
                )

                return activeRequest
            }

            override fun onUserEarnedReward() {
                // Only the request that showed the ad receives the credit. On success, the credit
                // path reports the finish itself.
                if (requestId == currentPurchaseRequest?.requestId) {
                    initiateSingleTransactionRecurringPurchaseRequest(requestId)
                    currentPurchaseRequest?.inProcess = false
                }
            }

            // When the reward has already finished the request, this call does nothing but post
            // the data refresh, because the field was cleared and the ids no longer match.
            override fun onRewardAdClosed() {
                onPurchaseRequestFinished(requestId)
            }

            override fun onRewardedAdFailedToLoad() {
                onPurchaseRequestFailed(
                    requestId,
                    IAMPurchaseRequestError.REWARD_AD_FAILED_TO_LOAD
                )
            }

            override fun onRewardedAdFailedToShow() {
                onPurchaseRequestFailed(
                    requestId,
                    IAMPurchaseRequestError.REWARD_AD_FAILED_TO_SHOW
                )
            }

        })
    }

    /**
     * A request is active when the ids match, the request is non-null and still inProcess, and the
     * callback is non-null and its own isActiveRequest agrees. With no request set, the safe-call
     * id check is false.
     */
    private fun isActiveRequest(requestId: String): Boolean {
        return (requestId == currentPurchaseRequest?.requestId
                && currentPurchaseRequest != null
                && currentPurchaseRequest!!.inProcess
                && currentPurchaseRequestCallback != null
                && currentPurchaseRequestCallback!!.isActiveRequest())
    }

    /**
     * Reports a failure at most once per request. Only a matching id sends the error analytics,
     * clears the request and notifies the callback; a stale id skips all three. The data refresh
     * is posted in every case.
     */
    private fun onPurchaseRequestFailed(
        requestId: String,
        requestError: IAMPurchaseRequestError
    ) {
        if (requestId == currentPurchaseRequest?.requestId) {
            // Branch order decides the event. HINT and UNDO are matched by type first, then
            // WATCH_AD and REWARDS by currency, then REMOVE_ADS_PRODUCT. The rest split into GEMS
            // inventory products and gems bought with another currency.
            if (currentPurchaseRequest!!.product.productType == IAMProductType.HINT) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Hint_Purchase_" + requestError.errorLabel(),
                    "IAM_Hint",
                    "IAM_Hint_Purchase_" + requestError.errorLabel(),
                    "IAM_Hint_Purchase_" + requestError.errorLabel() + "_" + currentPurchaseRequest!!.source
                )
            } else if (currentPurchaseRequest!!.product.productType == IAMProductType.UNDO) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Undo_Purchase_" + requestError.errorLabel(),
                    "IAM_Undo",
                    "IAM_Undo_Purchase_" + requestError.errorLabel(),
                    "IAM_Undo_Purchase_" + requestError.errorLabel() + "_" + currentPurchaseRequest!!.source
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.WATCH_AD) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_" + requestError.errorLabel(),
                    "IAM_WatchAd",
                    "IAM_WatchAd_" + requestError.errorLabel(),
                    "IAM_WatchAd_" + requestError.errorLabel() + "_" + currentPurchaseRequest!!.source
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS) {
                if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_DailyRewards_" + requestError.errorLabel(),
                        "IAM_DailyRewards",
                        "IAM_DailyRewards_" + requestError.errorLabel(),
                        "IAM_DailyRewards_" + requestError.errorLabel() + "_" + currentPurchaseRequest!!.source
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_DailyRewards_2X_" + requestError.errorLabel(),
                        "IAM_DailyRewards",
                        "IAM_DailyRewards_" + requestError.errorLabel(),
                        "IAM_DailyRewards_2X_" + requestError.errorLabel() + "_" + currentPurchaseRequest!!.source
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_LoginRewards_" + requestError.errorLabel(),
                        "IAM_LoginRewards",
                        "IAM_LoginRewards_" + requestError.errorLabel(),
                        "IAM_LoginRewards_" + requestError.errorLabel() + "_" + currentPurchaseRequest!!.source
                    )
                }
            } else if (currentPurchaseRequest!!.product.productType == IAMProductType.REMOVE_ADS_PRODUCT) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_RemoveAds_Purchase_" + requestError.errorLabel(),
                    "IAM_RemoveAds",
                    "IAM_RemoveAds_Purchase_" + requestError.errorLabel(),
                    "IAM_RemoveAds_Purchase_" + requestError.errorLabel() + "_" + currentPurchaseRequest!!.source
                )
            } else {
                if (currentPurchaseRequest!!.product.currency == IAMCurrency.GEMS) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_InventoryProduct_Purchase_" + requestError.errorLabel(),
                        "IAM_InventoryProduct",
                        "IAM_InventoryProduct_Purchase_" + requestError.errorLabel(),
                        "IAM_InventoryProduct_Purchase_" + requestError.errorLabel() + "_" + currentPurchaseRequest!!.source + "_" + currentPurchaseRequest!!.product.productId
                    )
                } else {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_Gems_Purchase_" + requestError.errorLabel(),
                        "IAM_Gems",
                        "IAM_Gems_Purchase_" + requestError.errorLabel(),
                        "IAM_Gems_Purchase_" + requestError.errorLabel() + "_" + currentPurchaseRequest!!.source
                    )
                }
            }

            // Cleared at once, so any later report for this id finds no match. The callback, by
            // contrast, is read inside the coroutine and only cleared after it has been called.
            currentPurchaseRequest = null
            SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
                currentPurchaseRequestCallback?.onPurchaseRequestFailed(requestError)
                currentPurchaseRequestCallback = null
            }
        }

        // Posted on the main thread whether or not the id matched, so dependent data is refreshed
        // after every reported outcome.
        SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
            SelriVioIAMSDK.getInstance()!!.postIAMDataRefresh(DataRefreshType.POST_PRODUCT_PURCHASE)
        }
    }

    /**
     * The success counterpart of onPurchaseRequestFailed. It uses the same id check, branch order,
     * clearing and main-thread callback, and it also posts the data refresh for a stale id.
     */
    private fun onPurchaseRequestFinished(requestId: String) {
        if (requestId == currentPurchaseRequest?.requestId) {
            if (currentPurchaseRequest!!.product.productType == IAMProductType.HINT) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Hint_Purchase",
                    "IAM_Hint",
                    "IAM_Hint_Purchase",
                    "IAM_Hint_Purchase_" + currentPurchaseRequest!!.source
                )
            } else if (currentPurchaseRequest!!.product.productType == IAMProductType.UNDO) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_Undo_Purchase",
                    "IAM_Undo",
                    "IAM_Undo_Purchase",
                    "IAM_Undo_Purchase_" + currentPurchaseRequest!!.source
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.WATCH_AD) {
                // Watch-ad products send two events from this one call, a collect event and a
                // closed event.
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_Collect",
                    "IAM_WatchAd",
                    "IAM_WatchAd_Collect",
                    "IAM_WatchAd_Collect_" + currentPurchaseRequest!!.source
                )

                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_WatchAd_Closed",
                    "IAM_WatchAd",
                    "IAM_WatchAd_Closed",
                    "IAM_WatchAd_Closed_" + currentPurchaseRequest!!.source
                )
            } else if (currentPurchaseRequest!!.product.currency == IAMCurrency.REWARDS) {
                if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_DailyRewards_Collect",
                        "IAM_DailyRewards",
                        "IAM_DailyRewards_Collect",
                        "IAM_DailyRewards_Collect_" + currentPurchaseRequest!!.source
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.DAILY_WATCH_AD_2X_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_DailyRewards_2X_Collect",
                        "IAM_DailyRewards",
                        "IAM_DailyRewards_Collect",
                        "IAM_DailyRewards_2X_Collect_" + currentPurchaseRequest!!.source
                    )
                } else if (currentPurchaseRequest!!.product.rewardType == IAMRewardType.LOGIN_REWARD) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_LoginRewards_Collect",
                        "IAM_LoginRewards",
                        "IAM_LoginRewards_Collect",
                        "IAM_LoginRewards_Collect_" + currentPurchaseRequest!!.source
                    )
                }
            } else if (currentPurchaseRequest!!.product.productType == IAMProductType.REMOVE_ADS_PRODUCT) {
                IAMGoogleAnalytics.sendCustomEvent(
                    "IAM_RemoveAds_Purchase_finished",
                    "IAM_RemoveAds",
                    "IAM_RemoveAds_Purchase_finished",
                    "IAM_RemoveAds_Purchase_finished_" + currentPurchaseRequest!!.source
                )
            } else {
                if (currentPurchaseRequest!!.product.currency == IAMCurrency.GEMS) {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_InventoryProduct_Purchase_finished",
                        "IAM_InventoryProduct",
                        "IAM_InventoryProduct_Purchase_finished",
                        "IAM_InventoryProduct_Purchase_finished_" + currentPurchaseRequest!!.source + "_" + currentPurchaseRequest!!.product.productId
                    )
                } else {
                    IAMGoogleAnalytics.sendCustomEvent(
                        "IAM_Gems_Purchase_finished",
                        "IAM_Gems",
                        "IAM_Gems_Purchase_finished",
                        "IAM_Gems_Purchase_finished_" + currentPurchaseRequest!!.source
                    )
                }
            }

            currentPurchaseRequest = null
            SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
                currentPurchaseRequestCallback?.onPurchaseRequestFinished()
                currentPurchaseRequestCallback = null
            }
        }

        SelriVioIAMSDK.getInstance()!!.mainThreadScope.launch {
            SelriVioIAMSDK.getInstance()!!.postIAMDataRefresh(DataRefreshType.POST_PRODUCT_PURCHASE)
        }
    }
}
