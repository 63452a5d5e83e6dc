/*
 * Robolectric tests of the dashboard. Each test drives a real DashboardActivity and reads back
 * started intents, views added to R.id.popupView, preferences, the local database and the Firebase
 * stores. Work started by a tap often finishes on other threads, so the helpers advance the main
 * looper in short steps with real sleeps in between; one test waits on the SDK's shared thread
 * pool instead. Remote Config defaults and preset preferences such as the first-launch flag and
 * play-day count are set before the dashboard opens, which decides which popups appear.
 */
package com.selrivio.dominoes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.audio.SoundManager
import app.popup.PopupHelper
import app.storage.DatabaseHelper
import app.storage.GameStatsDao
import app.storage.PrefDao
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.DifficultyLevel
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.PausedGame
import com.selrivio.dominoes.model.SettingStatus
import com.selrivio.dominoes.model.SoundType
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.ui.store.IAMStoreView
import com.selrivio.dominoes.common.remoteconfig.RemoteConfigHelper
import app.remoteconfig.RemoteConfigHelper as AppRemoteConfigHelper
import org.junit.Before
import com.selrivio.sdk.client.signin.SignInActivity
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import iam.IamHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Remote-config helpers keep the first test's instance; bind them to this test's app as its start does. */
    @Before
    fun bindRemoteConfig() {
        // In Field.set(null, null), the first null marks a static field and the second clears it,
        // so fetchConfig builds a fresh instance.
        RemoteConfigHelper::class.java.getDeclaredField("remoteConfig").apply { isAccessible = true }.set(null, null)
        AppRemoteConfigHelper::class.java.getDeclaredField("firebaseRemoteConfig")
            .apply { isAccessible = true }.set(null, null)
        RemoteConfigHelper.fetchConfig()
    }

    /**
     * setup() drives the activity through create, start, resume and visible. idle() then lets
     * posted work finish before any assertion.
     */
    private fun open() = Robolectric.buildActivity(DashboardActivity::class.java).setup().get().also { idle() }

    private fun idle() {
        // Ten rounds of 100 ms of looper time, with short real sleeps between them, give
        // background threads the chance to post their results back to the main thread.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun tap(dashboard: DashboardActivity, id: Int) {
        dashboard.findViewById<View>(id).performClick()
        idle()
    }

    private fun popup(dashboard: DashboardActivity) = dashboard.findViewById<FrameLayout>(R.id.popupView)

    /**
     * nextStartedActivity removes and returns the oldest start not yet read, and returns null when
     * there is none, so each call consumes one intent.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun headerAndButtonsOpenWhatTheyName() {
        val dashboard = open()
        assertEquals(app.getString(R.string.guest), dashboard.findViewById<TextView>(R.id.tvUser).text.toString())
        // A guest gets no score view.
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.tvScore).visibility)
        assertEquals(IamHelper.availableGemsFormatted, dashboard.findViewById<TextView>(R.id.tvGems).text.toString())

        tap(dashboard, R.id.tvSinglePlayer)
        val modes = started()
        assertEquals(GameModeSelectionActivity::class.java.name, modes.component!!.className)
        assertEquals(101, modes.getIntExtra("request_code", 0))

        tap(dashboard, R.id.viewProfile)
        assertEquals(SignInActivity::class.java.name, started().component!!.className)

        tap(dashboard, R.id.share)
        val share = started()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT))

        tap(dashboard, R.id.tvMoreGames)
        assertTrue(started().dataString!!.startsWith("https://play.google.com/store/apps/dev"))

        // Every view added to the popup container is recorded, so single() proves the store tap
        // adds exactly one view and that it is the store.
        val shown = ArrayList<View>()
        popup(dashboard).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                shown.add(child)
            }

            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        tap(dashboard, R.id.clIAMView)
        assertTrue(shown.single() is IAMStoreView)
    }

    @Test
    fun aPausedGameOffersToResumeAndANewGameDropsIt() {
        // The id is built from mode 1 and the selected variant and difficulty, matching the row's
        // game_mode of 1, so the dashboard finds this paused game.
        val id = PausedGame.gameId(1, GameVariant.selectedGameVariant(), DifficultyLevel.selectedDifficultyLevel())
        DatabaseHelper.getInstance()!!.writableDatabase!!.execSQL(
            "INSERT INTO paused_game(id, game_variant, game_mode, game_data, creation_time) VALUES (?, ?, 1, '', 0)",
            arrayOf<Any>(id, GameVariant.selectedGameVariant().id())
        )
        val dashboard = open()
        tap(dashboard, R.id.tvSinglePlayer)
        // With a paused game, the single-player tap shows the resume popup instead of starting an
        // activity.
        assertNull(started())
        assertNotNull(popup(dashboard).findViewById(R.id.clResumePopupRoot))

        tap(dashboard, R.id.btnNewGame)
        // A new game deletes the paused row and records one single-player loss at the selected
        // difficulty before mode selection opens.
        assertFalse(GameStatsDao.hasPausedGame(id))
        assertEquals(1, GameVariant.selectedGameVariant().singlePlayerLoseCount(DifficultyLevel.selectedDifficultyLevel()))
        assertEquals(GameModeSelectionActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun soundAndMusicSwitchedInSettingsAreObeyedBySoundManager() {
        // The cast relies on Executors.newFixedThreadPool returning a ThreadPoolExecutor.
        val pool = CustomThreadPoolExecutor.threadPoolExecutor as ThreadPoolExecutor
        // This local idle() shadows the looper helper. It waits, for at most 10 s, until the
        // shared pool has no running or queued task.
        fun idle() {
            val end = System.currentTimeMillis() + 10000
            while ((pool.activeCount > 0 || pool.queue.isNotEmpty()) && System.currentTimeMillis() < end) Thread.sleep(10)
        }
        // Waiting before the action as well keeps earlier work out of the count of tasks it
        // finished.
        fun tasksFor(action: () -> Unit): Long {
            idle()
            val before = pool.completedTaskCount
            action()
            idle()
            return pool.completedTaskCount - before
        }
        val dashboard = open()
        tap(dashboard, R.id.iv_settings)
        assertNotNull(popup(dashboard).findViewById(R.id.clSettingsPopupRoot))
        // With both settings on, a sound and the music each take one pool task.
        assertEquals(1, tasksFor { SoundManager.playSound(SoundType.MOVE) })
        assertEquals(1, tasksFor { SoundManager.startMusic() })

        tap(dashboard, R.id.ivSoundToggle)
        assertEquals(SettingStatus.OFF.id(), PrefDao.getInt(app, "Sound", 0))
        // With sound off, playSound submits nothing.
        assertEquals(0, tasksFor { SoundManager.playSound(SoundType.MOVE) })

        tap(dashboard, R.id.ivMusicToggle)
        assertEquals(SettingStatus.OFF.id(), PrefDao.getInt(app, "Music", 0))
        assertEquals(0, tasksFor { SoundManager.startMusic() })
        // A second toggle turns music back on, so the switch flips the setting.
        tap(dashboard, R.id.ivMusicToggle)
        assertEquals(SettingStatus.ON.id(), PrefDao.getInt(app, "Music", 0))
    }

    @Test
    fun emptyFeedbackIsRefusedAndAWrittenOneIsStored() {
        val dashboard = open()
        tap(dashboard, R.id.rate)
        // Rate opens the rating popup, whose feedback link shows the form.
        tap(dashboard, R.id.tvFeedbackUsCTA)
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.clFeedback).visibility)

        tap(dashboard, R.id.tvFeedbackCTA)
        assertEquals(app.getString(R.string.input_your_feedback), ShadowToast.getTextOfLatestToast())
        // Submitting with no text shows the input_your_feedback toast and stores nothing.
        assertFalse(PrefDao.getBoolean(app, "PREF_FEEDBACK_GIVEN"))

        dashboard.findViewById<EditText>(R.id.etFeedback).setText("More variants, please")
        tap(dashboard, R.id.tvFeedbackCTA)
        assertTrue(PrefDao.getBoolean(app, "PREF_FEEDBACK_GIVEN"))
        // Written feedback closes the popup and writes one child under feedback_data, with the
        // text in its feedback field.
        assertEquals(0, popup(dashboard).childCount)
        val stored = FirebaseDatabase.getInstance().getReference("feedback_data").get().result.children.single()
        assertEquals("More variants, please", stored.child("feedback").getValue(String::class.java))
    }

    @Test
    fun theInAppReviewIsAskedOfWhoNeverRatedAndNotRightAfterARating() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("in_app_review_enabled_v4" to true))
        // The review default is on, and three play days make the user due.
        PrefDao.putInt(app, "PREF_USER_PLAY_DAYS_COUNT", 3)
        // shouldShowRatePopup is private, so it is called by reflection on the PopupHelper object.
        val due = PopupHelper::class.java.getDeclaredMethod("shouldShowRatePopup", Context::class.java)
            .apply { isAccessible = true }
        assertTrue(due.invoke(PopupHelper, app) as Boolean)
        PrefDao.putLong(app, "PREF_IN_APP_RATE_GIVEN_TIME", System.currentTimeMillis() - 86_400_000L)
        // A rating stored a day ago makes the check false, so the prompt is not shown again soon
        // after.
        assertFalse(due.invoke(PopupHelper, app) as Boolean)
    }

    @Test
    fun updateAndMoreGamesPopupsShowWhenRemoteConfigAsks() {
        val icon = "https://games.example/icons/chess.png"
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf<String, Any>(
                "min_supported_app_version_map" to """{"2":16}""",
                "more_games" to """{"7":{"packageName":"com.example.chess","url":"$icon","title":"Chess","desc":"Play chess","cta":"Install"}}""",
                "more_games_order" to "[7]"
            )
        )
        // The file name is images_ followed by the icon's URL with every slash removed, and the
        // file is written before the dashboard opens.
        File(app.filesDir, "images_" + icon.replace("/", "")).writeBytes(ByteArray(1))
        // Not a first launch, and first opened a day ago.
        PrefDao.putBoolean(app, "PREF_IS_FIRST_APP_LAUNCH", false)
        PrefDao.putLong(app, "PREF_FIRST_APP_OPEN_TIME", System.currentTimeMillis() - 86_400_000L)

        val dashboard = open()
        assertEquals("Chess", popup(dashboard).findViewById<TextView>(R.id.tvMoreGamesTitle).text.toString())
        tap(dashboard, R.id.tvMoreGamesCTA)
        // The more-games CTA opens a link naming the listed package.
        assertTrue(started().dataString!!.contains("com.example.chess"))

        tap(dashboard, R.id.tvSinglePlayer)
        assertNotNull(popup(dashboard).findViewById(R.id.clAppUpdateRoot))
        // With the minimum-version map set, the single-player tap shows the update popup and
        // starts no activity.
        assertNull(started())
    }

    @Test
    fun theRemoveAdsOfferShowsWhenDueAndNotAgainSoon() {
        // The store's catalogue holds the remove-ads product, as its sync leaves it.
        IAMProductDao.insertAll(listOf(IAMProduct().apply {
            // An active, validated, real-money remove-ads product in the local catalogue.
            productId = "remove_ads"
            title = "Remove Ads"
            productType = IAMProductType.REMOVE_ADS_PRODUCT
            currency = IAMCurrency.REAL_MONEY
            status = IAMProductStatus.ACTIVE
            setValidated(true)
        }))
        PrefDao.putBoolean(app, "PREF_IS_FIRST_APP_LAUNCH", false)
        PrefDao.putLong(app, "PREF_FIRST_APP_OPEN_TIME", System.currentTimeMillis() - 86_400_000L)
        // Two play days after a first open a day ago make the offer due, and the first open shows
        // it once.
        PrefDao.putInt(app, "PREF_USER_PLAY_DAYS_COUNT", 2)
        open()
        assertEquals(1, PrefDao.getInt(app, "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT", 0))

        open()
        // Reopening straight away leaves the count at 1, because the offer is not repeated so
        // soon.
        assertEquals(1, PrefDao.getInt(app, "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT", 0))
    }
}
