/*
 * Exercises the leaderboard against a guest or Google-signed-in player and 25 other players'
 * records. LeaderboardActivity shows this week, this month and all time as tabs. Each tab has the
 * player's row plus the top three above a paged list, and the next page loads when the list is
 * scrolled to its end. The tests also cover pages that the leadersRecord function cannot answer.
 * They check that a sync takes the remote record when a board is flagged and otherwise sends the
 * device's record up. A guest's games are merged into a Google account that already has games.
 * Work posted to the main looper is run by idling it, and paged loads by polling waitFor.
 */
package com.selrivio.sdk.client.leaderboard

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrivio.sdk.R
import com.selrivio.sdk.SdkTestHost
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.signin.SignInHelper
import com.selrivio.sdk.dao.ScoreManagerDao
import com.selrivio.sdk.entity.LeaderBoardData
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper
import com.selrivio.sdk.utils.PrefDao
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.functions.FirebaseFunctions
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * JUnit makes a new instance for each test, so the SDK is started again before every test.
     */
    init {
        SdkTestHost.start()
    }

    /** Runs posted work until the condition holds (pages load on the paging thread). */
    private fun waitFor(condition: () -> Boolean) {
        // Five-second limit. Unlike waitUntil, it returns quietly on timeout and leaves the
        // failure to the asserts that follow.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (condition() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }

    private fun signInAsGuest() {
        SignInHelper.guestLogin(Robolectric.buildActivity(Activity::class.java).setup().get(), object : SignInHelper.SignInCallback {
            override fun onSignInSuccess(isNewUser: Boolean) {}
            override fun onSignInFailure() {}
        })
        // Idling runs the sign-in's posted callbacks, so SelriVioSDK's user is set when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** 25 other players' lifetime records, as their own devices write them. */
    private fun otherPlayersRecords() {
        // Player p{i} scores 1000 − 10i, so p0 has 1000, p19 has 810 and p24 has 760.
        for (i in 0 until 25) {
            SDKRemoteDatabaseHelper.playerRecord("p$i").set(mapOf("playerName" to "player$i"))
            SDKRemoteDatabaseHelper.leaderBoardRecord("dominoes_lifetime", "p$i").set(mapOf("score" to 1000L - i * 10))
        }
    }

    /** A row's name, score and rank (without their labels). */
    private fun texts(row: View) = listOf(R.id.tv_player to "", R.id.tv_score to app.getString(R.string.sdk_score),
        R.id.tv_rank to app.getString(R.string.sdk_rank_text)).map { (id, label) -> row.findViewById<TextView>(id).text.toString().removePrefix(label) }

    @Test
    fun lifetimeTabShowsTheTopThreeAndOwnRankAndPagesOnScroll() {
        signInAsGuest()
        val me = SelriVioSDK.getInstance().user
        otherPlayersRecords()
        // Two finished online games, recorded as the online screen records them.
        val client = SelriVioSDK.getInstance().leaderboardClient(app)
        // An 80-point win and a 0-point loss give the player 80 on every board.
        client.submitScore(80, SDKGameResult.WIN)
        client.submitScore(0, SDKGameResult.LOSE)

        val screen = Robolectric.buildActivity(LeaderboardActivity::class.java, client.leaderBoardIntent).setup().get()
        val tabs = screen.findViewById<LinearLayout>(R.id.ll_tabs)
        assertEquals(listOf("This week", "This month", "All time"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })

        // It opens on this week's board, where only the player has played.
        val top = screen.findViewById<LinearLayout>(R.id.ll_top_leaders)
        waitFor { top.childCount == 1 }
        // Only the player has played this week, so the top area holds only the player's own row:
        // name with the "you" suffix, 80, rank 1.
        assertEquals(listOf(me.playerName + app.getString(R.string.sdk_you_text), "80", "1"), texts(top.getChildAt(0)))

        tabs.getChildAt(2).performClick()
        waitFor { top.childCount == 4 }
        // All 25 others score at least 760, which is above 80, so the player ranks 26. The own row
        // comes first, then ranks 1 to 3.
        assertEquals(listOf(me.playerName + app.getString(R.string.sdk_you_text), "80", "26"), texts(top.getChildAt(0)))
        // Scores are shown with grouping separators: 1000 reads "1,000".
        assertEquals(listOf("player0", "1,000", "1"), texts(top.getChildAt(1)))
        assertEquals("player2", texts(top.getChildAt(3))[0])

        // Page 1 holds 20 ranked rows, of which ranks 4 to 20 stay in the list; page 2 comes on
        // scrolling to them, and the list stays where it was scrolled to.
        val list = screen.findViewById<RecyclerView>(R.id.rv_leaders)
        val layout = list.layoutManager!!
        // Page 1 has 20 ranked rows. The top three go above, so the list holds 17 rows at
        // positions 0 to 16.
        waitFor { list.adapter!!.itemCount >= 17 }
        list.scrollToPosition(16)
        // Reaching position 16 loads page 2, which holds ranks 21 to 26 (players 20 to 24 and the
        // player). That gives 17 + 6 = 23 rows.
        waitFor { list.adapter!!.itemCount == 23 && layout.findViewByPosition(16) != null }
        // Position 16 is rank 20, which is player19 with 1000 − 190 = 810.
        assertEquals(listOf("player19", "810", "20"), texts(layout.findViewByPosition(16)!!))
        list.scrollToPosition(22)
        waitFor { layout.findViewByPosition(22) != null }
        // The last position, 22, is rank 26: the player's own row again.
        assertEquals(listOf(me.playerName + app.getString(R.string.sdk_you_text), "80", "26"), texts(layout.findViewByPosition(22)!!))

        // The tab's view is made anew while its fragment stays (detached and attached): its rows come back.
        val fragments = screen.supportFragmentManager
        val fragment = fragments.findFragmentById(R.id.fl_leaders)!!
        // Detach and attach destroy and rebuild the fragment's view while the fragment lives on.
        // The rows must be refilled from what the fragment already holds, with the spinner left
        // invisible.
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        assertEquals(23, fragment.requireView().findViewById<RecyclerView>(R.id.rv_leaders).adapter!!.itemCount)
        assertEquals(View.INVISIBLE, fragment.requireView().findViewById<View>(R.id.pb_loading).visibility)
    }

    @Test
    fun aPageTheServerCannotAnswerEndsTheLoadingInsteadOfSpinning() {
        signInAsGuest()
        otherPlayersRecords()
        @Suppress("UNCHECKED_CAST")
        val functions = FirebaseFunctions::class.java.getDeclaredField("FUNCTIONS").apply { isAccessible = true }
            .get(null) as MutableMap<String, FirebaseFunctions.Function>
        val server = functions.getValue("leadersRecord")
        // The server answers no page from this one on.
        var downFrom = 1
        var failed = 0
        functions["leadersRecord"] = FirebaseFunctions.Function {
            // The request's "page" field decides the outcome. Failing pages are counted and throw
            // IOException("UNAVAILABLE"), and the rest go to the saved function.
            if (JSONObject(it.toString()).getInt("page") >= downFrom) { failed++; throw IOException("UNAVAILABLE") }
            server.call(it)
        }
        try {
            val screen = Robolectric.buildActivity(LeaderboardActivity::class.java,
                SelriVioSDK.getInstance().leaderboardClient(app).leaderBoardIntent).setup().get()
            // This week's first page fails: the spinner goes and the list is empty.
            waitFor { failed > 0 && screen.findViewById<View>(R.id.pb_loading).visibility == View.INVISIBLE }
            assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.pb_loading).visibility)
            assertEquals(0, screen.findViewById<RecyclerView>(R.id.rv_leaders).adapter!!.itemCount)

            // All time's first page comes and its second fails: the list keeps its 17 rows, with no loading row.
            downFrom = 2
            failed = 0
            screen.findViewById<LinearLayout>(R.id.ll_tabs).getChildAt(2).performClick()
            waitFor { screen.findViewById<RecyclerView>(R.id.rv_leaders).adapter!!.itemCount >= 17 }
            val list = screen.findViewById<RecyclerView>(R.id.rv_leaders)
            list.scrollToPosition(16)
            // After the failed page 2 the list stays at 17 rows, with no loading row added.
            waitFor { failed > 0 && list.adapter!!.itemCount == 17 }
            assertTrue(failed > 0)
            assertEquals(17, list.adapter!!.itemCount)
        } finally {
            // The saved function goes back in finally, so later tests see a working leaderboard
            // even if an assert above fails.
            functions["leadersRecord"] = server
        }
    }

    @Test
    fun syncTakesTheRemoteRecordOfAFlaggedBoardAndOtherwiseSendsTheDevicesUp() {
        signInAsGuest()
        val uid = SelriVioSDK.getInstance().user.uid
        val client = SelriVioSDK.getInstance().leaderboardClient(app)
        val remote = SDKRemoteDatabaseHelper.leaderBoardRecord("dominoes_lifetime", uid)
        // Sign-in flagged the board, and another device already recorded games for this player.
        remote.set(LeaderBoardData("dominoes_lifetime", uid, 500, 5, 0, 2))
        // This preference flags the lifetime board for a forced sync, as sign-in does.
        PrefDao.saveBooleanValue(app, "pref_force_sync_leaderboard_dominoes_lifetime", true)

        client.checkForLeaderboardUpSyncDownSync()
        shadowOf(Looper.getMainLooper()).idle()
        val local = client.leaderBoardData(true)
        // With the flag set, the sync copies the remote record into the local one and then clears
        // the flag.
        assertEquals("500 5 0 2", "${local.score} ${local.getwCnt()} ${local.getdCnt()} ${local.getlCnt()}")
        assertFalse(PrefDao.getBooleanValue(app, "pref_force_sync_leaderboard_dominoes_lifetime"))

        // The remote copy falls behind (a write lost offline); the next sync sends the device's up.
        client.submitScore(40, SDKGameResult.WIN)
        remote.set(LeaderBoardData("dominoes_lifetime", uid, 500, 5, 0, 2))
        client.checkForLeaderboardUpSyncDownSync()
        shadowOf(Looper.getMainLooper()).idle()
        // The board is no longer flagged, so the device's record goes up: 500 + 40 = 540 and 5 + 1
        // = 6 wins, with the local DAO holding the same score.
        assertEquals(540L, remote.get().result.getLong("score"))
        assertEquals(6L, remote.get().result.getLong("wCnt"))
        assertEquals(540L, ScoreManagerDao.getLeaderBoardData(uid, "dominoes_lifetime").score)
    }

    @Test
    fun aGuestsGamesMoveToTheAccountTheGuestSignsInWith() {
        val account = SdkTestHost.googleAccount("g-7", "carol@example.com")
        // The Google account already played on another device.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
        val accountUid = FirebaseAuth.getInstance().currentUser!!.uid
        SDKRemoteDatabaseHelper.leaderBoardRecord("dominoes_lifetime", accountUid).set(LeaderBoardData("dominoes_lifetime", accountUid, 300, 3, 0, 1))
        FirebaseAuth.getInstance().signOut()

        signInAsGuest()
        val client = SelriVioSDK.getInstance().leaderboardClient(app)
        // As a guest: a 70-point win and a 0-point loss.
        client.submitScore(70, SDKGameResult.WIN)
        client.submitScore(0, SDKGameResult.LOSE)
        // Google sign-in moves the current user to the account's uid, as the assert below checks.
        SignInHelper.firebaseAuthWithGoogle(account, Robolectric.buildActivity(Activity::class.java).setup().get(), object : SignInHelper.SignInCallback {
            override fun onSignInSuccess(isNewUser: Boolean) {}
            override fun onSignInFailure() {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(accountUid, SelriVioSDK.getInstance().user.uid)

        // The host syncs the boards on every sign-in.
        client.checkForLeaderboardUpSyncDownSync()
        shadowOf(Looper.getMainLooper()).idle()
        val local = client.leaderBoardData(true)
        // The sync adds the guest's games to the account's record: 300 + 70 = 370, 3 + 1 = 4 wins,
        // 0 draws, 1 + 1 = 2 losses. The remote record gets the same score.
        assertEquals("370 4 0 2", "${local.score} ${local.getwCnt()} ${local.getdCnt()} ${local.getlCnt()}")
        assertEquals(370L, SDKRemoteDatabaseHelper.leaderBoardRecord("dominoes_lifetime", accountUid).get().result.getLong("score"))
        // The guest's win also reaches the account's weekly board, with score 70.
        assertEquals(70L, ScoreManagerDao.getRecentWeeklyLeaderBoard(accountUid, "dominoes_weekly").score)
        // A second sync adds nothing more.
        client.checkForLeaderboardUpSyncDownSync()
        shadowOf(Looper.getMainLooper()).idle()
        // Running the sync again adds nothing, so the score stays 370.
        assertEquals(370L, client.leaderBoardData(true).score)
    }
}
