/*
 * Checks that ProfileActivity refuses a player name that is already taken and saves a free one.
 * The test signs in a guest and writes a second player whose searchKey is the lower-case name. It
 * then types a name and presses save, twice. Names are compared by lower-case key: "TAKEN1"
 * becomes "taken1" and matches the other player, so an error shows and the screen stays open.
 * "Bobby7" is then saved as typed, with searchKey "bobby7".
 */
package com.selrivio.sdk.client.profile

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selrivio.sdk.R
import com.selrivio.sdk.SdkTestHost
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.signin.SignInHelper
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aTakenNameIsRefusedAndAFreeOneIsSaved() {
        SdkTestHost.start()
        SignInHelper.guestLogin(Robolectric.buildActivity(Activity::class.java).setup().get(), object : SignInHelper.SignInCallback {
            override fun onSignInSuccess(isNewUser: Boolean) {}
            override fun onSignInFailure() {}
        })
        idle()
        // Only searchKey matters for the name check, so the record needs no uid.
        SDKRemoteDatabaseHelper.playerRecord("other").set(mapOf("playerName" to "Taken1", "searchKey" to "taken1"))
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val name = screen.findViewById<EditText>(R.id.etPlayerName)

        name.setText("TAKEN1")
        screen.findViewById<View>(R.id.btnProfileSave).performClick()
        idle()
        assertEquals(screen.getString(R.string.sdk_player_name_taken), screen.findViewById<TextView>(R.id.tvProfileError).text.toString())
        // A refused name keeps the screen open so it can be edited.
        assertFalse(screen.isFinishing)

        name.setText("Bobby7")
        // Clicking the player icon before saving changes the image; the test expects icon1
        // afterwards.
        screen.findViewById<View>(R.id.ivProfilePlayer).performClick()
        screen.findViewById<View>(R.id.btnProfileSave).performClick()
        idle()
        val user = SelriVioSDK.getInstance().user
        assertEquals("Bobby7", user.playerName)
        assertEquals("player_icons/icon1.png", user.playerImg)
        assertEquals("bobby7", SDKRemoteDatabaseHelper.playerRecord(user.uid).get().result.getString("searchKey"))
        assertTrue(screen.isFinishing)
        // A successful save closes the screen with RESULT_PROFILE_UPDATED.
        assertEquals(ProfileActivity.RESULT_PROFILE_UPDATED, shadowOf(screen).resultCode)
    }
}
