/*
 * Checks the online match-history screen against games stored locally for a signed-in guest. The
 * constructor starts the SDK test host. Each test signs a guest in where a player is needed,
 * records finished games through the leaderboard client and PlayerDao, then opens the screen with
 * the SDK's own results intent and reads its views. Sign-in has to come before games are stored
 * and before the screen opens: the last test shows that without a player the screen sends the user
 * to sign in and builds no list.
 */
package com.selrivio.sdk.client.matchresult

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrivio.sdk.R
import com.selrivio.sdk.SdkTestHost
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.signin.SignInActivity
import com.selrivio.sdk.client.signin.SignInHelper
import com.selrivio.sdk.dao.PlayerDao
import com.selrivio.sdk.entity.OnlineMatchResult
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.entity.SDKGameResultMethod
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnlineMatchResultActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    init {
        SdkTestHost.start()
    }

    private fun signInAsGuest() {
        // guestLogin finishes on the main looper, so the callbacks are left empty and the caller
        // relies only on the signed-in player it leaves behind.
        SignInHelper.guestLogin(Robolectric.buildActivity(Activity::class.java).setup().get(), object : SignInHelper.SignInCallback {
            override fun onSignInSuccess(isNewUser: Boolean) {}
            override fun onSignInFailure() {}
        })
        // Runs the queued sign-in work now, so a player exists before games are recorded or the
        // screen opens.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finished online game, recorded as the online screen records it. */
    private fun finishGame(opponent: String, points: Int, result: SDKGameResult, method: SDKGameResultMethod, mine: Int, theirs: Int, time: Long) {
        // Both steps are needed: the submitted score feeds the win and loss totals, and the stored
        // match feeds the list rows.
        SelriVioSDK.getInstance().leaderboardClient(app).submitScore(points, result)
        PlayerDao.insertOnlineMatchResult(null, OnlineMatchResult.Builder()
            .opponentPlayerId(opponent).opponentImg(null).playerScore(mine).opponentScore(theirs)
            .gameResult(result).gameResultMethod(method).pointsWon(points).opponentTotalScore(340L)
            .gameVariant(1).matchTime(time).build())
    }

    private fun open() = Robolectric.buildActivity(OnlineMatchResultActivity::class.java,
        SelriVioSDK.getInstance().onlineMatchResultClient(app).getMatchResultsIntent(true)).setup().get()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun listsFinishedGamesWithTheirResultsAndTheWinLossShares() {
        signInAsGuest()
        // One win and two losses, each with a later matchTime than the last, so the expected list
        // order is fixed.
        finishGame("zoe", 61, SDKGameResult.WIN, SDKGameResultMethod.NORMAL, 61, 20, 1_000_000L)
        finishGame("max", 0, SDKGameResult.LOSE, SDKGameResultMethod.PLAYER_LEFT, 10, 30, 2_000_000L)
        finishGame("ann", 0, SDKGameResult.LOSE, SDKGameResultMethod.NORMAL, 12, 100, 3_000_000L)

        val screen = open()
        // Each share is taken over all three games: 1 of 3 gives 33.3% and 2 of 3 gives 66.7%,
        // rounded to one decimal. With no draws the draw line is hidden.
        assertEquals("1(33.3%)", text(screen.window.decorView, R.id.tv_win_desc))
        assertEquals("2(66.7%)", text(screen.window.decorView, R.id.tv_lost_desc))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_draw_desc).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvNoSavedGames).visibility)

        val list = screen.findViewById<RecyclerView>(R.id.rv_matches)
        assertEquals(3, list.adapter!!.itemCount)
        // Position 0 holds "ann", whose matchTime is the largest (3_000_000), so the list runs
        // newest first.
        val newest = list.layoutManager!!.findViewByPosition(0)!!
        assertEquals("ann", text(newest, R.id.tv_player))
        assertEquals(screen.getString(R.string.sdk_you_lost), text(newest, R.id.tv_result_desc))
        // The lost-by text puts the opponent's score first: 100 against our 12 gives "100-12".
        assertEquals(screen.getString(R.string.sdk_lost_by) + "100-12", text(newest, R.id.tv_status_desc))
        // Row 1 is the PLAYER_LEFT loss against "max", and its status shows the you-left string
        // instead of a score.
        assertEquals(screen.getString(R.string.sdk_you_left), text(list.layoutManager!!.findViewByPosition(1)!!, R.id.tv_status_desc))
    }

    @Test
    fun withNoGamesShowsItsEmptyText() {
        signInAsGuest()
        val screen = open()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvNoSavedGames).visibility)
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.rv_matches).adapter!!.itemCount)
    }

    @Test
    fun withNoPlayerAsksToSignInFirst() {
        val screen = open()
        // With no player signed in, the screen starts SignInActivity and never builds its list, so
        // rv_matches is not found.
        assertEquals(SignInActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(null, screen.findViewById<View>(R.id.rv_matches))
    }
}
