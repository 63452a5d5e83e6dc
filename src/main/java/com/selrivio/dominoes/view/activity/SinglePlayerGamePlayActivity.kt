/*
 * Runs a dominoes match on screen between the local player (PLAYER_ONE) and a computer opponent
 * (PLAYER_TWO), reacting to callbacks from the Game held in gameState. onStartGame creates and
 * shuffles the game once the board has a size. After that, onGameReady, onPlayerTurnChanged and
 * onTurnEnded decide whose turn is highlighted, when the computer moves and when a hand must draw
 * or pass. onGameOver builds the result popup. The leave popup and the result popup both turn
 * button presses into numeric ids for onActionSelected, which finishes, relaunches, requests a
 * pending action or reshuffles, and most steps also log analytics events.
 */
package com.selrivio.dominoes.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.results.RoundResultAdapter
import analytics.AnalyticsTracker
import com.airbnb.lottie.LottieAnimationView
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.Callback
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.PlayerId
import com.selrivio.dominoes.model.SettingStatus
import com.selrivio.dominoes.model.SettingType
import com.selrivio.dominoes.model.SoundType
import app.dominoes.board.Game
import app.popup.PopupButtonBinder
import app.popup.PopupHelper
import app.remoteconfig.RemoteConfigHelper
import app.storage.PrefDao
import app.audio.ErrorLogger
import app.audio.FontHelper
import app.audio.SoundManager

/**
 * Single-player activity in which PLAYER_ONE plays against the computer as PLAYER_TWO. The game
 * lives in gameState, and most methods use it with !!, so they must not run before onStartGame
 * has created it.
 */
class SinglePlayerGamePlayActivity : BaseGamePlayActivity() {
    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Overrides the base class's round count with the constant 1.
     */
    override val roundCount: Int
        get() = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Looks a view up with findViewById only on the first request for that id. A found view is
     * stored, but a null result is not, so an id missing from the layout is searched again on
     * every call. Callers cast the result with as, so a missing view fails at the cast.
     */
    override fun findViewCached(res: Int): View? {
        var view = viewCache[res]
        if (view == null) {
            view = findViewById(res)
            if (view != null) {
                viewCache[res] = view
            }
        }
        return view
    }

    /**
     * Called after a turn ends. It flashes the round label, highlights whichever hand is current
     * and, for PLAYER_TWO, asks the game to start the computer's move.
     */
    override fun onTurnEnded() {
        // Set the alpha to fully visible
        val roundNoTextView = findViewCached(R.id.tvRound) as TextView
        roundNoTextView.alpha = 1f
        roundNoTextView.text = "Round ${gameState!!.roundNumber}"

        // The label stays fully visible for 1000 ms, then fades to transparent over 250 ms.
        // Resetting alpha to 1 just above makes a label that is still fading from an earlier turn
        // reappear at once.
        roundNoTextView.postDelayed({
            roundNoTextView.animate().alpha(0f).setDuration(250).start()
        }, 1000)

        // startPlayerTurn and startComputerTurn only change highlights, input and notes. The
        // computer's actual move is started separately just below.
        if (gameState!!.currentHand.player == PlayerId.PLAYER_ONE) {
            startPlayerTurn()
        } else {
            startComputerTurn()
        }

        if (gameState!!.currentHand.player == PlayerId.PLAYER_TWO) {
            gameState!!.startComputerMove()
        }
    }

    override fun showBoardState(
        playerOneHand: ArrayList<Int>,
        playerTwoHand: ArrayList<Int>,
        boneyard: ArrayList<Int>
    ) {

    }

    /**
     * Moves the avatar highlight to PLAYER_ONE and shows the "your turn" note. If input was off,
     * it turns input on and delays the note by 1500 ms. The delayed block checks again that it is
     * still PLAYER_ONE's turn and that input is still on, because onPlayerTurnChanged may have
     * disabled input or the turn may have moved in the meantime. If input was already on, the note
     * shows at once.
     */
    fun startPlayerTurn() {
        if (!isInputEnabled) {
            isInputEnabled = true
            (findViewCached(R.id.boardContainer) as FrameLayout).postDelayed ({
                // The recheck runs under the activity's monitor, so it cannot interleave with
                // other code that is synchronized on this activity.
                synchronized(this){
                    val player = gameState!!.currentHand.player
                    if (player == PlayerId.PLAYER_ONE && isInputEnabled) {
                        val note = resources.getString(R.string.your_turn)
                        showPlayerNote(PlayerId.PLAYER_ONE, note, 2000)
                    }
                }
            }, 1500)
        } else {
            val note = resources.getString(R.string.your_turn)
            showPlayerNote(PlayerId.PLAYER_ONE, note, 2000)
        }
        (findViewCached(R.id.ivPlayerOne) as ImageView).background = resources.getDrawable(
            R.drawable.circle_solid_green_stroke_transparent
        )
        (findViewCached(R.id.ivPlayerTwo) as ImageView).background = resources.getDrawable(
            R.drawable.circle_solid_grey_stroke_transparent
        )
    }

