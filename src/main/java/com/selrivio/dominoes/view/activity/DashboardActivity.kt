/*
 * Runs the dominoes game's main menu screen. It wires every menu control, shows a chain of startup
 * popups and routes deeplinks and activity results into the single-player, online multiplayer,
 * leaderboard and profile flows. It also hosts the in-app store. All popups share one overlay
 * FrameLayout, popupView: each popup method clears it through hidePopup, fills it itself or
 * through a helper, then makes it visible, and onBackPressed closes it before anything else.
 * Online flows are chained by request codes, and the exitPending flag gives
 * press-back-twice-to-exit.
 */
package com.selrivio.dominoes.view.activity

import analytics.AnalyticsTracker
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.AppUpdateSection
import com.selrivio.dominoes.model.Callback
import com.selrivio.dominoes.model.DifficultyLevel
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.PausedGame
import com.selrivio.dominoes.model.SettingStatus
import com.selrivio.dominoes.model.SettingType
import com.selrivio.dominoes.model.SoundType
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.ui.store.custom.IAMBackHandleView
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.utils.SDKUiUtils
import iam.IamHelper
import app.popup.PopupButtonBinder
import app.popup.PopupHelper
import com.selrivio.dominoes.common.remoteconfig.RemoteConfigHelper
import reward.RewardAdListener
import app.storage.GameStatsDao
import app.storage.PrefDao
import app.audio.ErrorLogger
import app.audio.FontHelper
import app.audio.ImageLoader
import app.audio.SoundManager
import java.util.Calendar

/**
 * Implements the store callbacks so the in-app market shown inside popupView can close itself,
 * request reward ads and ask for sign-in. Implements the data-refresh callback so gem and
 * ad-removal state is redrawn after each wallet sync.
 */
