/*
 * Each test signs in as a guest, opens the dashboard and walks a multiplayer flow end to end. The
 * dashboard's request opens a room screen, that screen's result is fed back to the dashboard, and
 * the game screen the dashboard then starts is built and driven. The test acts for Bob by writing
 * MoveData and ChatData records with rising counters into the game room, and reads the app's
 * writes through fromApp, which yields each app move once. Time moves only through idle, which
 * steps OnlineTestPlayers in 50 ms slices, and runUntil repeats a step with idling until a
 * condition holds. Frames are paused for every test and resumed after it.
 */
package com.selrivio.dominoes.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.remoteconfig.RemoteConfigHelper
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.selrivio.dominoes.R
import com.selrivio.dominoes.common.remoteconfig.RemoteConfigHelper as CommonRemoteConfigHelper
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.Move
import com.selrivio.dominoes.model.OnlineGameData
import com.selrivio.dominoes.model.PlayerId
import com.selrivio.dominoes.model.RoundResult
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.multiplayer.MatchRoomActivity
import com.selrivio.sdk.client.multiplayer.OnlineTestPlayers.bob
import com.selrivio.sdk.client.multiplayer.OnlineTestPlayers.bobJoins
import com.selrivio.sdk.client.multiplayer.OnlineTestPlayers
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationInboxActivity
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager
import com.selrivio.sdk.client.signin.SignInHelper
import com.selrivio.sdk.dao.PlayerDao
import com.selrivio.sdk.entity.ChatData
import com.selrivio.sdk.entity.EmojiChat
import com.selrivio.sdk.entity.GameRoomV2
import com.selrivio.sdk.entity.MatchRoom
import com.selrivio.sdk.entity.MoveData
import com.selrivio.sdk.entity.NotificationData
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/**
 * Online games started from the dashboard. Bob plays the other side on another device, so the
 * test writes his moves and chats into the Realtime Database and reads the app's from there.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineGamePlayActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val gson = Gson()
    /**
     * The signed-in guest's uid, which fromApp compares against a move's sender to tell the app's
     * writes from Bob's.
     */
    private lateinit var me: String
    private lateinit var dashboardScreen: ActivityController<DashboardActivity>
    private lateinit var dashboard: DashboardActivity
    /**
     * Set by roomScreenEnds; gameRoom and room read it, so calling them first throws for an
     * uninitialized lateinit.
     */
    private lateinit var roomId: String
    /**
     * bobSent and bobChats number Bob's moves and chats from 1 upward; bobRead is the highest app
     * move number already returned by fromApp.
     */
    private var bobSent = 0
    private var bobChats = 0
    private var bobRead = 0

    @Before
    fun signInOnTheDashboard() {
        // Frames wait for the clock, so the waiting screen's loader cannot run the clock ahead to the turn timeouts.
        ShadowChoreographer.setPaused(true)
        // Both helpers' cached configs are cleared by reflection before fetchConfig, so this
        // test's sign-in and dashboard read a fresh remote config.
        CommonRemoteConfigHelper::class.java.getDeclaredField("remoteConfig").apply { isAccessible = true }.set(null, null)
        RemoteConfigHelper::class.java.getDeclaredField("firebaseRemoteConfig").apply { isAccessible = true }.set(null, null)
        CommonRemoteConfigHelper.fetchConfig()
        // Guest login runs from a throwaway activity with empty callbacks; the 500 ms idle lets it
        // complete before the uid is read.
        SignInHelper.guestLogin(Robolectric.buildActivity(Activity::class.java).setup().get(), object : SignInHelper.SignInCallback {
            override fun onSignInSuccess(isNewUser: Boolean) {}
            override fun onSignInFailure() {}
        })
        idle(500)
        me = SelriVioSDK.getInstance().user.uid
        dashboardScreen = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        dashboard = dashboardScreen.get()
        idle(500)
    }

    @After
    fun unpauseFrames() = ShadowChoreographer.setPaused(false)

    private fun idle(ms: Long = 0) {
        // ms is cut into 50 ms slices plus a remainder: idle(120) runs 50, 50 and 20 ms, and
        // idle(0) still runs one zero-length step.
        for (step in 0..ms / 50) OnlineTestPlayers.idle(minOf(50, ms - step * 50))
    }

    private fun gameRoom() = SDKRemoteDatabaseHelper.gameRoomRecord(roomId)
    /**
     * Reads the room record back as a GameRoomV2 through the task's result, the same data Bob's
     * device would see.
     */
    private fun room() = gameRoom().get().result.getValue(GameRoomV2::class.java)

    private fun bobSends(move: Move, draw: Boolean = false) =
        gameRoom().child("currentMove").setValue(MoveData("bob", gson.toJson(OnlineGameData(move, draw)), ++bobSent))

    private fun bobChats(text: String) = gameRoom().child("currentChat").setValue(ChatData("bob", text, ++bobChats))

    /** The app's latest move, once, as Bob's device reads it. */
    private fun fromApp(): OnlineGameData? {
        val move = room().currentMove ?: return null
        // Returns null when there is no move, Bob wrote the latest one, or its number is not above
        // bobRead; after move 5 is read, reading it again gives null.
        if (move.senderId != me || move.moveNumber <= bobRead) return null
        bobRead = move.moveNumber
        return gson.fromJson(move.moveBody, OnlineGameData::class.java)
    }

    /** The room screen (for the dashboard's [request]) ends as its result says; the game screen the dashboard then opens. */
    private fun roomScreenEnds(request: Intent, room: Intent = request, bobSide: () -> Unit = {}): OnlineGamePlayActivity {
        // The room screen is built from the room intent, which differs from request when another
        // activity forwarded it; bobSide then acts and 2 s of idling let the room end with its
        // result.
        val screen = Robolectric.buildActivity(MatchRoomActivity::class.java, room).setup().get()
        idle()
        bobSide()
        idle(2000)
        // The room screen's result is handed to the dashboard under the dashboard's own request,
        // and the dashboard must then start the game screen with request code 9007.
        shadowOf(dashboard).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        val game = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(9007, game.requestCode)
        roomId = game.intent.getStringExtra("match_room_id")!!
        return Robolectric.buildActivity(OnlineGamePlayActivity::class.java, game.intent).setup().get().also { idle(300) }
    }

    /** Quick Game: the app's player waits in a room of its own for the online variant, and Bob joins it. */
    private fun quickGame(): OnlineGamePlayActivity {
        dashboard.findViewById<View>(R.id.tvQuickGame).performClick()
        idle(500)
        val started = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(9002, started.requestCode)
        return roomScreenEnds(started.intent) {
            // Bob takes the one waiting entry in the block dominoes quick-match queue, removes it
            // and joins that room; single() fails unless the app queued exactly once.
            val queue = SDKRemoteDatabaseHelper.quickMatchQueue(GameVariant.BLOCK_DOMINOES.id())
            val waiting = queue.get().result.children.single().key!!
            queue.child(waiting).removeValue()
            bobJoins(waiting)
        }
    }

    private fun runUntil(step: () -> Unit = {}, until: () -> Boolean) {
        // Up to 8000 rounds of step, 50 ms of idling and a 1 ms sleep, checking until before each
        // step, which allows about 400 s of fake time before fail.
        repeat(8000) {
            if (until()) return
            step()
            idle(50)
            Thread.sleep(1)
        }
        fail("the game did not get there")
    }

    /**
     * The same popupView frame hosts several popups, so one counts only if the frame is visible
     * and holds the given view.
     */
    private fun OnlineGamePlayActivity.popupShows(id: Int) = popup().visibility == View.VISIBLE && popup().findViewById<View>(id) != null

    @Test
    fun aQuickGameIsDealtThenPlayedBothWaysToAResultThatIsRecordedAndOffersARematch() {
        val screen = quickGame()
        val game = screen.game
        assertEquals(GameVariant.BLOCK_DOMINOES, game.gameVariant())
        assertEquals(50, game.targetScore)
        // Player two's label pairs Bob's name with his score, which starts at 0.
        assertEquals("Bob : 0", screen.findViewById<TextView>(R.id.tvPlayerTwoName).text.toString())

        // bobPending blocks Bob from sending another move until fromApp returns the app's next
        // one, so a single turn does not produce repeated writes while the board catches up.
        var bobPending = false
        var deals = 0
        // Bob's tiles by round (the engine's roundNumber is the round number).
        val bobPlayed = mutableListOf<Pair<Int, Int>>()
        val appPlayed = mutableListOf<Int>()
        runUntil(step = {
            fromApp()?.move?.let { move ->
                bobPending = false
                if (move.playerOneHand != null) {
                    // The owner deals: Bob's hand is the app's player two, and he acknowledges when the app opens.
                    deals++
                    assertEquals(game.getHand(PlayerId.PLAYER_TWO).dominoIds, move.playerOneHand)
                    assertEquals(game.getHand(PlayerId.PLAYER_ONE).dominoIds, move.playerTwoHand)
                    if (game.startingPlayer == PlayerId.PLAYER_ONE) bobSends(Move(true))
                } else if (move.dominoId >= 0) {
                    appPlayed += move.dominoId
                }
            }
            if (humanReady(screen)) humanAct(screen)
            if (!bobPending && game.roundResult == RoundResult.IN_PROCESS && game.currentHand.player == PlayerId.PLAYER_TWO) {
                val bobMove = Move()
                // Bob plays the first legal entry, connecting to its first listed target, or
                // passes when the engine lists no move for him.
                val playable = game.getPossibleMoves().entries.firstOrNull()
                if (playable == null) bobMove.isPassed = true else {
                    bobMove.dominoId = playable.key
                    bobMove.connectDominoId = playable.value[0]
                    bobPlayed += game.roundNumber to playable.key
                }
                bobSends(bobMove)
                bobPending = true
            }
        }) { screen.popupShows(R.id.clResultPopupRoot) }

        // Each side's tiles went down on the other's board.
        assertTrue(deals >= 1)
        assertTrue(appPlayed.isNotEmpty() && bobPlayed.isNotEmpty())
        // A new round clears the board, so the last round's tiles are the ones still on it.
        assertTrue(game.getLayedDominoIds().containsAll(bobPlayed.filter { it.first == game.roundNumber }.map { it.second }))
        // Either player must have won, and the popup text, stored match result and both scores
        // must agree with that outcome.
        val won = game.gameResult == GameResult.PLAYER_ONE_WON
        assertTrue(won || game.gameResult == GameResult.PLAYER_TWO_WON)
        assertEquals(app.getString(if (won) R.string.you_won else R.string.you_lost),
            screen.popup().findViewById<TextView>(R.id.tvResultText).text.toString())
        // single() also proves exactly one online result was stored for this variant.
        val result = PlayerDao.onlineMatchResultList(GameVariant.BLOCK_DOMINOES.id(), true).single()
        assertEquals(if (won) SDKGameResult.WIN else SDKGameResult.LOSE, result.gameResult)
        assertEquals(game.getHand(PlayerId.PLAYER_ONE).total, result.playerScore)
        assertEquals(game.getHand(PlayerId.PLAYER_TWO).total, result.opponentScore)
        val board = SelriVioSDK.getInstance().leaderboardClient(app).leaderBoardData(true)
        // A win must give 20 leaderboard points and one win count; a loss leaves both at zero.
        assertEquals(if (won) 20L else 0L, board.score)
        assertEquals(if (won) 1 else 0, board.getwCnt())

        // Re-match (104): the dashboard invites the same opponent to a new room.
        screen.popup().findViewById<View>(R.id.tvPlayAgainCTA).performClick()
        idle(1000)
        assertTrue(screen.isFinishing)
        assertEquals(104, shadowOf(screen).resultCode)
        // Handing result 104 back to the dashboard must start request 9001, carrying the finished
        // room's id as rematch_room_id.
        shadowOf(dashboard).receiveResult(screen.intent, 104, shadowOf(screen).resultIntent)
        val rematch = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(9001, rematch.requestCode)
        assertEquals(roomId, rematch.intent.getStringExtra("rematch_room_id"))
    }

    @Test
    fun theWaitingLoaderStopsOnceItIsTakenOff() {
        // The loader layout is inflated into a bare host, animated for 500 ms and then detached;
        // five samples 7 ms apart must all equal the position at removal.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(host).also { host.setContentView(it) }
        val loader = host.layoutInflater.inflate(R.layout.popup_with_loader, root, false)
        root.addView(loader)
        idle(500)
        val domino = loader.findViewById<View>(R.id.firstDomino)
        root.removeView(loader)
        val at = domino.translationY
        assertEquals(List(5) { at }, List(5) { OnlineTestPlayers.idle(7); domino.translationY })
    }

    @Test
    fun anInvitationShowsOnTheDashboardAndIsDeclinedThereOrAcceptedFromTheInboxIntoBobsGame() {
        // Writes one MatchRoom both as its room record and under this player's invitations keyed
        // by bob, then idles so the dashboard has time to show it.
        fun bobInvites(id: String) {
            val room = MatchRoom(bob, id, "DOMINOES", 2, NotificationData("Game invitation", "Bob invited you to play",
                "onlineinvite", "ONLINE_INVITE", mapOf<String, Any>("opponent_uid" to "bob")))
            room.addRequester(bob)
            // The app's player, taken from getPlayerInfo(1), is set as the one expected to join.
            room.setToBeJoiner(SelriVioSDK.getInstance().userClient(app).getPlayerInfo(1))
            SDKRemoteDatabaseHelper.matchRoomRecord(id).setValue(room)
            SDKRemoteDatabaseHelper.invitationsRecord(me).child("bob").setValue(room)
            idle(500)
        }
        fun snackbar() = dashboard.findViewById<View>(R.id.tvInvitationMessage)

        bobInvites("declined-room")
        assertEquals("Bob invited you to play", (snackbar() as TextView).text.toString())
        dashboard.findViewById<View>(R.id.tvInvitationDismissCTA).performClick()
        idle(500)
        // Dismissing must remove the invitation and clear toBeJoiner on Bob's room.
        assertFalse(SDKRemoteDatabaseHelper.invitationsRecord(me).get().result.exists())
        assertEquals(null, SDKRemoteDatabaseHelper.matchRoomRecord("declined-room").get().result.getValue(MatchRoom::class.java).toBeJoiner)

        bobInvites("bobs-room")
        dashboard.findViewById<View>(R.id.tvInvitationPlayCTA).performClick()
        // Play on the snackbar sends an intent with deeplink value 1, the value the launcher gives
        // the invite link; feeding it back through newIntent makes the dashboard open the inbox
        // for a result.
        val toInbox = shadowOf(dashboard).nextStartedActivity
        assertEquals(1, toInbox.getIntExtra("deeplink", 0))
        dashboardScreen.newIntent(toInbox)
        val inbox = shadowOf(dashboard).nextStartedActivityForResult
        assertEquals(InvitationInboxActivity::class.java.name, inbox.intent.component!!.className)
        val inboxScreen = Robolectric.buildActivity(InvitationInboxActivity::class.java, inbox.intent).setup().get()
        idle()
        inboxScreen.findViewById<View>(com.selrivio.sdk.R.id.btnAcceptInvitation).performClick()
        assertEquals(9003, inbox.requestCode)
        // The join screen answers the dashboard's request to the inbox (a forwarded result).
        val screen = roomScreenEnds(inbox.intent, shadowOf(inboxScreen).nextStartedActivity)
        assertEquals("bobs-room", roomId)
        // The app's player is recorded as joiner of Bob's room.
        assertEquals(me, room().joinerPlayerInfo.uid)

        // Bob owns the room, so he deals; with the highest double (6-6, id 27) he opens and the app acknowledges.
        val tiles = (0..27).shuffled(java.util.Random(7)).filter { it != 27 }
        val bobHand = ArrayList(tiles.take(6) + 27)
        val appHand = ArrayList(tiles.subList(6, 13))
        // The receiver's hand comes first, as in the app's own deals checked in the first test,
        // then the dealer's, then the boneyard.
        bobSends(Move(appHand, bobHand, ArrayList(tiles.drop(13))))
        idle(4000)
        assertEquals(appHand, screen.game.getHand(PlayerId.PLAYER_ONE).dominoIds)
        assertEquals(PlayerId.PLAYER_TWO, screen.game.startingPlayer)
        // Because Bob holds the opener, the app's reply to the deal must be an acknowledgment.
        assertTrue(fromApp()!!.move.dominoDistributionAcknowledged)
        val opening = Move().apply { dominoId = 27 }
        bobSends(opening)
        idle(2000)
        // Only Bob's opening tile is on the app's board.
        assertEquals(listOf(27), screen.game.getLayedDominoIds())
    }

    @Test
    fun chatsAndEmojisReachTheOtherSideAndADrawOfferIsDeclinedOrAccepted() {
        val screen = quickGame()
        // The chat panel opens, the typed text is sent, and the room's currentChat must then carry
        // it.
        screen.findViewById<View>(R.id.ivTextChat).performClick()
        idle(600)
        screen.findViewById<EditText>(R.id.etTextChat).setText("Good luck Bob")
        screen.findViewById<View>(R.id.ivChatSendCTA).performClick()
        idle(600)
        assertEquals("Good luck Bob", room().currentChat.message)

        bobChats("Thanks, you too")
        idle(600)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.clChatPanelContainer).visibility)
        val bubbles = screen.findViewById<android.view.ViewGroup>(R.id.llChatContainer)
        assertEquals("Thanks, you too", bubbles.getChildAt(bubbles.childCount - 1).findViewById<TextView>(R.id.tvTextChatMsg).text.toString())

        screen.findViewById<View>(R.id.ivEmojiChat).performClick()
        idle(600)
        // The list is measured and laid out by hand so that position 0 has a view holder to click.
        screen.popup().findViewById<androidx.recyclerview.widget.RecyclerView>(com.selrivio.sdk.R.id.rvTextChat).run {
            measure(0, 0); layout(0, 0, 1000, 1000)
            findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(com.selrivio.sdk.R.id.tv_text_chat).performClick()
        }
        idle(1000)
        // The first text chat is the one clicked; the room stores its description, while the app's
        // own bubble shows its chat text.
        val sent = EmojiChat.textChats()[0]
        assertEquals(sent.description(), room().currentChat.message)
        assertEquals(sent.chat(), screen.findViewById<TextView>(R.id.tvEmojiChatP1).text.toString())
        bobChats(EmojiChat.HELLO.description())
        idle(600)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.clEmojiChatP2).visibility)
        assertEquals(EmojiChat.HELLO.chat(), screen.findViewById<TextView>(R.id.tvEmojiChatP2).text.toString())

        // A DRAW_REQUEST chat is a draw offer; Play declines it by writing DRAW_REQUEST_DECLINED,
        // and the game goes on.
        bobChats(GamePlayManager.DRAW_REQUEST)
        idle(600)
        assertTrue(screen.popupShows(R.id.clDrawPopupRoot))
        screen.popup().findViewById<View>(R.id.tvPlayCTA).performClick()
        idle(1000)
        assertEquals(GamePlayManager.DRAW_REQUEST_DECLINED, room().currentChat.message)
        assertEquals(GameResult.IN_PROCESS, screen.game.gameResult)

        bobChats(GamePlayManager.DRAW_REQUEST)
        idle(600)
        // Accepting instead sends a move with draw set and ends the game as a draw, its message
        // shown in the connection-lost popup's text view.
        screen.popup().findViewById<View>(R.id.tvDrawCTA).performClick()
        idle(1000)
        assertTrue(fromApp()!!.draw)
        assertEquals(GameResult.DRAW, screen.game.gameResult)
        assertEquals(app.getString(R.string.match_drawn),
            screen.popup().findViewById<TextView>(R.id.tvConnectionLostText).text.toString())
    }

    @Test
    fun aBotTakesOverFromAnOpponentWhoLeavesAndALostConnectionEndsTheGameWithItsPopup() {
        val screen = quickGame()
        val game = screen.game
        // Bob acknowledges each deal in which the app opens, until the round is in progress.
        runUntil(step = { fromApp()?.move?.let { if (it.playerOneHand != null && game.startingPlayer == PlayerId.PLAYER_ONE) bobSends(Move(true)) } }) {
            game.roundResult == RoundResult.IN_PROCESS
        }
        // Marking the room inactive with bob as quitterId signals his leaving, after which the app
        // must hand player two to a bot named by R.string.bot.
        gameRoom().updateChildren(mapOf<String, Any>("active" to false, "quitterId" to "bob"))
        idle(500)
        assertTrue(game.isBotOpponent)
        assertEquals(app.getString(R.string.bot), game.playerTwoName)
        // With nobody writing for Bob, the bot plays his turns.
        val laid = game.getLayedDominoIds().size
        runUntil(step = { if (humanReady(screen)) humanAct(screen) }) {
            // Two more tiles laid, or the game ending, shows the bot moved for Bob.
            game.gameResult.isFinished() || game.getLayedDominoIds().size >= laid + 2
        }
        val second = quickGame()
        // The second game is watched only until its deal is out or the round runs, since nobody
        // answers for Bob here.
        runUntil { second.game.roundResult == RoundResult.IN_PROCESS || second.game.roundResult == RoundResult.DOMINOES_DISTRIBUTED }
        val connectivity = second.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Every registered network callback is told the network was lost, as on a dropped
        // connection.
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(null) }
        idle(1000)
        assertEquals(GameResult.CONNECTION_LOST, second.game.gameResult)
        assertTrue(second.popupShows(R.id.clConnectionLostPopupRoot))
        // The first stored result must carry CONNECTION_ERROR as its method.
        val lost = PlayerDao.onlineMatchResultList(GameVariant.BLOCK_DOMINOES.id(), true).first()
        assertEquals(SDKGameResultMethod.CONNECTION_ERROR, lost.gameResultMethod)

        // Try again from a quick game is a new match (106): the dashboard looks for another quick match.
        second.popup().findViewById<View>(R.id.tvConnectionLostPlayAgainCTA).performClick()
        idle(1000)
        // Result 104 earlier led to a rematch; 106 must instead make the dashboard start another
        // quick match under request 9002.
        assertEquals(106, shadowOf(second).resultCode)
        shadowOf(dashboard).receiveResult(second.intent, 106, shadowOf(second).resultIntent)
        assertEquals(9002, shadowOf(dashboard).nextStartedActivityForResult.requestCode)
    }
}
