/*
 * Connects the in-app store popup to one CommonCallback: only closing the store is passed on, and
 * the other hooks either do nothing or use the interface's default behaviour.
 */
package com.selrivio.dominoes

import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.sdk.callback.CommonCallback

class AvatarPurchaseCallback(private val commonCallback: CommonCallback) : IAMStoreViewCallback {

    override fun notPermanentUser() {
    }

    override fun iamLoadRewardAd() {
    }

    override fun iamShowRewardAd(iamRewardAdRequestCallback: IAMRewardAdRequestCallback) {
        super.iamShowRewardAd(iamRewardAdRequestCallback)
    }

    /**
     * Closing the store is the only event that reaches the wrapped callback, so the caller learns
     * just that the popup was dismissed.
     */
    override fun iamClose() {
        commonCallback.call()
    }


}