    /**
     * Only moves the avatar highlight to PLAYER_TWO. It neither changes isInputEnabled nor starts
     * the computer's move.
     */
    fun startComputerTurn() {
        (findViewCached(R.id.ivPlayerOne) as ImageView).background = resources.getDrawable(
            R.drawable.circle_solid_grey_stroke_transparent
        )
        (findViewCached(R.id.ivPlayerTwo) as ImageView).background = resources.getDrawable(
            R.drawable.circle_solid_green_stroke_transparent
        )
    }

    /**
     * Shows each hand's running total, read fresh from gameState on every call.
     */
    override fun refreshScores() {
        (findViewCached(R.id.tvPlayerOneScore) as TextView).text = gameState!!.getHand(
            PlayerId.PLAYER_ONE
        ).total.toString()
        (findViewCached(R.id.tvPlayerTwoScore) as TextView).text = gameState!!.getHand(
            PlayerId.PLAYER_TWO
        ).total.toString()
    }

    /**
     * Builds and shows the in-game menu over the board, with sound and music toggles and the home,
     * how-to-play, restart and close buttons. Any exception inside is logged through ErrorLogger
     * and swallowed, so a failure leaves the popup unshown instead of crashing the activity.
     */
    private fun showGameLeavePopup() {
        try {
            hidePopup()

            // Android throws IllegalStateException when a view that already has a parent is added
            // to another ViewGroup. The popup is therefore rebuilt when it is missing or still
            // attached somewhere, and reused otherwise.
            if(gameLeaveView == null || gameLeaveView!!.parent != null){
                createGameLeavePopup()
            }

            val dialog = gameLeaveView

            // The remote config flag play_music shows or hides the whole settings block: both
            // labels and both toggle icons together.
            val playMusic = RemoteConfigHelper.getBoolean("play_music")

            if (playMusic) {
                dialog!!.findViewById<TextView>(R.id.tvSettings).visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.tvMusic).visibility = View.VISIBLE
                dialog.findViewById<ImageView>(R.id.ivMusic).visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.tvSound).visibility = View.VISIBLE
                dialog.findViewById<ImageView>(R.id.ivSound).visibility = View.VISIBLE
            } else {
                dialog!!.findViewById<TextView>(R.id.tvSettings).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvMusic).visibility = View.GONE
                dialog.findViewById<ImageView>(R.id.ivMusic).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvSound).visibility = View.GONE
                dialog.findViewById<ImageView>(R.id.ivSound).visibility = View.GONE
            }

            // Both settings are read from PrefDao with ON's id as the fallback, and
            // SettingStatus.valueOf turns each stored int back into a status. The two vars are
            // captured by the click listeners below and hold each toggle's state while this popup
            // is shown.
            val defaultStatus = SettingStatus.ON
            val activity = this
            var soundSettingStatus = SettingStatus.valueOf(
                PrefDao.getInt(
                    activity,
                    SettingType.SOUND.description(), defaultStatus.id()
                )
            )
            var musicSettingStatus = SettingStatus.valueOf(
                PrefDao.getInt(
                    activity,
                    SettingType.MUSIC.description(),
                    defaultStatus.id()
                )
            )

            // Each tap flips the sound status, stores it and swaps the icon. Only the switch to ON
            // plays the click sound, and it does so after the setting is stored. For example, if
            // the stored value is OFF, a tap sets ON, writes ON's id to PrefDao and shows the
            // sound icon.
            dialog!!.findViewById<ImageView>(R.id.ivSound).setOnClickListener {
                if(soundSettingStatus == SettingStatus.OFF){
                    soundSettingStatus = SettingStatus.ON
                    PrefDao.putInt(
                        activity,
                        SettingType.SOUND.description(),
                        SettingStatus.ON.id()
                    )

                    val sound = gameLeaveView!!.findViewById<ImageView>(R.id.ivSound)

                    sound.setImageDrawable(resources.getDrawable(R.drawable.sound))
                    SoundManager.playSound(SoundType.BUTTON_CLICK)
                    AnalyticsTracker.logEventWithCategory(
                        "SoundClick",
                        "SoundClick",
                        "SoundClick",
                        "ON"
                    )
                }else{
                    AnalyticsTracker.logEventWithCategory(
                        "SoundClick",
                        "SoundClick",
                        "SoundClick",
                        "OFF"
                    )
                    soundSettingStatus = SettingStatus.OFF
                    PrefDao.putInt(
                        activity,
                        SettingType.SOUND.description(), SettingStatus.OFF.id()
                    )

                    val sound = gameLeaveView!!.findViewById<ImageView>(R.id.ivSound)

                    sound.setImageDrawable(resources.getDrawable(R.drawable.sound_disabled))
                }

            }
            // The icon is set from the status loaded when the popup opens. The listener above
            // changes it only on later taps.
            if(soundSettingStatus == SettingStatus.ON){
                dialog.findViewById<ImageView>(R.id.ivSound).setImageDrawable(
                        resources.getDrawable(R.drawable.sound)
                )
            }else{
                dialog.findViewById<ImageView>(R.id.ivSound).setImageDrawable(
                        resources.getDrawable(R.drawable.sound_disabled)
                )
            }
            // Follows the same toggle pattern as sound, but also starts or stops playback through
            // SoundManager when the state changes.
            dialog.findViewById<ImageView>(R.id.ivMusic).setOnClickListener {
                if(musicSettingStatus == SettingStatus.OFF){
                    musicSettingStatus = SettingStatus.ON

                    PrefDao.putInt(
                        activity,
                        SettingType.MUSIC.description(), SettingStatus.ON.id()
                    )
                    SoundManager.startMusic()
                    gameLeaveView!!.findViewById<ImageView>(R.id.ivMusic)
                        .setImageDrawable(resources.getDrawable(R.drawable.music))

                    AnalyticsTracker.logEventWithCategory(
                        "MusicClick",
                        "MusicClick",
                        "MusicClick",
                        "ON"
                    )

                }else{
                    SoundManager.stopMusic()
                    AnalyticsTracker.logEventWithCategory(
                        "MusicClick",
                        "MusicClick",
                        "MusicClick",
                        "OFF"
                    )

                    musicSettingStatus = SettingStatus.OFF
                    PrefDao.putInt(
                        activity,
                        SettingType.MUSIC.description(),
                        SettingStatus.OFF.id()
                    )

                    gameLeaveView!!.findViewById<ImageView>(R.id.ivMusic)
                        .setImageDrawable(resources.getDrawable(R.drawable.music_disabled))
                }

            }
            if(musicSettingStatus == SettingStatus.ON){
                dialog.findViewById<ImageView>(R.id.ivMusic).setImageDrawable(
                    resources.getDrawable(R.drawable.music))
            }else{
                dialog.findViewById<ImageView>(R.id.ivMusic).setImageDrawable(
                    resources.getDrawable(R.drawable.music_disabled))
            }



            // Home plays the click sound at once. The real work sits in a Callback that is handed
            // to PopupButtonBinder.bindClick together with the button view.
            dialog.findViewById<TextView>(R.id.btnHome)
                .setOnClickListener {
                    SoundManager.playSound(SoundType.BUTTON_CLICK)
                    val view = gameLeaveView!!.findViewById<TextView>(R.id.btnHome)
                    PopupButtonBinder.bindClick(view, activity, object : Callback {
                        override fun call(vararg params: Any?) {
                            activity.hidePopup()
                            // quitGame runs before the fields are read for the analytics label.
                            // The label is "LIM_" + variant label + "_" + difficulty key + "_" +
                            // targetScore + "_" + roundNumber, so a targetScore of 100 in round 3
                            // ends in "_100_3".
                            gameState!!.quitGame()

                            val variant = gameState!!.gameVariant().eventLabel()
                            val difficulty = gameState!!.difficulty.key()
                            val targetScore = gameState!!.targetScore
                            val scoreReached = gameState!!.roundNumber

                            var label = "LIM_" +
                                    variant + "_" +
                                    difficulty + "_" +
                                    "$targetScore" + "_" +
                                    "$scoreReached"

                            AnalyticsTracker.logEventWithCategory(
                                "SinglePlayerResult",
                                "SinglePlayerResult",
                                "LeftInMiddle",
                                label
                            )

                            // The FirstSinglePResult event is sent only while the
                            // FIRSTTIME_SINGLEPLAYER_RESULT flag reads false. The flag is then
                            // written as true, so later results that read it as true skip this
                            // event.
                            var firstResultLogged = AnalyticsTracker.readFlag(
                                    activity,
                                    "FIRSTTIME_SINGLEPLAYER_RESULT"
                                )

                            if (!firstResultLogged) {
                                label = "LIM_" +
                                variant + "_" +
                                difficulty + "_" +
                                "$targetScore" + "_" +
                                "$scoreReached"

                                AnalyticsTracker.logEventWithCategory(
                                    "FirstSinglePResult",
                                    "FirstSinglePResult",
                                    "LeftInMiddle",
                                    label
                                )

                                AnalyticsTracker.writeFlag(
                                    activity,
                                    "FIRSTTIME_SINGLEPLAYER_RESULT",
                                    true
                                )
                            }

                            // Action 2 goes through requestPendingAction(1). Any exception from it
                            // is logged here instead of escaping the callback.
                            try {
                                activity.onActionSelected(2)
                            } catch (e: Exception) {
                                ErrorLogger.logError(SinglePlayerGamePlayActivity::class.java.simpleName, e)
                            }
                        }
                    })
                }

            dialog.findViewById<TextView>(R.id.btnHowToPlay)
                .setOnClickListener {
                    SoundManager.playSound(SoundType.BUTTON_CLICK)
                    val view = gameLeaveView!!.findViewById<TextView>(R.id.btnHowToPlay)
                    PopupButtonBinder.bindClick(view, activity, object : Callback {
                        override fun call(vararg params: Any?) {
                            // The popup is hidden with the argument false before the rules popup
                            // opens. The event label is "SPHTP" followed by the variant's event
                            // label.
                            activity.hidePopup(false)
                            AnalyticsTracker.logEventWithCategory(
                                "SinglePlayerHowToPlay",
                                "SinglePlayerHowToPlay",
                                "SinglePlayerHowToPlay",
                                "SPHTP" + gameState!!.gameVariant().eventLabel()
                            )
                            activity.showRulesPopup()
                        }
                    })
                }

            // Restart repeats Home's quitGame call and LeftInMiddle logging, then selects action
            // 3. Action 3 requests pending action 4, and action 4 relaunches this activity.
            dialog.findViewById<TextView>(R.id.btnRestart)
                .setOnClickListener {
                    SoundManager.playSound(SoundType.BUTTON_CLICK)
                    val view = gameLeaveView!!.findViewById<TextView>(R.id.btnRestart)
                    PopupButtonBinder.bindClick(view, activity, object : Callback {
                        override fun call(vararg params: Any?) {
                            activity.hidePopup()
                            gameState!!.quitGame()
                            val variant = gameState!!.gameVariant().eventLabel()
                            val difficulty = gameState!!.difficulty.key()
                            val targetScore = gameState!!.targetScore
                            val scoreReached = gameState!!.roundNumber

                            var label = "LIM_" +
                                    variant + "_" +
                                    difficulty + "_" +
                                    "$targetScore" + "_" +
                                    "$scoreReached"

                            AnalyticsTracker.logEventWithCategory(
                                "SinglePlayerResult",
                                "SinglePlayerResult",
                                "LeftInMiddle",
                                label
                            )

                            var firstResultLogged = AnalyticsTracker.readFlag(
                                    activity,
                                    "FIRSTTIME_SINGLEPLAYER_RESULT"
                                )

                            if (!firstResultLogged) {
                                label = "LIM_" +
                                variant + "_" +
                                difficulty + "_" +
                                "$targetScore" + "_" +
                                "$scoreReached"

                                AnalyticsTracker.logEventWithCategory(
                                    "FirstSinglePResult",
                                    "FirstSinglePResult",
                                    "LeftInMiddle",
                                    label
                                )

                                AnalyticsTracker.writeFlag(
                                    activity,
                                    "FIRSTTIME_SINGLEPLAYER_RESULT",
                                    true
                                )
                            }

                            try {
                                activity.onActionSelected(3)
                            } catch (e: Exception) {
                                ErrorLogger.logError(SinglePlayerGamePlayActivity::class.java.simpleName, e)
                            }
                        }
                    })
                }


            // Close only hides the popup and leaves the game untouched.
            dialog.findViewById<ImageView>(R.id.ivActionClose).setOnClickListener{
                SoundManager.playSound(SoundType.BUTTON_CLICK)
                val view = gameLeaveView!!.findViewById<ImageView>(R.id.ivActionClose)
                PopupButtonBinder.bindClick(view, activity, object : Callback {
                    override fun call(vararg params: Any?) {
                        activity.hidePopup()
                    }
                })
            }

            (findViewCached(R.id.popupView) as FrameLayout).addView(gameLeaveView)
            // The popup is added to popupView before its root is zoomed in and popupView is made
            // visible.
            val container = gameLeaveView!!.findViewById<ConstraintLayout>(R.id.clActionPopupRoot)
            PopupHelper.zoomInPopup(container)
            (findViewCached(R.id.popupView) as FrameLayout).visibility = View.VISIBLE

        } catch (e: Exception) {
            ErrorLogger.logError(SinglePlayerGamePlayActivity::class.java.simpleName, e)
        }
    }

    /**
     * Builds the end-of-game popup. The win or loss branch picks the sound, raises the variant's
     * win or lose count for the difficulty, chooses the image and logs the result events. The rest
     * fills the per-round table, names and buttons, then fades the popup in.
     */
    override fun onGameOver() {
        // Passing popupView as the parent lets layout params resolve against it, while false keeps
        // the view detached until the addView call further down.
        val view = layoutInflater.inflate(R.layout.game_result_layout, findViewCached(R.id.popupView) as FrameLayout, false)

        val game = gameState!!
        val activity = this
        var label: String
        val variant = game.gameVariant().eventLabel()
        val difficulty = game.difficulty.key()
        val targetScore = game.targetScore
        val scoreReached = game.roundNumber

        // The win label uses the same layout as the leave label but starts with "Won_", and its
        // events use the _Won categories.
        if(game.getGameResult().playerOneWon()){
            SoundManager.playSound(SoundType.WIN_GAME)
            game.gameVariant().increaseSinglePlayerWinCount(game.difficulty)
            view.findViewById<ImageView>(R.id.ivResultImage).setImageDrawable(
                resources.getDrawable(R.drawable.thumbs_up)
            )

            label = "Won_" +
                    variant + "_" +
                    difficulty + "_" +
                    "$targetScore" + "_" +
                    "$scoreReached"

            AnalyticsTracker.logEventWithCategory(
                "SinglePlayerResult",
                "SinglePlayerResult",
                "SinglePlayerResult_Won",
                label
            )

            var firstResultLogged = AnalyticsTracker.readFlag(
                    activity,
                    "FIRSTTIME_SINGLEPLAYER_RESULT"
                )

            if (!firstResultLogged) {
                label = "Won_" +
                variant + "_" +
                difficulty + "_" +
                "$targetScore" + "_" +
                "$scoreReached"

                AnalyticsTracker.logEventWithCategory(
                    "FirstSinglePResult",
                    "FirstSinglePResult",
                    "FirstSinglePResult_Won",
                    label
                )

                AnalyticsTracker.writeFlag(
                    activity,
                    "FIRSTTIME_SINGLEPLAYER_RESULT",
                    true
                )
            }

        }else{
            // The loss path mirrors the win path, with the LOOSE_GAME sound,
            // increaseSinglePlayerLoseCount, the broken_heart image and "Lost_" labels.
            SoundManager.playSound(SoundType.LOOSE_GAME)
            game.gameVariant().increaseSinglePlayerLoseCount(game.difficulty)
            view.findViewById<ImageView>(R.id.ivResultImage).setImageDrawable(
                resources.getDrawable(R.drawable.broken_heart)
            )

            label = "Lost_" +
                    variant + "_" +
                    difficulty + "_" +
                    "$targetScore" + "_" +
                    "$scoreReached"
            AnalyticsTracker.logEventWithCategory(
                "SinglePlayerResult",
                "SinglePlayerResult",
                "SinglePlayerResult_Lost",
                label
            )

            var firstResultLogged = AnalyticsTracker.readFlag(
                    activity,
                    "FIRSTTIME_SINGLEPLAYER_RESULT"
                )

            if (!firstResultLogged) {
                label = "Lost_" +
                variant + "_" +
                difficulty + "_" +
                "$targetScore" + "_" +
                "$scoreReached"

                AnalyticsTracker.logEventWithCategory(
                    "FirstSinglePResult",
                    "FirstSinglePResult",
                    "FirstSinglePResult_Lost",
                    label
                )

                AnalyticsTracker.writeFlag(
                    activity,
                    "FIRSTTIME_SINGLEPLAYER_RESULT",
                    true
                )
            }
        }

        val playerOneRoundScores = game.getHand(PlayerId.PLAYER_ONE).history
        val playerTwoRoundScores = game.getHand(PlayerId.PLAYER_TWO).history
        // The round-result list is built from each hand's recorded round scores.
        val adapter = RoundResultAdapter(playerOneRoundScores, playerTwoRoundScores, this)
        // The list gets a vertical LinearLayoutManager. setHasFixedSize(true) below tells the
        // RecyclerView that adapter changes do not alter its own size.
        view.findViewById<RecyclerView>(R.id.rvRoundResults).layoutManager = LinearLayoutManager(this)

        FontHelper.applyBoldStyle(view.findViewById<TextView>(R.id.tvResultText), activity)
        FontHelper.applyBoldStyle(view.findViewById<TextView>(R.id.tvResultSubText), activity)
        FontHelper.applyBoldStyle(view.findViewById<TextView>(R.id.tvRoundResults), activity)
        FontHelper.applyBoldStyle(view.findViewById<TextView>(R.id.tvPlayerOne), activity)
        FontHelper.applyBoldStyle(view.findViewById<TextView>(R.id.tvPlayerTwo), activity)
        FontHelper.applyBoldStyle(view.findViewById<TextView>(R.id.tvPlayAgainCTA), activity)
        FontHelper.applyBoldStyle(view.findViewById<TextView>(R.id.tvNewMatchCTA), activity)

        view.findViewById<RecyclerView>(R.id.rvRoundResults).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.rvRoundResults).adapter = adapter
        // Closing the result popup hides it and selects action 2, which requests pending action 1,
        // then logs the close event.
        view.findViewById<ImageView>(R.id.ivResultClose).setOnClickListener {
            activity.hidePopup()
            activity.onActionSelected(2)
            AnalyticsTracker.logEventWithCategory(
                "SinglePlayerCloseClicked",
                "SinglePlayerCloseClicked",
                "SinglePlayerCloseClicked",
                "SinglePlayerCloseClicked"
            )
        }
        view.findViewById<TextView>(R.id.tvPlayerOne).text = game.getPlayerOneName()
        view.findViewById<TextView>(R.id.tvPlayerTwo).text = game.getPlayerTwoName()

        // On a win, the Lottie animation is made visible and played at 1.3x speed 500 ms after
        // this code runs. On a loss, the animation keeps whatever state the layout gives it. The
        // subtext is cleared in both cases.
        if (game.getGameResult().playerOneWon()) {
            (view.findViewById<TextView>(R.id.tvResultText)).text =
                getString(R.string.you_won)
            view.postDelayed({
                (view.findViewById<LottieAnimationView>(R.id.lavWinAnimation)).visibility = View.VISIBLE
                (view.findViewById<LottieAnimationView>(R.id.lavWinAnimation)).speed = 1.3f
                (view.findViewById<LottieAnimationView>(R.id.lavWinAnimation)).playAnimation()
            }, 500)
        } else {
            (view.findViewById<TextView>(R.id.tvResultText)).text =
                getString(R.string.you_lost)
        }
            (view.findViewById<TextView>(R.id.tvResultSubText)).text = ""

        // Play again hides the popup, logs the event and selects action 3, the path that leads to
        // the relaunch.
        view.findViewById<TextView>(R.id.tvPlayAgainCTA).setOnClickListener{
            val textView = view.findViewById<TextView>(R.id.tvPlayAgainCTA)
            PopupButtonBinder.bindClick(textView, activity, object : Callback {
                override fun call(vararg params: Any?) {
                    activity.hidePopup()
                    AnalyticsTracker.logEventWithCategory(
                        "SinglePlayerPlayAgainClicked",
                        "SinglePlayerPlayAgainClicked",
                        "SinglePlayerPlayAgainClicked",
                        "SinglePlayerPlayAgainClicked"
                    )
                    activity.onActionSelected(3)
                }
            })
        }
        (findViewCached(R.id.popupView) as FrameLayout).addView(view)

        // Fade-in animation
        view.alpha = 0f
        (findViewCached(R.id.popupView) as FrameLayout).visibility = View.VISIBLE
        // Alpha is set to 0 before popupView becomes visible, so the popup fades in over 400 ms
        // instead of appearing at full opacity.
        view.animate().alpha(1f).setDuration(400).start()
    }

    /**
     * Continuing hands off to action 10, which decides whether the reshuffle runs at once or
     * through a pending action.
     */
    override fun onContinueGame() {
        onActionSelected(10)
    }

    /**
     * Maps action ids to effects: 1 finishes, 2 and 3 request pending actions 1 and 4, 4
     * relaunches, 6 handles back during play, and 10 and 11 handle continuing to the next round.
     * Any other id does nothing. Every exception is logged and swallowed.
     */
    override fun onActionSelected(actionId: Int) {
        try {

            when (actionId) {
                1 -> {
                    allowScreenOff()
                    finish()
                }
                2 -> {
                    requestPendingAction(1)
                }
                3 -> {
                    requestPendingAction(4)
                }
                4 -> {
                    // Starts a fresh instance of this activity and finishes the current one, so
                    // the new match begins in a new activity.
                    val intent = Intent(this, SinglePlayerGamePlayActivity::class.java)
                    allowScreenOff()
                    startActivity(intent)
                    finish()
                }
                6 -> {
                    // If the game is already over, the back action goes to action 2 instead of
                    // opening the leave popup.
                    if (gameState!!.getGameResult() != GameResult.IN_PROCESS) {
                        onActionSelected(2)
                    } else {
                        showGameLeavePopup()
                    }
                }
                10 -> {
                    // For example, with rounds_before_ad set to 2, the first two continues run
                    // action 11 directly (popupStage is 0, then 1). From the third continue on,
                    // popupStage is at least 2, so action 11 goes through requestPendingAction.
                    if (popupStage >= RemoteConfigHelper.getInt("rounds_before_ad")) {
                        requestPendingAction(11)
                    } else {
                        onActionSelected(11)
                    }
                }
                11 -> {
                    // The interstitial shows only while popupStage is 0, which is the first pass
                    // through action 11. popupStage then rises by one on each pass, and the game
                    // is reshuffled for the next round.
                    if (popupStage == 0) {
                        adManager.showInterstitial(this)
                    }
                    popupStage++
                    gameState!!.shuffle()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logError(SinglePlayerGamePlayActivity::class.java.simpleName, e)
        }
    }

    /**
     * Back does nothing before the game exists. Once the game is over, a visible popup leads to
     * action 2 and no popup leads to action 1, which finishes. During play, a visible popup is
     * hidden, and otherwise action 6 opens the leave popup.
     */
    override fun onBackPressed() {
        if (gameState == null) {
            return
        }
        if (gameState!!.getGameResult() != GameResult.IN_PROCESS) {
            if ((findViewCached(R.id.popupView) as FrameLayout).visibility ==
                View.VISIBLE
            ) {
                onActionSelected(2)
            } else {
                onActionSelected(1)
            }
        } else {
            if ((findViewCached(R.id.popupView) as FrameLayout).visibility ==
                View.VISIBLE
            ) {
                hidePopup()
            } else {
                onActionSelected(6)
            }
        }
    }

    /**
     * Game creation waits until boardContainer has a height above zero. At that point the game is
     * created for the selected variant on clGamePlayRoot and shuffled, and the two player names
     * and the target score are copied to the header views.
     */
    override fun onStartGame() {
        if ((findViewCached(R.id.boardContainer) as FrameLayout).height > 0) {
            val variant = GameVariant.selectedGameVariant()
            val boardView = findViewCached(R.id.clGamePlayRoot) as ConstraintLayout
            gameState = Game.create(variant, 1, this, boardView)
            val game = gameState!!
            game.shuffle()
            game.setPlayerOneName(resources.getString(R.string.player_you))
            game.setPlayerTwoName(resources.getString(R.string.player_computer))
            (findViewCached(R.id.tvPlayerOneName) as TextView).text = game.getPlayerOneName()
            (findViewCached(R.id.tvPlayerTwoName) as TextView).text = game.getPlayerTwoName()
            (findViewCached(R.id.tvWinningScore) as TextView).text = game.targetScore.toString()
        } else {
            // Board container not laid out yet, retry shortly
            (findViewCached(R.id.boardContainer) as FrameLayout).postDelayed(this::onStartGame, 50)
        }
    }

    /**
     * Central turn dispatcher. movePlayerId is compared with the current hand's player, and the
     * highlights change only when the two differ. A finished game or round then ends the turn
     * flow. PLAYER_TWO either moves, draws or passes, and PLAYER_ONE, when no move is possible, is
     * sent to the boneyard or made to pass.
     */
    override fun onPlayerTurnChanged(movePlayerId: PlayerId) {
        val game = gameState!!
        if (movePlayerId != game.currentHand.player) {
            if (game.currentHand.player == PlayerId.PLAYER_ONE) {
                startPlayerTurn()
            } else {
                startComputerTurn()
            }
        }
        if (game.getGameResult()
                .isFinished() || game.roundResult.isFinished()
        ) {
            // Input is turned off before the round ends. The delayed note in startPlayerTurn
            // checks isInputEnabled, so it will not appear after this point.
            isInputEnabled = false
            // A blocked round first shows the skip note for 1600 ms, then calls onRoundFinished
            // after 1800 ms, leaving 200 ms after the note ends. Any other finish calls
            // onRoundFinished at once.
            if (game.roundResult.isBlocked()) {
                val note = if (game.currentHand.player == PlayerId.PLAYER_ONE) {
                    resources.getString(R.string.skip_your_move_message)
                } else {
                    resources.getString(R.string.skip_opponent_move_message)
                }
                // animation, check winner
                showPlayerNote(game.currentHand.player, note, 1600)
                (findViewCached(R.id.boardContainer) as FrameLayout).postDelayed(
                    this::onRoundFinished,
                    1800
                )
            } else {
                onRoundFinished()
            }
        } else if (game.currentHand.player == PlayerId.PLAYER_TWO) {
            // The computer's branch runs only when getPossibleMoveCount is 0. Otherwise the
            // computer's move starts.
            if (game.getPossibleMoveCount() == 0) {
                if (game.isDrawingAllowed() && !game.canPass()) {
                    // animation and wait
                    showPlayerNote(
                        game.currentHand.player,
                        resources.getString(R.string.opponent_boneyard_message),
                        2000
                    )
                    // When drawing is allowed and passing is not, the note is shown and
                    // drawFromBoneyard runs at once, with no delay.
                    game.drawFromBoneyard(game.randomBoneyardDominoId())
                } else if (game.isPassingAllowed) {
                    // The computer passes by showing the skip note for 1600 ms, then calling
                    // passTurn 1800 ms later through the board container's handler.
                    val note = resources.getString(R.string.skip_opponent_move_message)
                    showPlayerNote(game.currentHand.player, note, 1600)
                    (findViewCached(R.id.boardContainer) as FrameLayout).postDelayed(
                        game::passTurn,
                        1800
                    )
                }
            } else {
                game.startComputerMove()
            }
        } else {
            if (game.getPossibleMoveCount() == 0) {
                // Input stays off while the player has no move. The boneyard opens 1000 ms after
                // the 2000 ms note starts, so the two overlap on screen.
                isInputEnabled = false
                if (game.isDrawingAllowed() && !game.canPass()) {
                    // animation and wait
                    showPlayerNote(
                        game.currentHand.player,
                        resources.getString(R.string.you_boneyard_message),
                        2000
                    )
                    (findViewCached(R.id.boardContainer) as FrameLayout).postDelayed({ game.showBoneyard() }, 1000)
                } else if (game.isPassingAllowed) {
                    val note = resources.getString(R.string.skip_your_move_message)
                    showPlayerNote(game.currentHand.player, note, 1600)
                    (findViewCached(R.id.boardContainer) as FrameLayout).postDelayed(
                        game::passTurn,
                        1800
                    )
                }
            }
        }
    }

    /**
     * Called when the game is ready. It sends the turn to onPlayerTurnChanged except in two cases:
     * a PLAYER_TWO hand with no move that must draw takes a random boneyard domino directly, and a
     * PLAYER_ONE hand with a possible move only hides the boneyard.
     */
    override fun onGameReady() {
        val game = gameState!!
        if (game.roundResult.isFinished() ||
            game.getGameResult().isFinished()
        ) {
            onPlayerTurnChanged(game.currentHand.player)
        } else if (game.currentHand.player == PlayerId.PLAYER_TWO) {
            // For PLAYER_TWO, the draw here happens without the boneyard note that
            // onPlayerTurnChanged shows on the same condition.
            if (game.getPossibleMoveCount() == 0 && game.isDrawingAllowed() && !game.canPass()) {
                game.drawFromBoneyard(game.randomBoneyardDominoId())
            } else {
                onPlayerTurnChanged(game.currentHand.player)
            }
        } else {
            // On PLAYER_ONE's turn, hideBoneyard runs when any move is possible or when passing
            // is possible. Only the pass case goes on to dispatch the turn.
            if (game.getPossibleMoveCount() > 0) {
                // If PLAYER_ONE has no move and cannot pass, neither branch runs, so this method
                // dispatches nothing for that turn.
                game.hideBoneyard()
            } else if (game.canPass()) {
                game.hideBoneyard()
                onPlayerTurnChanged(game.currentHand.player)
            }
        }
    }
}
