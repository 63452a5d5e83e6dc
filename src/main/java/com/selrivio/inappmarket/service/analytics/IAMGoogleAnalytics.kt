/*
 * Sends analytics events and user properties to Firebase Analytics for the SDK. Every public
 * method is synchronized on this object. Each one builds a Bundle or a property value and hands it
 * to a single FirebaseAnalytics instance, which is created on first use from the SDK's application
 * context. Each call wraps its work in a try block, so a failure, including one while creating the
 * instance, is logged through IAMLoggingHelper instead of reaching the caller.
 */
package com.selrivio.inappmarket.service.analytics

import android.os.Bundle
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.google.firebase.analytics.FirebaseAnalytics

object IAMGoogleAnalytics {
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * The instance is created on first access. The SDK singleton must already exist, because
     * otherwise the !! throws, and the calling method catches and logs that exception.
     */
    private val instance: FirebaseAnalytics
        get() {
            if(mFirebaseAnalytics == null) {
                // Callers already hold this object's lock through @Synchronized, so this reentrant
                // block takes the same monitor again.
                synchronized(this) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioIAMSDK.getInstance()!!.appContext)
                }
            }

            return mFirebaseAnalytics!!
        }

    @Synchronized
    fun sendCustomEvent(event: String, eventCategory: String, eventAction: String, eventLabel: String) {
        try {
            val bundle = Bundle()
            bundle.putString("Category", eventCategory)
            bundle.putString("Action", eventAction)
            bundle.putString("Label", eventLabel)
            instance.logEvent(event, bundle)
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun sendEvent(eventCategory: String, eventAction: String, eventLabel: String) {
        try {
            val bundle = Bundle()
            bundle.putString("Category", eventCategory)
            bundle.putString("Action", eventAction)
            bundle.putString("Label", eventLabel)
            // The event name is fixed as select_content, and the three strings become the
            // Category, Action and Label parameters.
            instance.logEvent("select_content", bundle)
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun sendTracker(eventLabel: String) {
        try {
            val bundle = Bundle()
            bundle.putString("item_name", eventLabel)
            bundle.putString("EVENT_LABEL", eventLabel)
            instance.logEvent("select_content", bundle)
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun setProductQuantityProperties(wallet: IAMUserWallet) {
        try {
            // The property is named after the enum constant, GEMS, and holds the wallet's quantity
            // as text, so a quantity of 25 is stored as "25".
            instance.setUserProperty(IAMProductType.GEMS.name,
                wallet.getProductQuantity(IAMProductType.GEMS).toString()
            )
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun setRemoveAdsProperty(removeAds: Boolean) {
        try {
            instance.setUserProperty(IAMProductType.REMOVE_ADS_PRODUCT.name, removeAds.toString())
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun sendCustomEvent(eventLabel: String, bundle: Bundle) {
        try {
            instance.logEvent(eventLabel, bundle)
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMGoogleAnalytics::class.java.simpleName, e)
        }
    }
}
