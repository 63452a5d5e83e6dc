/*
 * Runs the shared screen side of a dominoes match. It sends touches from the board and a separate
 * touch layer to the Game held in gameState, shows fading player notes and a center message, and
 * plays the timed end-of-round sequence. Subclasses supply the hooks this code calls at set
 * points: starting, continuing and ending the game, refreshing scores and handling a chosen
 * action. The round-end flow is a chain of postDelayed callbacks on boardContainer and animator
 * end listeners. Each step reads gameState again when it fires and dereferences it with !!, so
 * gameState must stay set until the chain ends in onGameOver, onContinueGame or the round result
 * popup.
 */
package com.selrivio.dominoes.view.activity

import ads.AdCloseListener
import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.PlayerId
import com.selrivio.dominoes.model.SoundType
import com.selrivio.dominoes.view.custom.CounterTextView
import app.dominoes.board.DominoBoardLayout
import app.dominoes.board.Game
import app.popup.PopupHelper
import app.audio.ErrorLogger
import app.audio.FontHelper
import app.audio.SoundManager

/**
 * Subclasses must implement the abstract hooks and roundCount. Every view lookup here needs the
 * layout set in onCreate, so no other method may run before onCreate.
 */
abstract class BaseGamePlayActivity : BaseActivity() {
    /**
     * handleMainTouch clears this when a touch-down starts during PLAYER_ONE's turn. This class
     * only ever clears it.
     */
    var isInputEnabled: Boolean = true
    /**
     * Starts at 1. This class only writes 0 to it, inside the interstitial close callback in
     * requestPendingAction, and never reads it.
     */
    var popupStage: Int = 1

    /**
     * The Game that every handler reads. Touch handlers return early while it is null, but the
     * round-end methods use !!, so a null there throws.
     */
    var gameState: Game? = null
    /**
     * Kept so that a new note or a board touch can cancel a running fade. Null means no fade has
     * started since the last cancel.
     */
    private var playerOneNoteAnimator: ViewPropertyAnimator? = null
    private var playerTwoNoteAnimator: ViewPropertyAnimator? = null

    /**
     * Inflated and styled in createGameLeavePopup but not attached to any parent here.
     */
    var gameLeaveView: View? = null;
    /**
     * Holds the last action passed to requestPendingAction, and -1 before the first call. The
     * ad-close callback reads this field when it fires, not a value captured when the ad was
     * shown.
     */
    var pendingAction: Int = -1
        private set

    /**
     * Open so a subclass can replace the plain findViewById lookup. The rest of this class calls
     * findViewById directly.
     */
    open fun findViewCached(res: Int): View? = findViewById(res)

    /**
     * The touchLayer listener. It returns true even when there is no game, so the layer keeps
     * claiming the gesture and events never fall through to views beneath it.
     */
    private fun onTouchDownEvent(motionEvent: MotionEvent): Boolean {
        val gameState = gameState ?: return true
        when (motionEvent.action) {
            // Only ACTION_DOWN reaches gameState, through handleBoneyardTouch. Every other action is
            // consumed and dropped because the listener always returns true.
            MotionEvent.ACTION_DOWN -> { gameState.handleBoneyardTouch(motionEvent) }
        }
        return true
    }

    /**
     * None of onPlayerTurnChanged, onTurnEnded, onGameReady or showBoardState is called from this
     * class.
     */
    abstract fun onPlayerTurnChanged(
        playerId: PlayerId,
    )

    abstract fun onTurnEnded()

    abstract fun onGameReady()

    /**
     * Posted from onCreate and run 200 ms after the post.
     */
    abstract fun onStartGame()

    /**
     * Called from the round-end chain once gameResult is no longer IN_PROCESS.
     */
    abstract fun onGameOver()

    /**
     * Called before each progress-bar update, both in animateProgressFor and in
     * showRoundResultPopup.
     */
    abstract fun refreshScores()

    /**
     * Reached in two ways: straight from the round-end chain when roundCount is 3, or from the
     * continue button of the round result popup.
     */
    abstract fun onContinueGame()

