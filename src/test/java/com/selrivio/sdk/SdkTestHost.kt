package com.selrivio.sdk

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.core.app.TaskStackBuilder
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.selrivio.sdk.callback.ClientCallback
import com.selrivio.sdk.callback.CommonCallback
import com.selrivio.sdk.entity.AvatarData
import com.selrivio.sdk.entity.Client
import com.selrivio.sdk.entity.LoginRewardData
import com.selrivio.sdk.entity.PushNotification
import com.selrivio.sdk.entity.SDKTheme
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/**
 * The host side for the SDK's tests: starts the SDK for the test's app as the dominoes client
 * and records what the SDK tells the host.
 */
class SdkTestHost : ClientCallback {
    val signIns = mutableListOf<Boolean>()
    var signOuts = 0

    override fun parseDeeplink(notification: PushNotification, args: Bundle): TaskStackBuilder? = null
    override fun getAvatarById(id: String): AvatarData? = null
    override fun gameVariantImage(index: Int) = 0
    override fun gameVariantTitle(index: Int) = ""
    override fun onSignInSuccess(newUser: Boolean) {
        signIns += newUser
    }

    override fun onSignOut() {
        signOuts++
    }

    override fun getAvatarList(silent: Boolean): List<AvatarData> = emptyList()
    override fun canShowAds() = false
    override fun logException(tag: String?, exception: Exception?) {}
    override fun debugMode() = true
    override fun appShareText() = ""
    override fun loginRewardData(): LoginRewardData? = null
    override fun onAvatarPurchaseClick(avatarId: String, activity: Activity, rootView: ViewGroup, callback: CommonCallback) {}
    override fun handleBackPressInPurchaseFlow(view: View) = false
    override fun showAdaptiveBannerAd() = false
    override fun notificationIconId(type: String) = android.R.drawable.ic_dialog_info
    override fun notificationSmallIconId(type: String) = android.R.drawable.ic_dialog_info
    override fun sdkTheme(): SDKTheme =
        SDKTheme.Builder().screenBG(android.R.color.white).iconBGColor(android.R.color.black).build()

    companion object {
        /** initSDK as the host's Application does at every start of the app. */
        fun start(): SdkTestHost {
            val host = SdkTestHost()
            SelriVioSDK.initSDK("web-client-id", "banner-id", host, RuntimeEnvironment.getApplication(), Client.DOMINOES)
            return host
        }

        /**
         * A Google account as Google sign-in returns it, with an id token carrying its claims.
         * zaa is the library's factory for an account (its published name is obfuscated).
         */
        fun googleAccount(sub: String, email: String): GoogleSignInAccount {
            val claims = JSONObject().put("sub", sub).put("email", email).put("name", "Alice Smith").toString()
            val token = "h." + Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".s"
            return GoogleSignInAccount.zaa(sub, token, email, "Alice Smith", null, null, null, Long.MAX_VALUE / 2000, sub, HashSet())
        }
    }
}
