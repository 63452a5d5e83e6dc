/*
 * Covers MatchRoomActivity's three ways in (quick match, inviting a friend by name, joining from
 * the invitation inbox) and the invitation receiver. Each test signs in through OnlineTestPlayers,
 * writes bob's side into the database double, opens the screen with an intent from the multiplayer
 * client, and advances the looper. A match that succeeds finishes the screen with RESULT_OK and
 * the room id in "match_room_id", which roomOf checks. The tests then read back the game rooms,
 * queues and invitations the screen should have written or removed.
 */
package com.selrivio.sdk.client.multiplayer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.selrivio.sdk.R
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.multiplayer.OnlineTestPlayers.bob
import com.selrivio.sdk.client.multiplayer.OnlineTestPlayers.bobJoins
import com.selrivio.sdk.client.multiplayer.OnlineTestPlayers.idle
import com.selrivio.sdk.client.multiplayer.OnlineTestPlayers.signIn
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationInboxActivity
import com.selrivio.sdk.entity.GameRoomV2
import com.selrivio.sdk.entity.MatchRoom
import com.selrivio.sdk.entity.PushNotification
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MatchRoomActivityTest {
    private fun open(intent: Intent) = Robolectric.buildActivity(MatchRoomActivity::class.java, intent).setup().get()

    /**
     * Checks that the screen finished with RESULT_OK before reading the extra; the !! fails the
     * test when the room id is missing.
     */
    private fun roomOf(screen: Activity): String {
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        return shadowOf(screen).resultIntent.getStringExtra("match_room_id")!!
    }

    @Test
    fun quickMatchJoinsTheRoomWaitingForTheVariantAndWritesTheGameRoom() {
        val me = signIn()
        // bob's waiting room is written both as a match room and into the queue for variant 2, the
        // variant the screen is opened with.
        val waiting = MatchRoom(bob, "bobs-room", "DOMINOES", 2, null)
        SDKRemoteDatabaseHelper.matchRoomRecord("bobs-room").setValue(waiting)
        SDKRemoteDatabaseHelper.quickMatchQueue(2).child("bobs-room").setValue(waiting)

        val screen = open(SelriVioSDK.getInstance().multiplayerClient(RuntimeEnvironment.getApplication()).getQuickMatchRoomIntent(2))
        // Two seconds of looper time lets the join finish and the screen close.
        idle(2000)

        assertEquals("bobs-room", roomOf(screen))
        assertEquals(2, shadowOf(screen).resultIntent.getIntExtra("match_game_variant", 0))
        // Joining takes the room out of the queue, so that queue node no longer exists.
        assertFalse(SDKRemoteDatabaseHelper.quickMatchQueue(2).get().result.exists())
        // The joining side writes the game room with bob kept as owner and our player as joiner,
        // marked active.
        val game = SDKRemoteDatabaseHelper.gameRoomRecord("bobs-room").get().result.getValue(GameRoomV2::class.java)
        assertEquals("bob", game.ownerPlayerInfo.uid)
        assertEquals(me, game.joinerPlayerInfo.uid)
        assertTrue(game.isActive)
    }

    @Test
    fun quickMatchWaitsInItsOwnRoomUntilSomeoneJoinsOrTheWaitEnds() {
        signIn()
        val client = SelriVioSDK.getInstance().multiplayerClient(RuntimeEnvironment.getApplication())
        val lonely = open(client.getQuickMatchRoomIntent(1))
        idle()
        // With variant 1's queue empty, the screen makes its own room and queues it; single() also
        // checks that it queued exactly one.
        val lonelyRoom = SDKRemoteDatabaseHelper.quickMatchQueue(1).get().result.children.single().key!!
        // Meanwhile the players' icons scroll up one slot apart, each one coming back in below the last.
        idle(700)
        val slot = lonely.resources.getDimension(R.dimen.icon_90)
        val icons = listOf(R.id.iv_matchmaking_loader_1, R.id.iv_matchmaking_loader_2, R.id.iv_matchmaking_loader_3,
            R.id.iv_matchmaking_loader_4, R.id.iv_matchmaking_loader_5, R.id.iv_matchmaking_loader_6,
            R.id.iv_matchmaking_loader_7, R.id.iv_matchmaking_loader_8).map { lonely.findViewById<View>(it).translationY }.sorted()
        // After sorting the eight translationY values, each gap between neighbours must equal one
        // icon_90 slot, within 0.5 px.
        for (i in 1 until icons.size) assertEquals(slot, icons[i] - icons[i - 1], 0.5f)
        // Waiting out QUICK_MATCH_WAITING_TIME with nobody joining cancels the screen, shows the
        // no-opponent toast and deletes its match room.
        idle(MatchRoomActivity.QUICK_MATCH_WAITING_TIME)
        assertTrue(lonely.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lonely).resultCode)
        assertEquals(lonely.getString(R.string.sdk_no_opponent_found), ShadowToast.getTextOfLatestToast())
        assertFalse(SDKRemoteDatabaseHelper.matchRoomRecord(lonelyRoom).get().result.exists())

        val screen = open(client.getQuickMatchRoomIntent(1))
        idle()
        val roomId = SDKRemoteDatabaseHelper.quickMatchQueue(1).get().result.children.single().key!!
        // Taking the room out of the queue and then letting bob join copies what a joining device
        // does, so the waiting screen sees its opponent arrive.
        SDKRemoteDatabaseHelper.quickMatchQueue(1).child(roomId).removeValue()
        bobJoins(roomId)
        // The first idle delivers bob's writes; the two seconds after it let the screen finish.
        idle()
        idle(2000)
        assertEquals(roomId, roomOf(screen))
    }

    @Test
    fun aFriendIsInvitedByNameAndTheirRefusalIsShown() {
        val me = signIn()
        SDKRemoteDatabaseHelper.playerRecord("bob").set(mapOf("uid" to "bob", "playerName" to "Bob", "searchKey" to "bob"))
        val screen = open(SelriVioSDK.getInstance().multiplayerClient(RuntimeEnvironment.getApplication()).getSelectOpponentsIntent(1))
        idle()
        // The name is typed as "BOB" but still finds the record whose searchKey is "bob".
        screen.findViewById<EditText>(R.id.etOpponentName).setText("BOB")
        screen.findViewById<View>(R.id.btnInviteOpponent).performClick()
        idle()

        // The invitation is stored under the invitee's uid and keyed by our uid. Its notification
        // carries our uid as opponent_uid and the path "onlineinvite".
        val invitation = SDKRemoteDatabaseHelper.invitationsRecord("bob").child(me).get().result.getValue(MatchRoom::class.java)
        assertEquals("bob", invitation.toBeJoiner.uid)
        assertEquals(me, invitation.notificationData.extras["opponent_uid"])
        assertEquals("onlineinvite", invitation.notificationData.path)

        // Bob's device refuses, as rejectInvitation does there.
        SDKRemoteDatabaseHelper.matchRoomRecord(invitation.roomId).child("toBeJoiner").removeValue()
        SDKRemoteDatabaseHelper.invitationsRecord("bob").child(me).removeValue()
        idle()
        // Clearing toBeJoiner and the invitation is taken as a refusal: a toast names the player
        // by playerName, and the screen stays open.
        assertEquals(screen.getString(R.string.sdk_invitation_declined, "Bob"), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun anInvitationReachesTheScreenInFrontAndTheInboxJoinsItsRoomOrRejectsIt() {
        val me = signIn()
        val received = mutableListOf<PushNotification>()
        val receiver = SelriVioSDK.getInstance().invitationReceiver()
        // Clears earlier registrations so that only this test's callback collects invitations.
        receiver.resetListener()
        receiver.registerInvitationCallback { received += it }
        fun bobInvites(roomId: String) {
            val room = MatchRoom(bob, roomId, "DOMINOES", 1, com.selrivio.sdk.entity.NotificationData("Game invitation", "Bob invited you to play",
                "onlineinvite", "ONLINE_INVITE", mapOf<String, Any>("opponent_uid" to "bob")))
            // bob is the requester and our player the toBeJoiner. The room goes into the match
            // rooms, and the invitation goes under our uid keyed by bob.
            room.addRequester(bob)
            room.setToBeJoiner(SelriVioSDK.getInstance().userClient(RuntimeEnvironment.getApplication()).getPlayerInfo(1))
            SDKRemoteDatabaseHelper.matchRoomRecord(roomId).setValue(room)
            SDKRemoteDatabaseHelper.invitationsRecord(me).child("bob").setValue(room)
        }
        bobInvites("invited-room")
        idle()
        // The callback receives the room's notification data, body and extras included.
        assertEquals("Bob invited you to play", received.single().body)
        assertEquals("bob", received.single().extras["opponent_uid"])

        val inbox = Robolectric.buildActivity(InvitationInboxActivity::class.java).setup().get()
        idle()
        inbox.findViewById<View>(R.id.btnAcceptInvitation).performClick()
        // Accepting closes the inbox and starts the join intent. Robolectric does not launch
        // activities that are started, so the test opens that intent itself.
        val join = shadowOf(inbox).nextStartedActivity
        assertTrue(inbox.isFinishing)
        val screen = open(join)
        idle(2000)
        assertEquals("invited-room", roomOf(screen))
        // Joining writes our player into the game room and removes every invitation we held.
        assertEquals(me, SDKRemoteDatabaseHelper.gameRoomRecord("invited-room").get().result.getValue(GameRoomV2::class.java).joinerPlayerInfo.uid)
        assertFalse(SDKRemoteDatabaseHelper.invitationsRecord(me).get().result.exists())

        bobInvites("second-room")
        val inbox2 = Robolectric.buildActivity(InvitationInboxActivity::class.java).setup().get()
        idle()
        // Rejecting deletes the invitation and clears the room's toBeJoiner but keeps the room;
        // the inbox then shows its empty text.
        inbox2.findViewById<View>(R.id.btnRejectInvitation).performClick()
        idle()
        assertFalse(SDKRemoteDatabaseHelper.invitationsRecord(me).get().result.exists())
        assertNull(SDKRemoteDatabaseHelper.matchRoomRecord("second-room").get().result.getValue(MatchRoom::class.java).toBeJoiner)
        assertEquals(View.VISIBLE, inbox2.findViewById<View>(R.id.tvNoInvitations).visibility)
    }
}
