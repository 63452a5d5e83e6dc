/*
 * Shared helpers for the multiplayer tests: the fixed opponent bob, a main-looper clock, guest
 * sign-in and bob's side of joining. signIn has to run first in each test, because it starts the
 * SDK test host that everything else needs. The other helpers write straight into the Realtime
 * Database double and rely on idle to deliver the writes to listeners.
 */
package com.selrivio.sdk.client.multiplayer

import android.app.Activity
import android.os.Looper
import com.selrivio.sdk.SdkTestHost
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.signin.SignInHelper
import com.selrivio.sdk.entity.PlayerInfo
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The two players of the online tests: the app's own player, signed in as a guest, and "bob",
 * who plays on another device, so the tests write his side into the Realtime Database.
 */
object OnlineTestPlayers {
    val bob: PlayerInfo = PlayerInfo.Builder().uid("bob").playerName("Bob").imgUri("player_icons/icon3.png").sdkVersion(67).build()

    /**
     * With 0 it runs only the tasks already due. A larger value moves the paused looper clock
     * forward, so delayed tasks up to that time run as well.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Starts the SDK and signs the app's player in; their uid. */
    fun signIn(): String {
        // The host is started before sign-in because guestLogin works through the SDK it sets up.
        SdkTestHost.start()
        SignInHelper.guestLogin(Robolectric.buildActivity(Activity::class.java).setup().get(), object : SignInHelper.SignInCallback {
            override fun onSignInSuccess(isNewUser: Boolean) {}
            override fun onSignInFailure() {}
        })
        // Lets the queued sign-in finish before the SDK's user is read.
        idle()
        return SelriVioSDK.getInstance().user.uid
    }

    /** Bob takes the joiner's place in the room and writes the game room, as his screen does. */
    fun bobJoins(roomId: String) {
        val room = SDKRemoteDatabaseHelper.matchRoomRecord(roomId)
        // Only the joinerPlayerInfo child is written, so the room's other fields stay. The room is
        // then read back to get the owner for the game room.
        room.child("joinerPlayerInfo").setValue(bob)
        room.get().result.getValue(com.selrivio.sdk.entity.MatchRoom::class.java).let {
            SDKRemoteDatabaseHelper.gameRoomRecord(roomId).setValue(com.selrivio.sdk.entity.GameRoomV2(it.ownerPlayerInfo, bob))
        }
    }
}
