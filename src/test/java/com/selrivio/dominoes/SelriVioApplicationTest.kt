/*
 * Robolectric tests of application start-up. The SDK instance exists after the application's
 * onCreate, and the consecutive-play-day count follows the stored last-play time. A guest's Google
 * sign-in grants the login reward once and mirrors the wallet to Firestore under the account's
 * uid.
 */
package com.selrivio.dominoes

import android.app.Activity
import app.storage.PrefDao
import com.google.firebase.firestore.FirebaseFirestore
import com.selrivio.inappmarket.IamTestSupport
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.local.IAMUserWalletDao
import com.selrivio.sdk.SdkTestHost
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.signin.SignInHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SelriVioApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as SelriVioApplication

    private fun relaunchAfter(daysAgo: Int) {
        // Sets the stored last-play time back by whole days from now and reruns onCreate, which is
        // where the count is updated.
        val last = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }
        PrefDao.putLong(app, "PREF_USER_LAST_PLAY_DATE", last.timeInMillis)
        app.onCreate()
    }

    /**
     * The default of -1 tells an unset count apart from any stored value.
     */
    private fun playDays() = PrefDao.getInt(app, "PREF_USER_PLAY_DAYS_COUNT", -1)

    @Test
    fun startSetsUpTheSdksAndKeepsThePlayDayStreakAcrossLaunches() {
        assertNotNull(SelriVioSDK.getInstance())
        assertEquals(1, playDays())
        // The count goes 1 at the first start, 2 a day later, still 2 on the same day, 3 on the
        // next day, and back to 1 after a gap of three days.
        relaunchAfter(1)
        assertEquals(2, playDays())
        relaunchAfter(0)
        assertEquals(2, playDays())
        relaunchAfter(1)
        assertEquals(3, playDays())
        relaunchAfter(3)
        assertEquals(1, playDays())
    }

    @Test
    fun aGoogleSignInInTheRunningAppGrantsTheLoginRewardOnceAndSyncsTheWalletUnderTheAccount() {
        val market = IamTestSupport.startSdk()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val done = object : SignInHelper.SignInCallback {
            override fun onSignInSuccess(isNewUser: Boolean) {}
            override fun onSignInFailure() {}
        }
        // A guest signs in with Google in the running app.
        SignInHelper.guestLogin(activity, done)
        // guestLogin completes asynchronously, so the test polls until a user exists before
        // starting the Google sign-in.
        IamTestSupport.waitUntil { SelriVioSDK.getInstance().user != null }
        SignInHelper.firebaseAuthWithGoogle(SdkTestHost.googleAccount("g-5", "carol@example.com"), activity, done)
        // 50 gems matches the google_login_points default in SDKRemoteConfigHelper. Also waiting
        // for no pending up-sync means the Firestore write is made before it is read.
        IamTestSupport.waitUntil { market.getAvailableGems() == 50L && !IAMUserWalletDao.isUserWalletUpSyncRequired() }
        IamTestSupport.settle()

        val uid = SelriVioSDK.getInstance().user.uid
        assertEquals(uid, market.userId())
        assertEquals(50, market.getAvailableGems())
        val wallets = FirebaseFirestore.getInstance().collection("iam_user_data").document(uid).collection("wallet").get().result.documents
        // single() fails if the wallet collection holds more than one document, so a duplicate
        // wallet would show up here.
        assertEquals(50, wallets.single().toObject(IAMUserWallet::class.java)!!.getProductQuantity(IAMProductType.GEMS))
    }
}