    /**
     * The steps run in this order because setContentView must come first, so that every later
     * findViewById call finds its view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_play)

        // Both ads are requested here, before any popup. This gives the interstitial time to load
        // before requestPendingAction checks whether it is ready.
        setupBannerAd()
        keepScreenOn()
        createGameLeavePopup()

        // postDelayed defers onStartGame until after onCreate has returned and the board container
        // has been posted to, so the start runs on the main thread at least 200 ms later.
        findViewById<FrameLayout>(R.id.boardContainer).postDelayed({ onStartGame() }, 200)
        // boardContainer receives the whole drag sequence (down, move, up) through
        // handleMainTouch. touchLayer forwards only down events, through onTouchDownEvent.
        findViewById<FrameLayout>(R.id.boardContainer).setOnTouchListener { _, event ->
            handleMainTouch(
                event,
            )
        }
        findViewById<FrameLayout>(R.id.touchLayer).setOnTouchListener { _, event ->
            onTouchDownEvent(
                event,
            )
        }
        // Styles every header label once here. The popups style their own labels when they are
        // built.
        FontHelper.applyBoldStyle(findViewById<TextView>(R.id.tvPlayerOneNote), this)
        FontHelper.applyBoldStyle(findViewById<TextView>(R.id.tvPlayerTwoNote), this)
        FontHelper.applyBoldStyle(findViewById<TextView>(R.id.tvPlayerOneName), this)
        FontHelper.applyBoldStyle(findViewById<TextView>(R.id.tvPlayerOneScore), this)
        FontHelper.applyBoldStyle(findViewById<TextView>(R.id.tvPlayerTwoName), this)
        FontHelper.applyBoldStyle(findViewById<TextView>(R.id.tvPlayerTwoScore), this)
        FontHelper.applyBoldStyle(findViewById<TextView>(R.id.tvWinningScore), this)
        FontHelper.applyBoldStyle(findViewById<TextView>(R.id.tvRound), this)
        FontHelper.applyBoldStyle(findViewById<TextView>(R.id.tvVS), this)
    }

    /**
     * Passing popupView as the parent with attachToRoot false lets the inflater build layout
     * params for that parent without adding the view. A caller must still add gameLeaveView to
     * show it.
     */
    fun createGameLeavePopup() {
        gameLeaveView = layoutInflater.inflate(R.layout.game_play_action_popup_with_ad,findViewById<FrameLayout>(R.id.popupView),false)
        val gamePlayActionPopupView = gameLeaveView!!
        FontHelper.applyBoldStyle(gamePlayActionPopupView.findViewById<TextView>(R.id.tvActionHeading), this)
        FontHelper.applyBoldStyle(gamePlayActionPopupView.findViewById<TextView>(R.id.tvMusic), this)
        FontHelper.applyBoldStyle(gamePlayActionPopupView.findViewById<TextView>(R.id.tvSound), this)
        FontHelper.applyBoldStyle(gamePlayActionPopupView.findViewById<TextView>(R.id.btnHowToPlay), this)
        FontHelper.applyBoldStyle(gamePlayActionPopupView.findViewById<TextView>(R.id.btnHome), this)
        FontHelper.applyBoldStyle(gamePlayActionPopupView.findViewById<TextView>(R.id.btnRestart), this)
    }

    /**
     * When an interstitial is ready, the action waits for the ad to close. Example:
     * requestPendingAction(2) with an ad ready shows the ad, and on close sets popupStage to 0 and
     * calls onActionSelected(2). With no ad ready, onActionSelected(2) runs at once and popupStage
     * is left unchanged.
     */
    fun requestPendingAction(action : Int) {
        pendingAction = action
        if (adManager.isInterstitialReady()) {
            // The close listener is set before showInterstitial so the close event has a handler
            // when it arrives.
            adManager.setAdCloseListener(
                object : AdCloseListener {
                    override fun onAdClosed() {
                        popupStage = 0
                        onActionSelected(pendingAction)
                    }
                },
            )
            adManager.showInterstitial(this)
        } else {
            onActionSelected(action)
        }
    }

    abstract fun onActionSelected(action : Int)

    /**
     * Move and up events pass straight to gameState. Other actions, such as cancel or extra
     * pointers, are ignored but still consumed, because the method always returns true.
     */
    private fun handleMainTouch(event: MotionEvent): Boolean {
        val gameState = gameState ?: return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val turnOwner = gameState.currentHand.player
                // The turn check touches only PLAYER_ONE's input flag and note. A touch-down
                // during PLAYER_TWO's turn still reaches handleTouchDown.
                if (turnOwner == PlayerId.PLAYER_ONE) {
                    isInputEnabled = false
                    cancelNoteAnimation(turnOwner)
                }
                gameState.handleTouchDown(event)
            }

