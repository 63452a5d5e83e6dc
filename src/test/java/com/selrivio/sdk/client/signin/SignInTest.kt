/*
 * Tests guest sign-in, Google sign-in that turns a guest into a Google player, and silently
 * restoring a saved player after the SDK restarts. The fields start the test host before building
 * the activity, and JUnit builds them again for every test. host.signIns and host.signOuts record
 * what the SDK reported to the host, while results records the isNewUser value given to
 * SignInHelper's callback. The Firebase Auth and Google Sign-In state set up here is read back
 * through SelriVioSDK and SDKRemoteDatabaseHelper.
 */
package com.selrivio.sdk.client.signin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.selrivio.sdk.R
import com.selrivio.sdk.SdkTestHost
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.SignInCallback
import com.selrivio.sdk.dao.ScoreManagerDao
import com.selrivio.sdk.entity.LeaderBoardData
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = SdkTestHost.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<Boolean>()
    private val callback = object : SignInHelper.SignInCallback {
        override fun onSignInSuccess(isNewUser: Boolean) {
            results += isNewUser
        }

        override fun onSignInFailure() {}
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun guestFromTheSignInScreenIsNamedByTheCounter() {
        // The guest name comes from the counter: 41 + 1 gives "guest42". The counter is stored
        // back as 42, and the lower-case name becomes the searchKey.
        SDKRemoteDatabaseHelper.lastGuestId().set(mapOf("gid" to 41L))
        val screen = Robolectric.buildActivity(SignInActivity::class.java).setup()
        screen.get().findViewById<Button>(R.id.btnGuestSignIn).performClick()
        idle()

        val user = SelriVioSDK.getInstance().user
        assertEquals("guest42", user.playerName)
        // In these tests a guest has playerType 2, and a Google player has 0.
        assertEquals(2, user.playerType)
        assertEquals(42L, SDKRemoteDatabaseHelper.lastGuestId().get().result.getLong("gid"))
        assertEquals("guest42", SDKRemoteDatabaseHelper.playerRecord(user.uid).get().result.getString("searchKey"))
        // The sign-in is reported to the host as a new user.
        assertEquals(listOf(true), host.signIns)
        assertTrue(screen.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).resultCode)
        assertFalse(SelriVioSDK.getInstance().isPermanentUser)
    }

    @Test
    fun googleSignInOfAGuestMakesANewPlayerAndMovesTheGuestsBoards() {
        val account = SdkTestHost.googleAccount("g-1", "alice.smith@example.com")
        // The Google account already has a Firebase account (made on another device).
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
        // The uid of that existing Firebase user is kept for the checks. Signing out lets the
        // guest sign-in below start from no user.
        val accountUid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseAuth.getInstance().signOut()

        SignInHelper.guestLogin(activity, callback)
        idle()
        val guest = SelriVioSDK.getInstance().user
        // The guest is given a local leaderboard row, a remote leaderboard entry and a friend, so
        // the test can see what moves to the Google player.
        ScoreManagerDao.insertLeaderBoardData(null, LeaderBoardData("dominoes_lifetime", guest.uid, 120, 3, 0, 1))
        SDKRemoteDatabaseHelper.leaderBoardRecord("dominoes_lifetime", guest.uid).set(mapOf("score" to 120L))
        SDKRemoteDatabaseHelper.friendsListRecord(guest.uid).document("f1")
            .set(mapOf("id" to "f1", "playerName" to "zed", "lastModificationTime" to 5L))

        // Google sign-in from the screen: Google's picker answers with the account.
        val screen = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.btnGoogleSignIn).performClick()
        // The Google button starts the picker for a result. The test answers with the account and
        // a success status under the extra names the result is read from.
        val picker = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        idle()

        val user = SelriVioSDK.getInstance().user
        // Both the callback and the host see a new user, because the existing Firebase user has no
        // player record yet.
        assertEquals(listOf(true), results)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(listOf(true, true), host.signIns)
        // The player takes the existing Firebase uid, not the guest's.
        assertEquals(accountUid, user.uid)
        assertEquals(0, user.playerType)
        // The generated name must match the pattern, ending in exactly three digits; its
        // lower-case form is stored as searchKey.
        assertTrue(user.playerName, user.playerName.matches(Regex("alicesm\\d{3}")))
        assertEquals(user.playerName.lowercase(), SDKRemoteDatabaseHelper.playerRecord(accountUid).get().result.getString("searchKey"))
        assertTrue(SelriVioSDK.getInstance().isPermanentUser)
        // The guest's local row is marked for migration, its remote leaderboard entry and player
        // record are deleted, and the friend is copied to the new uid. getUser(app, 2) returning
        // null shows that no guest is left stored.
        assertTrue(ScoreManagerDao.getLeaderBoardData(guest.uid, "dominoes_lifetime").isGuestRecordToMigrate)
        assertFalse(SDKRemoteDatabaseHelper.leaderBoardRecord("dominoes_lifetime", guest.uid).get().result.exists())
        assertFalse(SDKRemoteDatabaseHelper.playerRecord(guest.uid).get().result.exists())
        assertTrue(SDKRemoteDatabaseHelper.friendsListRecord(accountUid).document("f1").get().result.exists())
        assertNull(SignInHelper.getUser(app, 2))
    }

    @Test
    fun afterARestartTheSavedPlayerSignsInSilentlyAndSignsOut() {
        val account = SdkTestHost.googleAccount("g-2", "bob@example.com")
        // Saving the account in Google Sign-In storage is what lets canSilentSignIn return true
        // after the restart.
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN)
        SignInHelper.firebaseAuthWithGoogle(account, activity, callback)
        idle()
        val first = SelriVioSDK.getInstance().user

        // Starting the host again acts as an app restart. The SDK comes back with the same uid and
        // still a permanent user.
        val restarted = SdkTestHost.start()
        assertEquals(first.uid, SelriVioSDK.getInstance().user.uid)
        assertTrue(SelriVioSDK.getInstance().isPermanentUser)
        val userClient = SelriVioSDK.getInstance().userClient(activity)
        assertTrue(userClient.canSilentSignIn())
        var silent = false
        userClient.silentSignIn(activity, object : SignInCallback {
            override fun onSignInSuccess() {
                silent = true
            }

            override fun onSignInFailure() {}
        })
        idle()
        assertTrue(silent)
        assertEquals(first.playerName, SelriVioSDK.getInstance().user.playerName)
        // The silent sign-in is reported to the new host as not a new user.
        assertEquals(false, restarted.signIns.last())

        // signOut clears the Firebase user, the SDK's user and the permanent flag, and reports one
        // sign-out to the host.
        userClient.signOut()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(SelriVioSDK.getInstance().user)
        assertFalse(SelriVioSDK.getInstance().isPermanentUser)
        assertEquals(1, restarted.signOuts)
    }
}