class DashboardActivity : BaseActivity(), View.OnClickListener, IAMDataRefreshCallback,
    IAMStoreViewCallback {
    /**
     * True only until the first onResume finishes. It tells showStartupPopup to do the
     * first-launch bookkeeping and offer the more-games popup once per activity instance, not on
     * every return to this screen.
     */
    private var firstResume = true
    /**
     * Set by the first back press that finds no popup open; a second back press while it is still
     * set finishes the activity. Menu actions clear it, so after using the menu the next back
     * press starts the two-step exit again.
     */
    private var exitPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the screen opens without the default activity transition
        // animation.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        SelriVioSDK.getInstance().rescheduleAlarms()

        AnalyticsTracker.logSelectItem("MainScreen")
        // The banner goes into bannerAdContainer. onDataRefreshed hides that container once ad
        // removal is bought, and onDestroy releases the banner.
        adManager.loadBanner(this, findViewById(R.id.bannerAdContainer))
        IamHelper.syncWallet(true)
        // Registering under this class's simple name makes later wallet refreshes call
        // onDataRefreshed on this activity.
        IamHelper.registerDataRefreshCallback(this::class.java.simpleName, this)

        SelriVioSDK.getInstance().leaderboardClient(this).checkForLeaderboardUpSyncDownSync()
        SoundManager.startMusic()
        FontHelper.applyBoldTextView(findViewById(R.id.tvSinglePlayer), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvMoreGames), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvQuickGame), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvPlayWithFriends), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvGems), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvUser), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvScore), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvLeaderboard), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvInvitation), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvRemoveAds), this)
        // Every menu control sends its clicks to onClick, which tells them apart by comparing the
        // clicked view with findViewById results.
        findViewById<View>(R.id.tvSinglePlayer).setOnClickListener(this)
        findViewById<View>(R.id.tvMoreGames).setOnClickListener(this)
        findViewById<View>(R.id.tvQuickGame).setOnClickListener(this)
        findViewById<View>(R.id.tvPlayWithFriends).setOnClickListener(this)
        findViewById<View>(R.id.clSavedGames).setOnClickListener(this)
        findViewById<View>(R.id.clIAMView).setOnClickListener(this)
        // The store entry gets a click handler but starts hidden, and this class never sets it
        // visible.
        findViewById<View>(R.id.clIAMView).visibility = View.GONE

        findViewById<View>(R.id.rate).setOnClickListener(this)
        findViewById<View>(R.id.share).setOnClickListener(this)
        findViewById<View>(R.id.iv_settings).setOnClickListener(this)
        findViewById<View>(R.id.viewProfile).setOnClickListener(this)
        findViewById<View>(R.id.clLeaderboard).setOnClickListener(this)
        findViewById<View>(R.id.clInvitation).setOnClickListener(this)
        findViewById<View>(R.id.clRemoveAds).setOnClickListener(this)
        // The overlay consumes taps so touches on it do not fall through to the menu buttons
        // beneath it.
        findViewById<View>(R.id.popupView).setOnClickListener {
            // Swallows clicks on the popup overlay
        }

        // FirstAppOpen is logged only while the stored flag reads false; the flag is then written
        // true so later launches skip the event.
        if (!AnalyticsTracker.readFlag(this, "FIRSTTIME_APP_OPEN")) {
            AnalyticsTracker.logEventWithCategory(
                "FirstAppOpen",
                "FirstAppOpen",
                "FirstAppOpen",
                "FirstAppOpen"
            )
            AnalyticsTracker.writeFlag(this, "FIRSTTIME_APP_OPEN", true)
        }
        // Exactly one of the two connectivity events is logged on each creation of the screen.
        if (ImageLoader.isNetworkAvailable(this)) {
            AnalyticsTracker.logEventWithCategory(
                "NetworkAvailable",
                "NetworkAvailable",
                "NetworkAvailable",
                "NetworkAvailable"
            )
        } else {
            AnalyticsTracker.logEventWithCategory(
                "NetworkNotAvailable",
                "NetworkNotAvailable",
                "NetworkNotAvailable",
                "NetworkNotAvailable"
            )
        }
        // Deeplinks arrive on first creation here and through onNewIntent when the activity
        // already exists, so both paths go through handleDeeplink.
        handleDeeplink(intent)
    }

    /**
     * Reached when a new intent is delivered to this existing instance; the new intent is passed
     * straight to handleDeeplink.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleDeeplink(intent)
    }

    /**
     * Acts on the integer extra deeplink: value 1 opens the multiplayer invitation inbox, and
     * value 2 with an rid extra opens the join-room screen for that room. Both start under request
     * code 9003, so onActivityResult treats them alike. Returns true once a deeplink is handled,
     * including when it stops at the update popup or the no-network toast. Returns false for a
     * null intent, a missing extra, any other value, or value 2 without rid.
     */
    private fun handleDeeplink(intent: Intent?): Boolean {
        if (intent == null) return false
        // Deeplink 1: Check Invitation
        if (intent.hasExtra("deeplink") && intent.getIntExtra("deeplink", 1) == 1) {
            val layout = findViewById<FrameLayout>(R.id.popupView)
            // If the update popup for the friends section is shown, that popup is the whole
            // outcome of the deeplink.
            if (PopupHelper.showAppUpdatePopup(
                    AppUpdateSection.PLAY_WITH_FRIENDS,
                    this,
                    layout
                )
            ) return true
            // Without a network connection the user gets a toast, and the deeplink still counts as
            // handled.
            if (!ImageLoader.isNetworkAvailable(this)) {
                Toast.makeText(
                    this,
                    this.resources.getString(R.string.no_internet_message),
                    Toast.LENGTH_LONG
                ).show()
                return true
            }
            // Request code 9003 routes the accepted invitation into the match-start branch of
            // onActivityResult.
            startActivityForResult(
                SelriVioSDK.getInstance().multiplayerClient(this).invitationInboxIntent,
                9003
            )
            AnalyticsTracker.logEventWithCategory(
                "CheckInvitationDeeplink",
                "CheckInvitationDeeplink",
                "CheckInvitationDeeplink",
                "CheckInvitationDeeplink"
            )
            return true
        }
        // Deeplink 2: Join Room
        if (intent.hasExtra("deeplink") && intent.getIntExtra("deeplink", 2) == 2) {
            if (intent.hasExtra("rid")) {
                val layout = findViewById<FrameLayout>(R.id.popupView)
                if (PopupHelper.showAppUpdatePopup(
                        AppUpdateSection.PLAY_WITH_FRIENDS,
                        this,
                        layout
                    )
                ) return true
                if (!ImageLoader.isNetworkAvailable(this)) {
                    Toast.makeText(
                        this,
                        this.resources.getString(R.string.no_internet_message),
                        Toast.LENGTH_LONG
                    ).show()
                    return true
                }

                // The result of the join-room screen comes back under 9003, the same code as the
                // invitation inbox. A joined room therefore starts OnlineGamePlayActivity with
                // extra_request_code 9007.
                startActivityForResult(
                    SelriVioSDK.getInstance().multiplayerClient(this)
                        .getJoinRoomIntent(
                            9013,
                            intent.getStringExtra("rid")
                        ), 9003
                )
                // Joining a room logs the same event name as the invitation deeplink.
                AnalyticsTracker.logEventWithCategory(
                    "CheckInvitationDeeplink",
                    "CheckInvitationDeeplink",
                    "CheckInvitationDeeplink",
                    "CheckInvitationDeeplink"
                )
                return true
            }
        }
        return false
    }

    /**
     * Runs on every return to the menu. showStartupPopup receives firstResume before it is
     * cleared, so first-launch work happens only on the first resume. A reward ad is preloaded
     * only when hasEnoughGems is true. onDataRefreshed is called directly so the gem count and
     * ad-removal state are current even without a wallet refresh.
     */
    override fun onResume() {
        super.onResume()
        showStartupPopup(firstResume)
        refreshUserInfo()
        firstResume = false
        if (IamHelper.hasEnoughGems()) {
            adManager.loadRewardAd(this)
        }
        onDataRefreshed()
    }

    /**
     * Shared way to close whatever the overlay holds. PopupCloseCallback, the store callbacks and
     * every popup builder in this class use it. animate defaults to true, and every call in this
     * class passes true.
     */
    internal fun hidePopup(animate: Boolean = true) {
        val popupView = findViewById<FrameLayout>(R.id.popupView)
        PopupHelper.dismissPopup(popupView, animate)
    }

    /**
     * Shows at most one startup popup, tried in a fixed priority: in-app market offer, then
     * more-games (first resume only), then remove-ads, then rate. The checks are joined with ||,
     * so a helper is called only when every earlier one returned false. Example: on a later resume
     * where the market helper returns false, more-games is skipped and remove-ads is asked; rate
     * is asked only if remove-ads also returned false.
     */
    private fun showStartupPopup(showUpdatePopup: Boolean) {
        // An open popup is left alone, so coming back from another screen does not replace, for
        // example, an open settings popup.
        if (findViewById<View>(R.id.popupView).visibility == View.VISIBLE) return
        hidePopup(true)
        // Closes the overlay when the popup reports status 0 or passes no parameters; any other
        // first value leaves it open. The first parameter must be an Int when present.
        val callback: Callback = object : Callback {
            override fun call(vararg params: Any?) {
                val status = if (params.isNotEmpty()) params[0] as Int else 0
                if (status == 0) {
                    hidePopup(true)
                }
            }
        }
        if (showUpdatePopup) {
            // Records the first-launch flag and the first-open time once. The default true means a
            // missing preference counts as a first launch.
            if (PrefDao.getBooleanOrDefault(this, "PREF_IS_FIRST_APP_LAUNCH", true)) {
                PrefDao.putBoolean(this, "PREF_IS_FIRST_APP_LAUNCH", false)
                PrefDao.putLong(
                    this,
                    "PREF_FIRST_APP_OPEN_TIME",
                    Calendar.getInstance().timeInMillis
                )
            }
        }
        val iamShown = IamHelper.shouldShowPopup(this, findViewById(R.id.popupView), this)
        // More-games can be offered only on the first resume, and only when the market helper
        // showed nothing.
        val showedPopup = iamShown ||
                (showUpdatePopup && PopupHelper.showMoreGamesPopup(
                    this,
                    findViewById(R.id.popupView),
                    callback
                ))

        val removeAdShows = showedPopup ||
                IamHelper.showRemoveAdsPopupIfDue(
                    this, findViewById(R.id.popupView), this
                )

        val rateShown =
            removeAdShows || PopupHelper.maybeShowRatePopup(
                this,
                findViewById(R.id.popupView),
                callback
            )
        // rateShown is true when any popup in the chain reported being shown, not only the rate
        // popup.
        if (rateShown) {
            findViewById<View>(R.id.popupView).visibility = View.VISIBLE
        }
    }

    /**
     * Dispatches mostly by request code: 102 is mode selection for quick match; 9001, 9002 and
     * 9003 start an online game when a room id comes back; 9007 is the online game itself; 9006 is
     * sign-in. One branch tests the result code instead: any request other than 102 that returns
     * 103 refreshes the user panel before the later request-code checks. Codes such as 9004, 9008
     * and 9009 reach only super unless they return 103.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // The variant picked on the mode screen is read back from GameVariant's selected
                // value, not from data.
                startActivityForResult(
                    SelriVioSDK.getInstance().multiplayerClient(this)
                        .getQuickMatchRoomIntent(GameVariant.selectedGameVariant().id()),
                    9002
                )
            }
        } else if (resultCode == 103) {
            // Because this test is on resultCode, a 9001, 9002 or 9003 result carrying code 103
            // lands here and does not start a game.
            refreshUserInfo()
        } else if (requestCode == 9003 || requestCode == 9001 ||
            requestCode == 9002
        ) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK these screens are expected to return a non-null data intent.
                // Without match_room_id nothing further happens.
                if (data!!.hasExtra("match_room_id")) {
                    if (data.hasExtra("match_game_variant")) {
                        // A returned variant id replaces the selected variant. valueOf is typed
                        // nullable, and a null result keeps the current selection.
                        val variant: GameVariant? =
                            GameVariant.valueOf(
                                data.getIntExtra(
                                    "match_game_variant",
                                    GameVariant.DRAW_DOMINOES.id()
                                )
                            )
                        if (variant != null)
                            GameVariant.setSelectedGameVariant(variant)
                    }
                    val intent = Intent(
                        this,
                        OnlineGamePlayActivity::class.java
                    )
                    // All returned extras are copied, so the game screen gets the room id and
                    // everything else the SDK returned.
                    intent.putExtras(data.extras ?: Bundle())
                    // Tells the game screen where it came from: 9012 for a quick match, 9007 for
                    // friends or invitations. Either way its result returns under 9007.
                    if (requestCode == 9002) {
                        intent.putExtra("extra_request_code", 9012)
                    } else
                        intent.putExtra(
                            "extra_request_code",
                            9007
                        )
                    startActivityForResult(
                        intent,
                        9007
                    )
                }
            }
        } else if (requestCode == 9007) {
            // Codes 104 and 106 from the game screen are a play-again or rematch request. The data
            // intent goes to the SDK with the currently selected variant id.
            if (resultCode == 104) {
                SelriVioSDK.getInstance().multiplayerClient(this)
                    .resolvePlayAgainRequest(data, GameVariant.selectedGameVariant().id())
            } else if (resultCode == 106) {
                SelriVioSDK.getInstance().multiplayerClient(this)
                    .resolveMatchAgainRequest(data, GameVariant.selectedGameVariant().id())
            }
        } else if (requestCode == 9006) {
            // Only a successful sign-in logs the event and refreshes the name, score and avatar.
            if (resultCode == RESULT_OK) {
                AnalyticsTracker.logEventWithCategory(
                    "DashboardLoginSuccess",
                    "DashboardLoginSuccess",
                    "DashboardLoginSuccess",
                    "DashboardLoginSuccess"
                )
                refreshUserInfo()
            }
        }
        // super is called after this class's handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A guest is sent to sign-in instead of the editor. A signed-in user needs a network
     * connection, then the SDK's profile editor opens under 9009. The first-online-action flag is
     * shared with quick match, friends, invitations and leaderboard, so FirstOnlineGameAction is
     * logged only for whichever of these the user does first; here it is labelled Edit.
     */
    private fun openProfileEdit() {
        val user = SelriVioSDK.getInstance().getUser()
        if (user == null) {
            startSignIn()
        } else {
            if (!ImageLoader.isNetworkAvailable(this)) {
                Toast.makeText(
                    this,
                    resources.getString(R.string.no_internet_message),
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            startActivityForResult(
                SelriVioSDK.getInstance().userClient(this).profileEditIntent,
                9009
            )
            AnalyticsTracker.logEventWithCategory(
                "OnlineProfileEditClick",
                "OnlineProfileEditClick",
                "OnlineProfileEditClick",
                "OnlineProfileEditClick"
            )
            if (!AnalyticsTracker.readFlag(
                    this,
                    "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED"
                )
            ) {
                AnalyticsTracker.logEventWithCategory(
                    "FirstOnlineGameAction",
                    "FirstOnlineGameAction",
                    "FirstOnlineGameAction_Edit",
                    "Edit"
                )
                AnalyticsTracker.writeFlag(
                    this,
                    "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED",
                    true
                )
            }
        }
    }

    /**
     * The sign-in result returns under 9006, where success refreshes the user panel.
     * notPermanentUser also routes here.
     */
    fun startSignIn() {
        startActivityForResult(
            SelriVioSDK.getInstance().userClient(this).signInIntent, 9006
        )
    }

    /**
     * A signed-in player sees their name, avatar and trophy; the online points line appears only
     * when the leaderboard client returns data. A guest gets the default avatar, the guest label,
     * and no trophy or score. leaderBoardData is requested with true on every refresh.
     */
    private fun refreshUserInfo() {
        val user = SelriVioSDK.getInstance().getUser()
        if (user != null) {
            findViewById<TextView>(R.id.tvUser).text = user.playerName
            val leaderBoardData =
                SelriVioSDK.getInstance().leaderboardClient(this).leaderBoardData(true)
            if (leaderBoardData != null) {
                findViewById<TextView>(R.id.tvScore).text =
                    this.resources.getString(R.string.online_points) + " " +
                            leaderBoardData.score
                findViewById<TextView>(R.id.tvScore).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvScore).visibility = View.GONE
            }
            findViewById<ImageView>(R.id.ivTrophy).visibility = View.VISIBLE
            SDKUiUtils.loadUserImage(findViewById(R.id.ivUserImage), this, user)
        } else {
            findViewById<ImageView>(R.id.ivUserImage).setImageDrawable(
                this.resources.getDrawable(
                    R.drawable.user
                )
            )
            findViewById<ImageView>(R.id.ivTrophy).visibility = View.GONE
            findViewById<TextView>(R.id.tvUser).text = this.resources.getString(R.string.guest)
            findViewById<TextView>(R.id.tvScore).visibility = View.GONE
        }
    }

    /**
     * Matches the clicked view by reference, one branch per control. Most branches play the click
     * sound, clear exitPending and pass the real work to PopupButtonBinder.bindClick as a
     * callback. viewProfile and clSavedGames act directly, and clSavedGames plays no sound.
     * Feature branches first ask showAppUpdatePopup about their section and stop when it returns
     * true.
     */
    override fun onClick(v: View) {
        if (v === findViewById<View>(R.id.tvSinglePlayer)) {
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(
                findViewById<View>(R.id.tvSinglePlayer),
                this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        // For this button exitPending is cleared inside the callback, whereas most
                        // other branches clear it before binding.
                        exitPending = false
                        val layout = findViewById<FrameLayout>(R.id.popupView)
                        if (PopupHelper.showAppUpdatePopup(
                                AppUpdateSection.SINGLE_PLAYER,
                                this@DashboardActivity,
                                layout
                            )
                        ) return

                        AnalyticsTracker.logEventWithCategory(
                            "SinglePlayerClick",
                            "SinglePlayerClick",
                            "SinglePlayerClick",
                            "SinglePlayerClick"
                        )
                        if (!AnalyticsTracker.readFlag(
                                this@DashboardActivity,
                                "FIRSTTIME_SINGLEPLAYER_CLICKED"
                            )
                        ) {
                            AnalyticsTracker.logEventWithCategory(
                                "FirstSinglePlayerClick",
                                "FirstSinglePlayerClick",
                                "FirstSinglePlayerClick",
                                "FirstSinglePlayerClick"
                            )
                            AnalyticsTracker.writeFlag(
                                this@DashboardActivity,
                                "FIRSTTIME_SINGLEPLAYER_CLICKED",
                                true
                            )
                        }
                        // The paused single-player game is looked up by the key built from 1, the
                        // selected variant and the difficulty. The new-game button in the resume
                        // popup deletes the same key.
                        if (GameStatsDao.hasPausedGame(
                                PausedGame.gameId(
                                    1,
                                    GameVariant.selectedGameVariant(),
                                    DifficultyLevel.selectedDifficultyLevel()
                                )
                            )
                        ) {
                            showResumePopup()
                        } else {
                            val intent = Intent(
                                this@DashboardActivity,
                                GameModeSelectionActivity::class.java
                            )
                            // Single player opens mode selection with request_code 101 through
                            // startActivity, so no result comes back here, unlike quick match's
                            // 102.
                            intent.putExtra("request_code", 101)
                            startActivity(intent)
                        }
                    }
                })
        } else if (v === findViewById<View>(R.id.tvQuickGame)) {
            exitPending = false
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(
                findViewById<View>(R.id.tvQuickGame),
                this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        val layout = findViewById<FrameLayout>(R.id.popupView)
                        if (PopupHelper.showAppUpdatePopup(
                                AppUpdateSection.QUICK_MATCH,
                                this@DashboardActivity,
                                layout
                            )
                        ) return
                        // With more than one online variant, the user picks one on the mode screen
                        // and the result under 102 starts the quick match. With exactly one, that
                        // variant is selected and the quick-match room opens at once under 9002.
                        // The list must hold at least one entry.
                        val onlineVariants = RemoteConfigHelper.getOnlineVariants()
                        if (onlineVariants.size > 1) {
                            val intent = Intent(
                                this@DashboardActivity,
                                GameModeSelectionActivity::class.java
                            )
                            intent.putExtra("request_code", 102)
                            startActivityForResult(intent, 102)
                        } else {
                            GameVariant.setSelectedGameVariant(onlineVariants[0])
                            val intent = SelriVioSDK.getInstance().multiplayerClient(
                                this@DashboardActivity
                            ).getQuickMatchRoomIntent(
                                onlineVariants[0].id()
                            )
                            startActivityForResult(intent, 9002)
                        }
                        AnalyticsTracker.logEventWithCategory(
                            "QuickGameClick",
                            "QuickGameClick",
                            "QuickGameClick",
                            "QuickGameClick"
                        )
                        // Shared first-online-action flag as described at openProfileEdit; here it
                        // is labelled Quick.
                        if (!AnalyticsTracker.readFlag(
                                this@DashboardActivity,
                                "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED"
                            )
                        ) {
                            AnalyticsTracker.logEventWithCategory(
                                "FirstOnlineGameAction",
                                "FirstOnlineGameAction",
                                "FirstOnlineAction_Quick",
                                "Quick"
                            )
                            AnalyticsTracker.writeFlag(
                                this@DashboardActivity,
                                "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED",
                                true
                            )
                        }
                    }
                })
        } else if (v === findViewById<View>(R.id.tvPlayWithFriends)) {
            exitPending = false
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(
                findViewById<View>(R.id.tvPlayWithFriends),
                this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        val layout = findViewById<FrameLayout>(R.id.popupView)
                        if (PopupHelper.showAppUpdatePopup(
                                AppUpdateSection.PLAY_WITH_FRIENDS,
                                this@DashboardActivity,
                                layout
                            )
                        ) return
                        // Opponent selection uses the currently selected variant. Its result
                        // returns under 9001 and goes to the match-start branch.
                        val intent = SelriVioSDK.getInstance().multiplayerClient(
                            this@DashboardActivity
                        ).getSelectOpponentsIntent(GameVariant.selectedGameVariant().id())
                        startActivityForResult(intent, 9001)
                        AnalyticsTracker.logEventWithCategory(
                            "PlayWithFriendsClick",
                            "PlayWithFriendsClick",
                            "PlayWithFriendsClick",
                            "PlayWithFriendsClick"
                        )
                        if (!AnalyticsTracker.readFlag(
                                this@DashboardActivity,
                                "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED"
                            )
                        ) {
                            AnalyticsTracker.logEventWithCategory(
                                "FirstOnlineGameAction",
                                "FirstOnlineGameAction",
                                "FirstOnlineGameAction_Friends",
                                "Friends"
                            )
                            AnalyticsTracker.writeFlag(
                                this@DashboardActivity,
                                "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED",
                                true
                            )
                        }
                    }
                })
        } else if (v === findViewById<View>(R.id.clIAMView)) {
            // This branch plays no click sound and clears exitPending inside the callback.
            PopupButtonBinder.bindClick(
                findViewById<View>(R.id.clIAMView),
                this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        exitPending = false
                        AnalyticsTracker.logSelectContent(
                            "IAMViewClick",
                            "IAMViewClick",
                            "IAMViewClick"
                        )
                        showStorePopup()
                    }
                })
        } else if (v === findViewById<View>(R.id.clRemoveAds)) {
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(
                findViewById<View>(R.id.clRemoveAds),
                this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        exitPending = false
                        AnalyticsTracker.logEventWithCategory(
                            "RemoveAdsClick",
                            "RemoveAdsClick",
                            "RemoveAdsClick",
                            "RemoveAdsClick"
                        )
                        // The overlay is made visible only when the helper reports that the
                        // remove-ads popup was added.
                        if (IamHelper.showRemoveAdsPopup(
                                this@DashboardActivity,
                                findViewById(R.id.popupView),
                                this@DashboardActivity
                            )
                        ) {
                            findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
                        }
                    }
                })
        } else if (v === findViewById<View>(R.id.clInvitation)) {
            exitPending = false
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(
                findViewById<View>(R.id.clInvitation),
                this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        val layout = findViewById<FrameLayout>(R.id.popupView)
                        if (PopupHelper.showAppUpdatePopup(
                                AppUpdateSection.PLAY_WITH_FRIENDS,
                                this@DashboardActivity,
                                layout
                            )
                        ) return
                        // Same inbox and request code as deeplink 1, so an accepted invitation
                        // starts a game the same way.
                        val intent = SelriVioSDK.getInstance().multiplayerClient(
                            this@DashboardActivity
                        ).invitationInboxIntent
                        startActivityForResult(intent, 9003)
                        AnalyticsTracker.logEventWithCategory(
                            "CheckInvitationClick",
                            "CheckInvitationClick",
                            "CheckInvitationClick",
                            "CheckInvitationClick"
                        )
                        if (!AnalyticsTracker.readFlag(
                                this@DashboardActivity,
                                "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED"
                            )
                        ) {
                            AnalyticsTracker.logEventWithCategory(
                                "FirstOnlineGameAction",
                                "FirstOnlineGameAction",
                                "FirstOnlineGameAction_Invite",
                                "Invite"
                            )
                            AnalyticsTracker.writeFlag(
                                this@DashboardActivity,
                                "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED",
                                true
                            )
                        }
                    }
                })
        } else if (v === findViewById<View>(R.id.tvMoreGames)) {
            exitPending = false
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(
                findViewById<View>(R.id.tvMoreGames),
                this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        // startActivity throws when no app can handle the store link; the
                        // exception is logged and the click has no other effect.
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&referrer=utm_source%3Ddominoes%26utm_medium%3Dmgc%26utm_campaign%3Dhp")
                                )
                            )
                            AnalyticsTracker.logEventWithCategory(
                                "MoreGameClick",
                                "MoreGameClick",
                                "MoreGameClick",
                                "MoreGameClick"
                            )
                        } catch (e: Exception) {
                            ErrorLogger.logError(DashboardActivity::class.java.simpleName, e)
                        }
                    }
                })
        } else if (v === findViewById<View>(R.id.clLeaderboard)) {
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            exitPending = false
            PopupButtonBinder.bindClick(
                findViewById(R.id.clLeaderboard), this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        val layout = findViewById<FrameLayout>(R.id.popupView)
                        if (PopupHelper.showAppUpdatePopup(
                                AppUpdateSection.LEADERBOARD, this@DashboardActivity,
                                layout
                            )
                        )
                            return
                        // The leaderboard result under 9004 has no branch in onActivityResult
                        // apart from result code 103.
                        val intent = SelriVioSDK.getInstance().leaderboardClient(
                            this@DashboardActivity
                        ).leaderBoardIntent
                        startActivityForResult(intent, 9004)
                        AnalyticsTracker.logEventWithCategory(
                            "LeaderboardClick",
                            "LeaderboardClick",
                            "LeaderboardClick",
                            "LeaderboardClick"
                        )
                        if (!AnalyticsTracker.readFlag(
                                this@DashboardActivity,
                                "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED"
                            )
                        ) {
                            AnalyticsTracker.logEventWithCategory(
                                "FirstOnlineGameAction",
                                "FirstOnlineGameAction",
                                "FirstOnlineGameAction_Leader",
                                "Leader"
                            )
                            AnalyticsTracker.writeFlag(
                                this@DashboardActivity,
                                "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED",
                                true
                            )
                        }
                    }
                })
        } else if (v === findViewById<View>(R.id.rate)) {
            exitPending = false
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(findViewById(R.id.rate), this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        // The overlay is cleared before the rate popup is added.
                        // PopupCloseCallback closes it again when the popup calls back, whatever
                        // the parameters.
                        hidePopup(true)
                        PopupHelper.showRatePopup(
                            this@DashboardActivity,
                            findViewById(R.id.popupView),
                            "btnRate", PopupCloseCallback(this@DashboardActivity)
                        )
                        AnalyticsTracker.logEventWithCategory(
                            "AppRateClick",
                            "AppRateClick",
                            "AppRateClick",
                            "AppRateClick"
                        )
                    }
                })
        } else if (v === findViewById<View>(R.id.share)) {
            exitPending = false
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(findViewById(R.id.share), this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        // Sends the share text as plain text to an app that handles ACTION_SEND.
                        // If none can be started, the exception is logged.
                        try {
                            val sendIntent = Intent()
                            sendIntent.action = Intent.ACTION_SEND
                            sendIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                this@DashboardActivity
                                    .resources
                                    .getString(R.string.share_text)
                            )
                            sendIntent.type = "text/plain"
                            startActivity(sendIntent)
                            AnalyticsTracker.logEventWithCategory(
                                "AppShareClick",
                                "AppShareClick",
                                "AppShareClick",
                                "AppShareClick"
                            )
                        } catch (e: java.lang.Exception) {
                            ErrorLogger.logError(DashboardActivity::class.java.simpleName, e)
                        }
                    }
                })
        } else if (v === findViewById<View>(R.id.iv_settings)) {
            exitPending = false
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(findViewById(R.id.iv_settings), this,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        showSettingsPopup()
                        AnalyticsTracker.logEventWithCategory(
                            "SettingsClick",
                            "SettingsClick",
                            "SettingsClick",
                            "SettingsClick"
                        )
                    }
                }
            )
        } else if (v === findViewById<View>(R.id.viewProfile)) {
            exitPending = false
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            // This branch is not wrapped in bindClick, so the update check and the profile flow
            // run at once on click.
            val layout = findViewById<FrameLayout>(R.id.popupView)
            if (PopupHelper.showAppUpdatePopup(
                    AppUpdateSection.PROFILE,
                    this@DashboardActivity,
                    layout
                )
            ) return
            openProfileEdit()
        } else if (v === findViewById<View>(R.id.clSavedGames)) {
            exitPending = false
            AnalyticsTracker.logEventWithCategory(
                "SavedGamesClicked",
                "SavedGamesClicked",
                "SavedGamesClicked",
                "SavedGamesClicked"
            )
            // Opens the SDK's online match-results screen with true as its argument. Its result
            // under 9008 is handled only by the result-code-103 branch.
            val intent = SelriVioSDK.getInstance().onlineMatchResultClient(
                this
            ).getMatchResultsIntent(true)
            startActivityForResult(intent, 9008)
        }
    }

    /**
     * Holds the activity and calls hidePopup on every call, ignoring the parameters.
     */
    class PopupCloseCallback(private val activity: DashboardActivity) : Callback {
        override fun call(vararg params: Any?) {
            activity.hidePopup(true)
        }
    }

    /**
     * Offers resume or new game when a paused single-player game exists. hidePopup runs first so
     * only this popup ends up in the overlay. The layout is inflated with the overlay as parent
     * for its layout parameters but not attached, its buttons are wired, then it is added, zoomed
     * in and made visible.
     */
    private fun showResumePopup() {
        hidePopup(true)
        val popupView = layoutInflater.inflate(
            R.layout.game_resume,
            findViewById(R.id.popupView),
            false
        )

        FontHelper.applyBoldTextView(popupView.findViewById(R.id.btnResume), this)
        FontHelper.applyBoldTextView(popupView.findViewById(R.id.btnNewGame), this)

        popupView.findViewById<TextView>(R.id.btnResume).setOnClickListener {
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(popupView.findViewById(R.id.btnResume),
                this, object : Callback {
                    override fun call(vararg params: Any?) {
                        hidePopup(true)
                        val intent = Intent(
                            this@DashboardActivity, SinglePlayerGamePlayActivity::class.java
                        )
                        startActivity(intent)
                        AnalyticsTracker.logEventWithCategory(
                            "SinglePlayerResumeClick",
                            "SinglePlayerResumeClick",
                            "SinglePlayerResumeClick",
                            "SinglePlayerResumeClick"
                        )
                    }
                })
        }
        popupView.findViewById<TextView>(R.id.btnNewGame).setOnClickListener {
            SoundManager.playSound(SoundType.BUTTON_CLICK)

            PopupButtonBinder.bindClick(popupView.findViewById(R.id.btnNewGame),
                this, object : Callback {
                    override fun call(vararg params: Any?) {
                        hidePopup(true)
                        var gameVariant: GameVariant = GameVariant.selectedGameVariant()
                        // Abandoning the paused game counts as a single-player loss at the
                        // selected difficulty. The saved game is then deleted and mode selection
                        // opens as for a fresh start.
                        gameVariant.increaseSinglePlayerLoseCount(
                            DifficultyLevel.selectedDifficultyLevel()
                        )
                        GameStatsDao.deletePausedGame(
                            PausedGame.gameId(
                                1,
                                gameVariant, DifficultyLevel.selectedDifficultyLevel()
                            )
                        )
                        val intent = Intent(
                            this@DashboardActivity, GameModeSelectionActivity::class.java
                        )
                        intent.putExtra("request_code", 101)
                        startActivity(intent)
                        AnalyticsTracker.logEventWithCategory(
                            "SinglePlayerNewClick",
                            "SinglePlayerNewClick",
                            "SinglePlayerNewClick",
                            "SinglePlayerNewClick"
                        )
                    }
                })
        }
        popupView.findViewById<ImageView>(R.id.ivGameResumeClose)
            .setOnClickListener {
                SoundManager.playSound(SoundType.BUTTON_CLICK)
                PopupButtonBinder.bindClick(
                    popupView.findViewById(R.id.ivGameResumeClose),
                    this@DashboardActivity, object : Callback {
                        override fun call(vararg params: Any?) {
                            hidePopup(true)
                        }
                    })
            }

        findViewById<FrameLayout>(R.id.popupView).addView(popupView)
        PopupHelper.zoomInPopup(popupView.findViewById<ConstraintLayout>(R.id.clResumePopupRoot))
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
    }

    /**
     * The market helper fills the overlay, and this method only makes it visible. Unlike the other
     * popups it does not call hidePopup first.
     */
    private fun showStorePopup() {
        val popup = findViewById<FrameLayout>(R.id.popupView)
        IamHelper.showInAppMarket(this, popup, this)
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
    }

    /**
     * Builds the settings popup with sound and music toggles and a privacy link. soundSetting and
     * musicSetting are local vars captured by the toggle listeners, so each tap flips the value
     * held since the popup opened. The new id is written to preferences under the SettingType
     * description key, and a missing preference reads as ON.
     */
    private fun showSettingsPopup() {

        hidePopup(true)
        val popupView = layoutInflater.inflate(
            R.layout.settings_popup_view,
            findViewById(R.id.popupView),
            false
        )
        FontHelper.applyBoldTextView(popupView.findViewById(R.id.tvSettingsHeading), this)
        FontHelper.applyBoldTextView(popupView.findViewById(R.id.tvSound), this)
        FontHelper.applyBoldTextView(popupView.findViewById(R.id.tvMusic), this)
        FontHelper.applyBoldTextView(popupView.findViewById(R.id.tvPrivacy), this)

        // The music row is shown only when the remote config flag play_music is true.
        if (RemoteConfigHelper.getBoolean("play_music")) {
            popupView.findViewById<ImageView>(R.id.ivMusicToggle).visibility = View.VISIBLE
            popupView.findViewById<TextView>(R.id.tvMusic).visibility = View.VISIBLE
        } else {
            popupView.findViewById<ImageView>(R.id.ivMusicToggle).visibility = View.GONE
            popupView.findViewById<TextView>(R.id.tvMusic).visibility = View.GONE
        }
        popupView.findViewById<ImageView>(R.id.btnSettingClose).setOnClickListener {
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(popupView.findViewById(R.id.btnSettingClose),
                this, object : Callback {
                    override fun call(vararg params: Any?) {
                        hidePopup(true)
                    }
                })
        }
        var soundSetting = SettingStatus.valueOf(
            PrefDao.getInt(
                this,
                SettingType.SOUND.description(), SettingStatus.ON.id()
            )
        )
        var musicSetting = SettingStatus.valueOf(
            PrefDao.getInt(
                this,
                SettingType.MUSIC.description(), SettingStatus.ON.id()
            )
        )
        popupView.findViewById<TextView>(R.id.tvPrivacy).setOnClickListener {

            SoundManager.playSound(SoundType.BUTTON_CLICK)
            // Open Privacy URL
            try {
                // startActivity throws when no app can open the link; the error is logged and the
                // popup stays open.
                val sendIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game-studio.example/policy.html"))
                startActivity(sendIntent)
                AnalyticsTracker.logEventWithCategory(
                    "PrivacyPolicyClick",
                    "PrivacyPolicyClick",
                    "PrivacyPolicyClick",
                    "PrivacyPolicyClick"
                )
            } catch (e: java.lang.Exception) {
                ErrorLogger.logError(DashboardActivity::class.java.simpleName, e)
            }
        }
        popupView.findViewById<ImageView>(R.id.ivSoundToggle).setOnClickListener {
            // playSound is called only on the turning-on path, after the preference is written;
            // turning sound off plays nothing.
            if (soundSetting === SettingStatus.OFF) {
                soundSetting = SettingStatus.ON
                PrefDao.putInt(
                    this,
                    SettingType.SOUND.description(), SettingStatus.ON.id()
                )
                popupView.findViewById<ImageView>(R.id.ivSoundToggle)
                    .setImageDrawable(this.resources.getDrawable(R.drawable.sound))
                SoundManager.playSound(SoundType.BUTTON_CLICK)
                AnalyticsTracker.logEventWithCategory(
                    "SoundClick",
                    "SoundClick", "SoundClick",
                    "ON"
                )
            } else {
                AnalyticsTracker.logEventWithCategory(
                    "SoundClick",
                    "SoundClick", "SoundClick",
                    "OFF"
                )
                soundSetting = SettingStatus.OFF
                PrefDao.putInt(
                    this,
                    SettingType.SOUND.description(), SettingStatus.OFF.id()
                )
                popupView.findViewById<ImageView>(R.id.ivSoundToggle)
                    .setImageDrawable(this.resources.getDrawable(R.drawable.sound_disabled))
            }
        }
        // Sets the starting icon from the stored state; the listener above changes it on later
        // taps.
        if (soundSetting === SettingStatus.ON) {
            popupView.findViewById<ImageView>(R.id.ivSoundToggle)
                .setImageDrawable(this.resources.getDrawable(R.drawable.sound))
        } else {
            popupView.findViewById<ImageView>(R.id.ivSoundToggle)
                .setImageDrawable(this.resources.getDrawable(R.drawable.sound_disabled))
        }
        popupView.findViewById<ImageView>(R.id.ivMusicToggle).setOnClickListener {

            if (musicSetting === SettingStatus.OFF) {
                musicSetting = SettingStatus.ON
                PrefDao.putInt(
                    this,
                    SettingType.MUSIC.description(), SettingStatus.ON.id()
                )
                popupView.findViewById<ImageView>(R.id.ivMusicToggle)
                    .setImageDrawable(this.resources.getDrawable(R.drawable.music))
                // Music starts or stops immediately, not only when next read from preferences.
                SoundManager.startMusic()
                AnalyticsTracker.logEventWithCategory(
                    "MusicClick",
                    "MusicClick", "MusicClick",
                    "ON"
                )
            } else {
                AnalyticsTracker.logEventWithCategory(
                    "MusicClick",
                    "MusicClick", "MusicClick",
                    "OFF"
                )
                SoundManager.stopMusic()
                musicSetting = SettingStatus.OFF
                PrefDao.putInt(
                    this,
                    SettingType.MUSIC.description(), SettingStatus.OFF.id()
                )
                popupView.findViewById<ImageView>(R.id.ivMusicToggle)
                    .setImageDrawable(this.resources.getDrawable(R.drawable.music_disabled))
            }
        }
        if (musicSetting === SettingStatus.ON) {
            popupView.findViewById<ImageView>(R.id.ivMusicToggle)
                .setImageDrawable(
                    this.resources.getDrawable(R.drawable.music)
                )
        } else {
            popupView.findViewById<ImageView>(R.id.ivMusicToggle)
                .setImageDrawable(
                    this.resources.getDrawable(
                        R.drawable.music_disabled
                    )
                )
        }

        // The popup is added only after all wiring, so it is complete when it appears.
        findViewById<FrameLayout>(R.id.popupView).addView(popupView)
        PopupHelper.zoomInPopup(
            popupView.findViewById<ConstraintLayout>(R.id.clSettingsPopupRoot)
        )
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
    }

    /**
     * When the store asks to close, the overlay is cleared like any other popup.
     */
    override fun iamClose() {
        hidePopup(true)
    }

    /**
     * Store request to preload a reward ad ahead of use.
     */
    override fun iamLoadRewardAd() {
        adManager.loadRewardAd(this)
    }

    /**
     * Connects the store's reward-ad request to the ad manager in three cases. An ad already
     * loaded is shown at once, after the store is told with onRewardedAdLoaded(true). An ad still
     * loading gets the listener, and the store is told to wait. Otherwise a load is requested and
     * the listener attached. In the last two cases onAdLoaded shows the ad only if
     * onRewardedAdLoaded(false) returns true.
     */
    override fun iamShowRewardAd(callback: IAMRewardAdRequestCallback) {
        val rewardAdListener = object : RewardAdListener {

            override fun onAdLoaded() {
                if (callback.onRewardedAdLoaded(false)) {
                    adManager.showRewardAd(this@DashboardActivity)
                }
            }

            override fun onAdClosed() {
                // A closed ad is replaced by a fresh load before the store is told, so a later
                // request may find an ad ready.
                adManager.loadRewardAd(this@DashboardActivity)
                callback.onRewardAdClosed()
            }

            override fun onRewardedAdFailedToLoad() {
                callback.onRewardedAdFailedToLoad()
            }

            override fun onRewardedAdFailedToShow() {
                callback.onRewardedAdFailedToShow()
            }

            override fun onUserEarnedReward() {
                callback.onUserEarnedReward()
            }
        }

        if (adManager.isRewardAdLoaded()) {
            adManager.setRewardListener(rewardAdListener)
            callback.onRewardedAdLoaded(true)
            adManager.showRewardAd(this)
        } else if (adManager.isRewardAdLoading()) {
            adManager.setRewardListener(rewardAdListener)
            callback.rewardVideoLoading()
        } else {
            callback.rewardVideoLoadRequested()
            adManager.loadRewardAd(this)
            adManager.setRewardListener(rewardAdListener)
        }
    }

    /**
     * The store reports a user without a permanent account, and sign-in is started under 9006.
     */
    override fun notPermanentUser() {
        startSignIn()
    }

    /**
     * Runs on each wallet refresh and directly from onResume. The gem text is rewritten every
     * time. The banner container and remove-ads button are hidden once ad removal is bought, and
     * this class never shows them again.
     */
    override fun onDataRefreshed() {
        findViewById<TextView>(R.id.tvGems).text =
            IamHelper.availableGemsFormatted
        if (IamHelper.isRemoveAdsPurchased()) {
            findViewById<FrameLayout>(R.id.bannerAdContainer).visibility = View.GONE
            findViewById<View>(R.id.clRemoveAds).visibility = View.GONE
        }
    }

    /**
     * Back is handled in order: a store view as the overlay's first child handles it itself, then
     * any open popup is closed, then comes the two-press exit. Example: with settings open, back
     * closes settings and leaves exitPending unchanged. From the bare menu, the first back shows
     * the toast and sets exitPending, and the second finishes the activity.
     */
    override fun onBackPressed() {
        val popupView = findViewById<FrameLayout>(R.id.popupView)
        // Check if popupView is visible and has children
        if (popupView.visibility == View.VISIBLE && popupView.childCount > 0) {
            // Get the first child in popupView
            val childView = popupView.getChildAt(0)

            // Check if the first child is an IAMBackHandleView
            if (childView is IAMBackHandleView) {
                // Call the onBackPressed method on the first child view
                childView.onBackPressed()
                return
            }
        }
        // Reached for a visible overlay whose first child is not an IAMBackHandleView, or one with
        // no children.
        if (popupView.visibility == View.VISIBLE) {
            hidePopup(true)
            return
        }

        if (exitPending) {
            AnalyticsTracker.logEventWithCategory(
                "ExitConfirmClick",
                "ExitConfirmClick",
                "ExitConfirmClick",
                "ExitConfirmClick"
            )
            super.onBackPressed()
        } else {
            exitPending = true
            Toast.makeText(
                this,
                resources.getString(R.string.press_back_again_to_exit),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The banner is destroyed before super.onDestroy, while the activity is still intact.
     */
    override fun onDestroy() {
        adManager.destroyBanner(true)
        super.onDestroy()
    }
}