            MotionEvent.ACTION_MOVE -> gameState.handleTouchMove(event)
            MotionEvent.ACTION_UP -> gameState.handleTouchUp(event)
        }
        return true
    }

    /**
     * Defaults to an animated dismissal. The round result popup's continue button passes false so
     * the popup closes at once before the next round starts.
     */
    fun hidePopup(animation: Boolean =true) {
        PopupHelper.dismissPopup(
            findViewById<FrameLayout>(R.id.popupView),
            animation,
        )
    }

    /**
     * The note is hidden only if an animator was recorded. A finished fade leaves its animator in
     * the field, so the view is then set INVISIBLE even though it is already at alpha 0. Nulling
     * the field afterwards makes a second call do nothing.
     */
    private fun cancelNoteAnimation(playerId: PlayerId) {
        if (playerId == PlayerId.PLAYER_ONE) {
            playerOneNoteAnimator?.cancel()
            if (null != playerOneNoteAnimator) {
                findViewById<TextView>(R.id.tvPlayerOneNote).visibility = View.INVISIBLE
            }
            playerOneNoteAnimator = null
        } else {
            playerTwoNoteAnimator?.cancel()
            if (null != playerTwoNoteAnimator) {
                findViewById<TextView>(R.id.tvPlayerTwoNote).visibility = View.INVISIBLE
            }
            playerTwoNoteAnimator = null
        }
    }

    /**
     * A failure to set the flag is logged rather than thrown, so onCreate goes on to build the
     * rest of the screen.
     */
    private fun keepScreenOn() {
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (error: Exception) {
            ErrorLogger.logError(BaseGamePlayActivity::class.java.simpleName, error)
        }
    }

    private fun setupBannerAd() {
        adManager.showBanner(this, findViewById<FrameLayout>(R.id.bannerAdContainer))
        adManager.loadInterstitial(this)
    }

    /**
     * Clears the flag that keepScreenOn sets in onCreate. This class never calls it.
     */
    fun allowScreenOff() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    abstract fun showBoardState(playerOneHand : ArrayList<Int>, playerTwoHand : ArrayList<Int>, boneyard : ArrayList<Int>)

    /**
     * Read at round end. When it equals 3, the round result popup is skipped and onContinueGame is
     * called instead.
     */
    abstract val roundCount : Int

    /**
     * Each call resets alpha and scale to 0, so the message always replays from nothing. After the
     * fade the view stays VISIBLE at alpha 0.
     */
    private fun showCenterMessage(text: String) {

        val message: TextView = findViewById(R.id.tvCenterMessage)
        message.visibility = View.VISIBLE
        message.text = text
        message.alpha = 0f
        message.scaleX = 0f
        message.scaleY = 0f

        message.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(200)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // setListener(null) is needed because a view's ViewPropertyAnimator keeps its
                    // listener across animate() calls. Without it, this end callback would fire
                    // again when the fade ends and start the fade over and over.
                    message.animate()
                        .alpha(0f)
                        .setListener(null)
                        .setDuration(250)
                        .setStartDelay(300)
                        .start()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            .setInterpolator(AccelerateInterpolator())
            .start()
    }

    /**
     * Shows the text fully opaque, then fades it to 0 over 300 ms after delayMillis. Example: a
     * delay of 1000 keeps the note readable for 1 s, and it is invisible by 1.3 s.
     */
    fun showPlayerNote(
        playerId: PlayerId,
        text: String,
        delayMillis: Long,
    ) {
        if (playerId == PlayerId.PLAYER_ONE) {
            // The earlier fade is cancelled first so that it cannot keep fading the freshly reset
            // alpha of the new text.
            playerOneNoteAnimator?.cancel()
            val note: TextView = findViewById(R.id.tvPlayerOneNote)
            note.visibility = View.VISIBLE
            note.text = text
            note.alpha = 1f
            playerOneNoteAnimator =
                note.animate()
                    .alpha(0f)
                    .setStartDelay(delayMillis)
                    .setDuration(300)
            playerOneNoteAnimator?.start()
        } else {
            playerTwoNoteAnimator?.cancel()
            val note: TextView = findViewById(R.id.tvPlayerTwoNote)
            note.visibility = View.VISIBLE
            note.text = text
            note.alpha = 1f
            playerTwoNoteAnimator =
                note.animate()
                    .alpha(0f)
                    .setStartDelay(delayMillis)
                    .setDuration(300)
            playerTwoNoteAnimator?.start()
        }
    }


    /**
     * Builds a points bubble and pops it in at the center of the root. After 450 ms it pulls the
     * tiles from showPointsViews to the bubble's height, centered across the board. Once they
     * arrive it removes them, shows the score figures and hands the bubble to
     * animateTotalPointsOut.
     */
    private fun showRoundPoints() {
        val pointsViews = gameState!!.showPointsViews()


        // One scaled tile width gives the bubble's side, and half of it the text size. Example:
        // 120 px gives a 120x120 bubble with 60 px text, placed at (w/2-60, h/2-60) so it is
        // centered in the root.
        val animationDistance = DominoBoardLayout.scaledTileWidth(1f)
        val rootLayout = findViewById<ConstraintLayout>(R.id.clGamePlayRoot)
        val pointsView = layoutInflater.inflate(R.layout.points_view, rootLayout, false)
        pointsView.x = rootLayout.width / 2f - animationDistance / 2
        pointsView.y = rootLayout.height / 2f - animationDistance / 2
        val pointsTextView = pointsView.findViewById<TextView>(R.id.tvPoints)
        pointsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, animationDistance * 0.5f)
        rootLayout.addView(pointsView)
        // The layout params were created from rootLayout during inflation. Resizing them and
        // calling setLayoutParams makes the bubble exactly square.
        val layoutParams = pointsView.layoutParams
        layoutParams.height = animationDistance.toInt()
        layoutParams.width = animationDistance.toInt()
        pointsView.setLayoutParams(layoutParams)
        pointsTextView.text = "0"

        // Green marks a PLAYER_ONE win. Every other winner gets orange.
        pointsTextView.background =
            if (gameState!!.winner == PlayerId.PLAYER_ONE) {
                resources.getDrawable(R.drawable.points_green_bg)
            } else {
                resources.getDrawable(R.drawable.points_orange_bg)
            }
        pointsView.scaleX = 0.1f
        pointsView.scaleY = 0.1f
        // The bubble overshoots to 1.1 over snapDuration, then settles to 1 over blinkDelay. The
        // second step clears the listener for the reason given in showCenterMessage.
        pointsView.animate()
            .scaleX(1.1f)
            .scaleY(1.1f)
            .setDuration(DominoBoardLayout.snapDuration)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    pointsView.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setInterpolator(AccelerateInterpolator())
                        .setDuration(DominoBoardLayout.blinkDelay)
                        .setListener(null)
                        .start()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            .start()

        findViewById<FrameLayout>(R.id.boardContainer).postDelayed(
            {
                for (pointsTileView in pointsViews) {
                    // Tile coordinates are relative to boardContainer, so the board's own y is
                    // subtracted from the bubble's root-relative y. The x value centers each tile
                    // across the board's width.
                    pointsTileView.animate()
                        .y(pointsView.y - findViewById<FrameLayout>(R.id.boardContainer).y)
                        .x(findViewById<FrameLayout>(R.id.boardContainer).width / 2f - pointsTileView.width / 2)
                        .setDuration(DominoBoardLayout.returnDuration)
                        .start()
                }
                // This wait equals the tile move duration, so the tiles are removed as they
                // arrive.
                findViewById<FrameLayout>(R.id.boardContainer).postDelayed(
                    {

                        for (pointsTileView in pointsViews) {
                            pointsTileView.visibility = View.GONE
                            findViewById<FrameLayout>(R.id.boardContainer).removeView(pointsTileView)
                        }
                        // The bubble first shows the winner's score, then the winner's roundPoints
                        // after resetDelay if the two differ. Example: score 15 and roundPoints 20
                        // show 15, then 20, then the fly-out. If both are 20, the fly-out starts
                        // at once.
                        var previousTotal = if (gameState!!.winner == PlayerId.PLAYER_ONE){
                            gameState!!.getHand(PlayerId.PLAYER_ONE).score
                        } else {
                            gameState!!.getHand(PlayerId.PLAYER_TWO).score
                        }
                        val displayScore = if (gameState!!.winner == PlayerId.PLAYER_ONE){
                            gameState!!.getHand(PlayerId.PLAYER_ONE).roundPoints()
                        } else {
                            gameState!!.getHand(PlayerId.PLAYER_TWO).roundPoints()
                        }
                        pointsView.findViewById<TextView>(R.id.tvPoints).text =
                            "" + previousTotal

                        if(previousTotal != displayScore) {
                            pointsView.postDelayed({
                                pointsView.findViewById<TextView>(R.id.tvPoints).text =
                                    "" + displayScore
                                animateTotalPointsOut(pointsView)
                            }, DominoBoardLayout.resetDelay)
                        } else {
                            animateTotalPointsOut(pointsView)
                        }
                    },
                    DominoBoardLayout.returnDuration,
                )
            },
            450,
        )
    }

    /**
     * The bubble pulses to 1.1 and back, each step taking blinkDelay. After one more blinkDelay it
     * flies to the winner's anchor. 1000 ms after that post it is removed and the winner's
     * progress bar animates, and 300 ms later the game-over, continue or popup decision is made.
     */
    private fun animateTotalPointsOut(
        totalPointsView: View,
    ) {
        totalPointsView.animate()
            .scaleX(1.1f)
            .scaleY(1.1f)
            .setDuration(DominoBoardLayout.blinkDelay)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    totalPointsView
                        .animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setInterpolator(AccelerateInterpolator())
                        .setDuration(DominoBoardLayout.blinkDelay)
                        .setListener(null)
                        .start()
                    totalPointsView.postDelayed(
                        {
                            // Anchors are read when the post runs, not when the animation began,
                            // so the target reflects the layout at that moment.
                            val finalY = if (gameState!!.winner == PlayerId.PLAYER_ONE) {
                                findViewById<View>(R.id.playerOnePointsAnchor).y
                            } else {
                                findViewById<View>(R.id.playerTwoPointsAnchor).y
                            }
                            val finalX = if (gameState!!.winner == PlayerId.PLAYER_ONE) {
                                findViewById<View>(R.id.playerOnePointsAnchor).x
                            } else {
                                findViewById<View>(R.id.playerTwoPointsAnchor).x
                            }
                            // With the default center pivot, scaling to 0.4 shrinks the bubble
                            // around its middle. Example: height 120 gives a 48 px square whose
                            // visual left edge is finalX - 12 and whose center is finalX + 12.
                            totalPointsView.animate()
                                .x(finalX - totalPointsView.height * 0.4f)
                                .y(finalY - totalPointsView.height * 0.4f)
                                .scaleX(0.4f)
                                .scaleY(0.4f)
                                .alpha(0.7f)
                                .setDuration(600)
                                .setStartDelay(250)
                                .start()

                            // The 1000 ms wait is longer than the 250 ms delay plus 600 ms flight,
                            // so the bubble is removed only after it lands.
                            findViewById<FrameLayout>(R.id.boardContainer).postDelayed(
                                {
                                    totalPointsView.visibility = View.GONE
                                    findViewById<ConstraintLayout>(R.id.clGamePlayRoot)
                                        .removeView(totalPointsView)
                                    animateProgressFor(gameState!!.winner)
                                    findViewById<FrameLayout>(R.id.boardContainer).postDelayed({
                                        // Same three-way decision as at the end of
                                        // onRoundFinished, except that onContinueGame here follows
                                        // after only 300 ms.
                                        if (gameState!!.gameResult != GameResult.IN_PROCESS) {
                                            onGameOver()
                                        } else {
                                            if (roundCount == 3) {
                                                onContinueGame()
                                            } else {
                                                showRoundResultPopup()
                                            }
                                        }
                                    }, 300)

                                },
                                1000,
                            )
                        },
                        DominoBoardLayout.blinkDelay,
                    )
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            .start()
    }

    /**
     * Only the winner's bar animates, from its current progress to total*100/targetScore in
     * integer math over 200 ms. Example: total 37 with target 150 gives 24. targetScore must not
     * be zero, since dividing by zero throws.
     */
    fun animateProgressFor(winnerPlayerId: PlayerId) {
        refreshScores()
        if(winnerPlayerId == PlayerId.PLAYER_ONE){
            var progressBar = findViewById<ProgressBar>(R.id.pbPlayerOneScore)
            var animation = ObjectAnimator.ofInt(
                progressBar,
                "progress",
                progressBar.progress,
                gameState!!.getHand(PlayerId.PLAYER_ONE).total * 100 / gameState!!.targetScore,
            )
            animation.duration = 200
            animation.start()
        } else {
            var progressBar = findViewById<ProgressBar>(R.id.pbPlayerTwoScore)
            var animation = ObjectAnimator.ofInt(
                progressBar,
                "progress",
                progressBar.progress,
                gameState!!.getHand(PlayerId.PLAYER_TWO).total * 100 / gameState!!.targetScore,
            )
            animation.duration = 200
            animation.start()
        }
    }

    /**
     * Plays the win or lose sound, builds the popup, fills in names and round points and counts
     * each total up. The continue button closes the popup without animation and calls
     * onContinueGame. Both progress bars are then set directly, with no animation.
     */
    private fun showRoundResultPopup() {
        val gameState = gameState!!
        if (gameState.winner == PlayerId.PLAYER_ONE) {
            SoundManager.playSound(SoundType.WIN_GAME)
        } else {
            SoundManager.playSound(SoundType.LOOSE_GAME)
        }
        val inflater = layoutInflater
        val rootLayout = findViewById<FrameLayout>(R.id.popupView)
        val roundFinishView = inflater.inflate(R.layout.round_result_popup, rootLayout, false)
        val tvEndOfRound: TextView = roundFinishView.findViewById(R.id.tvEndOfRound)
        FontHelper.applyBoldTextView(tvEndOfRound, this)
        val tvEndOfRoundNote: TextView = roundFinishView.findViewById(R.id.tvEndOfRoundNote)
        FontHelper.applyBoldTextView(tvEndOfRoundNote, this)
        tvEndOfRoundNote.text = resources.getString(R.string.winning_note_prefix) + " "+ gameState.targetScore
        val tvYourPoints: TextView = roundFinishView.findViewById(R.id.tvYourPoints)
        FontHelper.applyBoldTextView(tvYourPoints, this)
        val tvRoundYourPointsHeading: TextView = roundFinishView.findViewById(R.id.tvRoundYourPointsHeading)
        FontHelper.applyBoldTextView(tvRoundYourPointsHeading, this)
        val tvRoundYourPoints: TextView = roundFinishView.findViewById(R.id.tvRoundYourPoints)

        FontHelper.applyBoldTextView(tvRoundYourPoints, this)
        val tvTotalYourPointsHeading: TextView = roundFinishView.findViewById(R.id.tvTotalYourPointsHeading)
        FontHelper.applyBoldTextView(tvTotalYourPointsHeading, this)
        val tvTotalYourPoints: CounterTextView = roundFinishView.findViewById(R.id.tvTotalYourPoints)
        FontHelper.applyBoldTextView(tvTotalYourPoints, this)
        val tvOpponentPoints: TextView = roundFinishView.findViewById(R.id.tvOpponentPoints)
        FontHelper.applyBoldTextView(tvOpponentPoints, this)
        val tvRoundOpponentPointsHeading: TextView = roundFinishView.findViewById(R.id.tvRoundOpponentPointsHeading)
        FontHelper.applyBoldTextView(tvRoundOpponentPointsHeading, this)
        val tvRoundOpponentPoints: TextView = roundFinishView.findViewById(R.id.tvRoundOpponentPoints)
        FontHelper.applyBoldTextView(tvRoundOpponentPoints, this)
        val tvTotalOpponentPointsHeading: TextView = roundFinishView.findViewById(R.id.tvTotalOpponentPointsHeading)
        FontHelper.applyBoldTextView(tvTotalOpponentPointsHeading, this)
        val tvTotalOpponentPoints: CounterTextView =
            roundFinishView.findViewById(R.id.tvTotalOpponentPoints)

        FontHelper.applyBoldTextView(tvTotalOpponentPoints, this)
        val tvContinueRound: TextView = roundFinishView.findViewById(R.id.tvContinueRound)


        FontHelper.applyBoldTextView(tvContinueRound, this)

        tvYourPoints.text = gameState.playerOneName
        tvOpponentPoints.text = gameState.playerTwoName
        tvRoundYourPoints.text = "" + gameState.getHand(PlayerId.PLAYER_ONE).roundPoints()
        // With zero round points there is nothing to count, so the total is written directly.
        if (gameState.getHand(PlayerId.PLAYER_ONE).roundPoints() == 0) {
            tvTotalYourPoints.text = "" + gameState.getHand(PlayerId.PLAYER_ONE).total
        } else {
            // After 400 ms the total counts up from its value before this round. Example: total 45
            // with 12 round points counts from 33 to 45.
            roundFinishView.postDelayed({
                tvTotalYourPoints.countTo(
                    gameState.getHand(PlayerId.PLAYER_ONE).total -
                        gameState.getHand(PlayerId.PLAYER_ONE).roundPoints(),
                    gameState.getHand(PlayerId.PLAYER_ONE).total,
                )
            }, 400)
        }
        if (gameState.getHand(PlayerId.PLAYER_TWO).roundPoints() == 0) {
            tvTotalOpponentPoints.text =
                "" + gameState.getHand(PlayerId.PLAYER_TWO).total
        } else {
            roundFinishView.postDelayed({
                tvTotalOpponentPoints.countTo(
                    gameState.getHand(PlayerId.PLAYER_TWO).total -
                        gameState.getHand(PlayerId.PLAYER_TWO).roundPoints(),
                    gameState.getHand(PlayerId.PLAYER_TWO).total,
                )
            }, 400)
        }
        tvRoundOpponentPoints.text = "" + gameState.getHand(PlayerId.PLAYER_TWO).roundPoints()
        tvContinueRound.setOnClickListener {
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            hidePopup(false)
            onContinueGame()
        }
        // The view is added first, then its root is zoomed in, then popupView is made visible so
        // the popup appears with its animation.
        findViewById<FrameLayout>(R.id.popupView).addView(roundFinishView)
        val clDominoRoundResultRoot: ConstraintLayout =
            roundFinishView.findViewById(R.id.clDominoRoundResultRoot)
        PopupHelper.zoomInPopup(clDominoRoundResultRoot)

        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
        refreshScores()
        val playerOneScoreProgress = findViewById<ProgressBar>(R.id.pbPlayerOneScore)
        // Uses the same total*100/targetScore formula as animateProgressFor, but here applied to
        // both players and set directly.
        playerOneScoreProgress.progress = gameState.getHand(PlayerId.PLAYER_ONE).total * 100 / gameState.targetScore
        val playerTwoScoreProgress = findViewById<ProgressBar>(R.id.pbPlayerTwoScore)
        playerTwoScoreProgress.progress = gameState.getHand(PlayerId.PLAYER_TWO).total * 100 / gameState.targetScore
    }

    /**
     * Fills the title, rules text and image from gameState's gameVariant, then shows the popup
     * zoomed in. The close button dismisses popupView.
     */
    fun showRulesPopup() {
        val inflater = layoutInflater
        val rootLayout = findViewById<FrameLayout>(R.id.popupView)
        val rulesView = inflater.inflate(R.layout.rules_popup, rootLayout, false)
        val gameVariant =
            rulesView.findViewById<TextView>(R.id.tvGameVariantPopup)
        FontHelper.applyBoldTextView(gameVariant, this)
        val rulesText =
            rulesView.findViewById<TextView>(R.id.tvRulesPopup)
        FontHelper.applyBoldTextView(rulesText, this)
        gameVariant.text = gameState!!.gameVariant().displayName()
        rulesText.text = gameState!!.gameVariant().rules()
        val ivVariant = rulesView.findViewById<ImageView>(R.id.ivGameVariant)
        val variantImg = resources.getDrawable(gameState!!.gameVariant().variantImg())
        ivVariant.setImageDrawable(variantImg)
        val closeButton =
            rulesView.findViewById<ImageView>(R.id.ivClose)
        closeButton.setOnClickListener {
            PopupHelper.dismissPopup(
                findViewById<FrameLayout>(R.id.popupView),
            )
        }
        findViewById<FrameLayout>(R.id.popupView).addView(rulesView)
        val clDominoRulesRoot: ConstraintLayout =
            rulesView.findViewById(R.id.clRulesPopupRoot)
        PopupHelper.zoomInPopup(clDominoRulesRoot)
        findViewById<FrameLayout>(R.id.popupView).visibility =
            View.VISIBLE
    }

    /**
     * A lighter, mid-round version of the round-points bubble. It is two thirds of tileWidth and
     * placed a fifth of the way down the root. It pops in over 200 ms and settles over 50 ms, and
     * after 300 ms flies to the anchor over 300 ms. 400 ms later it is removed and
     * pointsWinnerPlayerId's bar animates. It never ends the round.
     */
    fun showPointsPopup(points: Int, pointsWinnerPlayerId: PlayerId) {

        // Example: a tileWidth of 90 gives a 60 px bubble with 30 px text.
        val animationDistance = DominoBoardLayout.tileWidth * 2 / 3
        val rootLayout = findViewById<ConstraintLayout>(R.id.clGamePlayRoot)
        val pointsView = layoutInflater.inflate(R.layout.points_view, rootLayout, false)
        pointsView.x = rootLayout.width / 2f - animationDistance / 2f
        pointsView.y = rootLayout.height / 5f
        val pointsTextView = pointsView.findViewById<TextView>(R.id.tvPoints)
        pointsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, animationDistance * 0.5f)
        rootLayout.addView(pointsView)
        val layoutParams = pointsView.layoutParams
        layoutParams.height = animationDistance.toInt()
        layoutParams.width = animationDistance.toInt()
        pointsView.setLayoutParams(layoutParams)
        pointsView.findViewById<TextView>(R.id.tvPoints).text = "" + points

        pointsTextView.background =
            if (pointsWinnerPlayerId == PlayerId.PLAYER_ONE) {
                resources.getDrawable(R.drawable.points_green_bg)
            } else {
                resources.getDrawable(R.drawable.points_orange_bg)
            }
        pointsView.scaleX = 0.1f
        pointsView.scaleY = 0.1f
        pointsView.animate()
            .scaleX(1.1f)
            .scaleY(1.1f)
            .setDuration(200)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    pointsView.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setInterpolator(AccelerateInterpolator())
                        .setDuration(50)
                        .setListener(null)
                        .start()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            .start()

        findViewById<FrameLayout>(R.id.boardContainer).postDelayed(
            {
                // Uses the same anchor choice and 0.4-height offset as animateTotalPointsOut, but
                // flies for 300 ms with no start delay.
                val finalY = if (pointsWinnerPlayerId == PlayerId.PLAYER_ONE) {
                    findViewById<View>(R.id.playerOnePointsAnchor).y
                } else {
                    findViewById<View>(R.id.playerTwoPointsAnchor).y
                }
                val finalX = if (pointsWinnerPlayerId == PlayerId.PLAYER_ONE) {
                    findViewById<View>(R.id.playerOnePointsAnchor).x
                } else {
                    findViewById<View>(R.id.playerTwoPointsAnchor).x
                }
                pointsView.animate()
                    .x(finalX - pointsView.height * 0.4f)
                    .y(finalY - pointsView.height * 0.4f)
                    .scaleX(0.4f)
                    .scaleY(0.4f)
                    .alpha(0.7f)
                    .setDuration(300)
                    .start()
                // The 400 ms wait is longer than the 300 ms flight, so removal happens after
                // landing.
                findViewById<FrameLayout>(R.id.boardContainer).postDelayed(
                    {
                        pointsView.visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.clGamePlayRoot).removeView(pointsView)
                        animateProgressFor(pointsWinnerPlayerId)

                    },
                    400,
                )
            },
            300,
        )
    }

    /**
     * Both notes are cancelled and hidden first so they do not overlap the center message.
     */
    fun onRoundFinished() {
        cancelNoteAnimation(PlayerId.PLAYER_ONE)
        cancelNoteAnimation(PlayerId.PLAYER_TWO)
        showCenterMessage(gameState!!.roundResult.roundResultNote(this))

        // The first wait is 750 ms, the full run of showCenterMessage: 200 ms pop-in, 300 ms hold
        // and 250 ms fade. Then come the waits animateOutLayedDominoes and revealPlayerTwoDominoes
        // return, each called when the wait before it ends, so the total is 750 ms plus both.
        findViewById<FrameLayout>(R.id.boardContainer).postDelayed({
            findViewById<FrameLayout>(R.id.boardContainer).postDelayed({
                findViewById<FrameLayout>(R.id.boardContainer).postDelayed({
                    // Only the winner's round points decide whether the points animation plays.
                    // The animation path returns here because showRoundPoints reaches the same
                    // game-over, continue or popup decision on its own.
                    val winnerRoundPoints = if (gameState!!.winner == PlayerId.PLAYER_ONE)
                        gameState!!.getHand(PlayerId.PLAYER_ONE).roundPoints()
                    else
                        gameState!!.getHand(PlayerId.PLAYER_TWO).roundPoints()
                    if (winnerRoundPoints != 0) {
                        // The animation runs when the round result is finished, or when the game
                        // is not finished. Example: a winner with 10 points, a round result that
                        // is not finished and a finished game skips the animation and goes
                        // straight to onGameOver.
                        if(gameState!!.roundResult.isFinished()){
                            showRoundPoints()
                            return@postDelayed
                        } else if (!gameState!!.gameResult.isFinished()) {
                            showRoundPoints()
                            return@postDelayed
                        }
                    }
                    if (gameState!!.gameResult != GameResult.IN_PROCESS) {
                        onGameOver()
                        return@postDelayed
                    }
                    // This path waits 1000 ms before continuing, while the animated path in
                    // animateTotalPointsOut continues after 300 ms.
                    if (roundCount == 3) {
                        findViewById<FrameLayout>(R.id.boardContainer).postDelayed(
                            {
                                onContinueGame()
                            },
                            1000,
                        )
                    } else {
                        showRoundResultPopup()
                    }
                }, gameState!!.revealPlayerTwoDominoes())
            }, gameState!!.animateOutLayedDominoes())
        }, 750)
    }

}
