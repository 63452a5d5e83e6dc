/*
 * Drives GamePlayManager, the live-match object that startGame returns, by writing the opponent's
 * side into the database test double. start signs in, registers a matched room "r1" that the app's
 * player owns with bob as joiner, writes the game room, and only then starts the game. Every
 * callback adds a string to events, so a test can compare the exact order. Time moves only when
 * idle advances the main looper, so the turn clock is tested by idling past MOVE_WAITING_TIME.
 * Ticks arrive on that clock, which is why most checks drop "tick" first.
 */
package com.selrivio.sdk.client.multiplayer

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.GamePlayCallback
import com.selrivio.sdk.client.multiplayer.OnlineTestPlayers.bob
import com.selrivio.sdk.client.multiplayer.OnlineTestPlayers.idle
import com.selrivio.sdk.client.multiplayer.OnlineTestPlayers.signIn
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager
import com.selrivio.sdk.entity.ChatData
import com.selrivio.sdk.entity.EmojiChat
import com.selrivio.sdk.entity.GameRoomV2
import com.selrivio.sdk.entity.MatchRoom
import com.selrivio.sdk.entity.MoveData
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GamePlayManagerTest {
    /**
     * Ordered log of every callback. JUnit builds a new test object for each test, so each test
     * starts with an empty list.
     */
    private val events = mutableListOf<String>()
    private val callback = object : GamePlayCallback {
        override fun onChatMessageReceived(message: String?) { events += "chat:$message" }
        override fun onDrawRequestDeclined() { events += "draw declined" }
        override fun onDrawRequestReceived(drawMethod: SDKGameResultMethod) { events += "draw offered" }
        override fun onEmojiReceived(emojiChat: EmojiChat?) { events += "emoji:$emojiChat" }
        override fun onEmojiSent(emojiChat: EmojiChat?) {}
        override fun onError() { events += "error" }
        override fun onMoveReceived(message: String) { events += "move:$message" }
        override fun onNetworkLost() { events += "network lost" }
        override fun onTick(timeLeft: Long) { events += "tick" }
        override fun opponentLeft() { events += "opponent left" }
        override fun opponentReady() { events += "ready" }
        override fun quitGame() { events += "quit" }
        override fun onMoveSent() {}
    }
    private lateinit var me: String
    private lateinit var activity: Activity

    /** A room the app's player owns and Bob has joined; its live match. */
    private fun start(): GamePlayManager {
        me = signIn()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val room = MatchRoom(SelriVioSDK.getInstance().userClient(activity).getPlayerInfo(1), "r1", "DOMINOES", 1, null)
        room.joinerPlayerInfo = bob
        // The room must be announced through roomMatched and its game room written before
        // startGame; an id with neither, such as "gone", gets null back.
        MultiplayerClient.roomMatched(room)
        SDKRemoteDatabaseHelper.gameRoomRecord("r1").setValue(GameRoomV2(room.ownerPlayerInfo, bob))
        return SelriVioSDK.getInstance().multiplayerClient(activity).startGame("r1", callback)
    }

    /**
     * Each write from bob carries a new number, so two moves with the same body still count as two
     * separate moves.
     */
    private fun bobMoves(body: String, number: Int) = SDKRemoteDatabaseHelper.gameRoomRecord("r1").child("currentMove").setValue(MoveData("bob", body, number))
    private fun bobChats(text: String, number: Int) = SDKRemoteDatabaseHelper.gameRoomRecord("r1").child("currentChat").setValue(ChatData("bob", text, number))
    private fun room() = SDKRemoteDatabaseHelper.gameRoomRecord("r1").get().result.getValue(GameRoomV2::class.java)

    @Test
    fun movesAndChatsPassBetweenThePlayers() {
        val game = start()
        idle()
        // remove drops only the first "tick". An exact match with ["ready"] therefore also shows
        // that at most one tick fires when no time passes.
        events.remove("tick")
        assertEquals(listOf("ready"), events)
        assertTrue(game.isOwner)
        assertEquals("bob", game.opponentInfo().uid)
        assertNull(SelriVioSDK.getInstance().multiplayerClient(activity).startGame("gone", callback))

        game.sendMove("{\"deal\":1}")
        game.sendChatMessage("Hi Bob")
        idle()
        assertEquals("{\"deal\":1}", room().currentMove.moveBody)
        // Our chat is stored with our own uid as senderId.
        assertEquals(me, room().currentChat.senderId)
        assertEquals("Hi Bob", room().currentChat.message)

        bobMoves("{\"ack\":true}", 1)
        idle()
        bobMoves("{\"ack\":true}", 2)
        idle()
        // Chat text is sorted on arrival: an emoji description comes back as an emoji event named
        // after its constant, plain text as a chat, DRAW_REQUEST as a draw offer, and the declined
        // text, double space included, as a decline.
        bobChats(EmojiChat.HELLO.description(), 1)
        idle()
        bobChats(EmojiChat.THUMB_EMOJI.description(), 2)
        idle()
        bobChats("Nice game", 3)
        idle()
        bobChats(GamePlayManager.DRAW_REQUEST, 4)
        idle()
        bobChats("Declined Draw  Request!!", 5)
        idle()
        assertEquals(listOf("ready", "move:{\"ack\":true}", "move:{\"ack\":true}", "emoji:HELLO", "emoji:THUMB_EMOJI", "chat:Nice game",
            "draw offered", "draw declined"), events.filter { it != "tick" })
    }

    @Test
    fun theTurnClockEndsAMatchForWhoeverRunsOutOfTime() {
        val game = start()
        // 1.5 s of looper time is enough for the clock to tick at least once.
        idle(1500)
        assertTrue(events.contains("tick"))
        game.sendMove("{\"deal\":1}")
        events.clear()
        // Bob's clock now: ours is silent, and a Bob who never answers is gone.
        idle(GamePlayManager.MOVE_WAITING_TIME + 6000)
        // The only event is "opponent left": a timeout on the opponent's turn is reported as their
        // departure, with no quit and no ticks.
        assertEquals(listOf("opponent left"), events)

        events.clear()
        // The first game is destroyed before the same room id is set up again, so the events that
        // follow come from the second game.
        game.onDestroy()
        val next = start()
        idle()
        // bob's move makes it our turn. Staying silent past MOVE_WAITING_TIME ends the match
        // against us: quitGame fires, and the room is set inactive with our uid as quitterId.
        bobMoves("{\"play\":1}", 1)
        idle(GamePlayManager.MOVE_WAITING_TIME + 1000)
        assertEquals("quit", events.last())
        assertFalse(room().isActive)
        assertEquals(me, room().quitterId)
        next.onDestroy()
    }

    @Test
    fun anOpponentWhoLeavesOrALostNetworkIsReported() {
        val game = start()
        idle()
        events.remove("tick")
        // Setting active to false with bob as quitterId is how the opponent's leaving reaches us.
        SDKRemoteDatabaseHelper.gameRoomRecord("r1").updateChildren(mapOf<String, Any>("active" to false, "quitterId" to "bob"))
        idle()
        assertEquals(listOf("ready", "opponent left"), events)

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Fakes a network loss by calling onLost on every callback registered with the shadowed
        // ConnectivityManager.
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(null) }
        idle()
        assertEquals("network lost", events.last())

        game.leaveGame()
        events.clear()
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(null) }
        idle()
        // After leaveGame, a network loss produces no callback, so leaving also stops network
        // reports.
        assertTrue(events.isEmpty())
    }
}
