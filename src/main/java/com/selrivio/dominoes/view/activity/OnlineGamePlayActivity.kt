/*
 * Runs one online dominoes match against a remote player. It drives the board model held in
 * gameState, applies the opponent's Gson-decoded moves, and sends this player's moves back as
 * OnlineGameData. The callback registered in startOnlineGame sends incoming moves to
 * handleOpponentTurn and chat and emoji to the chat views. Errors, network loss and quits go to
 * recordMatchResult and to popups reached through onActionSelected. The model calls back into
 * onPlayerTurnChanged, onGameReady, showBoardState and onTurnEnded, which send moves, switch turn
 * highlighting and timers, and hand the opponent's seat to a bot when the other player leaves.
 * onActionSelected is the common exit that shuts the manager down and finishes the screen.
 */
package com.selrivio.dominoes.view.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.Callback
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.Move
import com.selrivio.dominoes.model.OnlineGameData
import com.selrivio.dominoes.model.PlayerId
import com.selrivio.dominoes.model.RoundResult
import com.selrivio.dominoes.model.SettingStatus
import com.selrivio.dominoes.model.SettingType
import com.selrivio.dominoes.model.SoundType
import com.selrivio.dominoes.view.utils.CircleProgressBar
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.GamePlayCallback
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager
import com.selrivio.sdk.dao.PlayerDao
import com.selrivio.sdk.entity.EmojiChat
import com.selrivio.sdk.entity.OnlineMatchResult
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.bumptech.glide.Glide
import com.google.gson.Gson

import ui.results.RoundResultAdapter
import analytics.AnalyticsTracker
import app.dominoes.board.Game
import app.remoteconfig.RemoteConfigHelper
import app.stats.GameStats
import app.storage.PrefDao
import app.popup.PopupButtonBinder
import app.popup.PopupHelper
import app.audio.ErrorLogger
import app.audio.FontHelper
import app.audio.SoundManager

import java.util.Calendar

class OnlineGamePlayActivity : BaseGamePlayActivity(), View.OnClickListener {

    /**
     * Null until startOnlineGame gets a manager from the SDK. Most calls use ?. and so do nothing
     * while it is null, but addChatBubble, showDrawPopup and the setup code in startOnlineGame use
     * !! and need it set.
     */
    private var gamePlayManager: GamePlayManager? = null
    /**
     * Counts down only the opponent's allowed time. onOpponentTurnStart starts it, and both
     * turn-start methods and onDestroy cancel it. The player's own countdown comes from the SDK's
     * onTick callback instead.
     */
    private var turnTimer: CountDownTimer? = null

    /**
     * Counts every onMoveReceived call, including ones whose message parses to null. It is used
     * only in the analytics label, so the third message logs "onMoveReceived_num_3".
     */
    private var moveCounter = 0
    /**
     * Latest non-dummy move from the opponent. handleOpponentTurn and onGameReady apply it. Its
     * boneyard-pick list is used up one id per call. Both turn-start methods set it back to null
     * so a finished move is never replayed on a later turn.
     */
    private var opponentMove: Move? = null
    /**
     * previousChat and latestChat hold the two most recent text messages. first is 1 for this
     * player and 2 for the opponent. showChatPanel rebuilds its bubbles from only these two, so
     * after messages A, B and C the panel shows B then C.
     */
    private var previousChat: Pair<Int, String>? = null
    private var latestChat: Pair<Int, String>? = null
    /**
     * View returned by openChat for the emoji picker. Non-null means the picker is open. Every
     * path that shows another popup or the text panel calls closeChat first and clears this field,
     * so two overlays never stay open together.
     */
    private var openChatView: View? = null

    /**
     * Both wait times come from the manager in milliseconds. They become the maxProgress of the
     * two circle bars, and the opponent value is also the length of turnTimer.
     */
    private var ownMoveWaitTime: Long = 0
    private var opponentMoveWaitTime: Long = 0
    /**
     * Read only in takeoverFromBot. When it is true, the bot does not play an opponent turn that
     * is already pending at the moment of takeover.
     */
    private var quitRequested = false
    /**
     * Restored from the saved-state key in onCreate. When startGame returns no manager, this flag
     * picks between logging and showing the connection-lost dialog and simply showing a toast and
     * finishing.
     */
    private var activityRestarted = false
    /**
     * onBackPressed compares this with the tag of the only child in popupView. A match means the
     * player is still waiting on a loader, so back quits the match outright instead of just
     * closing a popup.
     */
    private val loadingTag = "GETTING_INFO"
    /**
     * While true, incoming text and emoji are dropped silently and any attempt to send either one
     * only shows the unblock toast.
     */
    private var chatBlocked = false

    /**
     * Next countdown warning still to show on the player's own turn. onOwnTurnStart sets it to 30,
     * and onTick steps it 30 → 15 → 5 → 0, so each warning toast shows once per turn. The starting
     * -1 matches no branch, so no warnings show before the first own turn.
     */
    private var secondsLeft = -1
    /**
     * Set when any parsed move message arrives and cleared at each turn start. takeoverFromBot
     * checks it so the bot does not play a turn the human opponent had already sent.
     */
    private var opponentMoved = false

    /**
     * Both handlers are created on first use. Each one hides a single emoji bubble 3 s after its
     * latest post: emojiChatHandler hides this player's clEmojiChatP1 and textChatHandler hides
     * the opponent's clEmojiChatP2.
     */
    private var emojiChatHandler: Handler? = null
    private var textChatHandler: Handler? = null
    /**
     * Makes recordMatchResult run at most once per screen, so the first result reported
     * (disconnect, quit or normal end) is the only one submitted.
     */
    private var resultRecorded = false

    /**
     * The loader is added on top of whatever popupView already holds, not in place of it. Whoever
     * later calls hidePopup removes it: opponentReady, showBoardState and the deal or
     * acknowledgement branches of handleOpponentTurn.
     */
    private fun showLoader() {
        val loaderView = layoutInflater.inflate(R.layout.popup_with_loader,
                findViewById<FrameLayout>(R.id.popupView), false)
        findViewById<FrameLayout>(R.id.popupView).addView(loaderView)
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
    }

    /**
     * Reached through action 7 when the SDK's quitGame callback fires mid-match. The emoji picker
     * and text panel are closed first so neither covers the popup. Play again leads to action 8,
     * and close hides the popup and leads to action 2.
     */
    private fun showTimeOverPopup() {
        if (openChatView != null) {
            gamePlayManager?.closeChat(findViewById(R.id.popupView), false)
            openChatView = null
        }

        dismissChatPanel()

        val popupView = layoutInflater.inflate(R.layout.connection_lost_popup,
                findViewById<FrameLayout>(R.id.popupView), false)

        FontHelper.applyBoldTextView(popupView.findViewById(R.id.tvConnectionLostText), this)
        FontHelper.applyBoldTextView(popupView.findViewById(R.id.tvConnectionLostSubText), this)
        FontHelper.applyBoldTextView(popupView.findViewById(R.id.tvConnectionLostPlayAgainCTA), this)

        popupView.findViewById<TextView>(R.id.tvConnectionLostText).text = resources.getString(R.string.time_over)
        popupView.findViewById<TextView>(R.id.tvConnectionLostSubText).text = resources.getString(R.string.game_over)
        popupView.findViewById<TextView>(R.id.tvConnectionLostPlayAgainCTA).text = resources.getString(R.string.try_again)

        // Each tap is passed to PopupButtonBinder.bindClick together with the action as a
        // Callback. The same pattern is used on every popup button in this class.
        popupView.findViewById<TextView>(R.id.tvConnectionLostPlayAgainCTA).setOnClickListener {
            PopupButtonBinder.bindClick(popupView.findViewById<TextView>(R.id.tvConnectionLostPlayAgainCTA), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            AnalyticsTracker.logEventWithCategory("OnlineGamePlayAgainClicked",
                                    "OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked")
                            onActionSelected(8)
                        }
                    })
        }

        popupView.findViewById<ImageView>(R.id.ivConnectionLostClose).setOnClickListener {
            PopupButtonBinder.bindClick(popupView.findViewById<ImageView>(R.id.ivConnectionLostClose), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            hidePopup()
                            AnalyticsTracker.logEventWithCategory("OnlineGameCloseClicked",
                                    "OnlineGameCloseClicked", "OnlineGameCloseClicked", "OnlineGameCloseClicked")
                            onActionSelected(2)
                        }
                    })
        }

        findViewById<FrameLayout>(R.id.popupView).addView(popupView)
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
        // The root is added invisible and slid in 200 ms later by PopupHelper.slideInPopup, so the
        // popup appears by sliding rather than flashing in at its final place.
        popupView.findViewById<ConstraintLayout>(R.id.clConnectionLostPopupRoot).visibility = View.INVISIBLE
        popupView.postDelayed({
            PopupHelper.slideInPopup(popupView.findViewById<ConstraintLayout>(R.id.clConnectionLostPopupRoot))
        }, 200)
    }

    /**
     * Picks the layout and avatar from the sender flag. A first of 1 gives my_chat with myInfo,
     * and any other value gives opponent_chat with opponentInfo. Needs gamePlayManager to be set
     * because of the !! calls.
     */
    private fun addChatBubble(latestChat: Pair<Int, String>) {
        val chatBubbleView = if (latestChat.first == 1) {
            layoutInflater.inflate(R.layout.my_chat, findViewById<LinearLayout>(R.id.llChatContainer), false)
        } else {
            layoutInflater.inflate(R.layout.opponent_chat, findViewById<LinearLayout>(R.id.llChatContainer), false)
        }

        val tvChat = chatBubbleView.findViewById<TextView>(R.id.tvTextChatMsg)
        tvChat.text = latestChat.second
        FontHelper.applyBoldTextView(tvChat, this)
        val playerInfo = if (latestChat.first == 1) {
            gamePlayManager!!.myInfo()
        } else {
            gamePlayManager!!.opponentInfo()
        }

        SelriVioSDK.getInstance().setPlayerImage(this, playerInfo,
                chatBubbleView.findViewById<View>(R.id.ivTextChat) as ImageView, true)
        findViewById<LinearLayout>(R.id.llChatContainer).addView(chatBubbleView)
    }

    /**
     * Applies opponentMove to the model. During a round, meaning not distributing, not distributed
     * and no round able to start, the message is a boneyard draw, a pass or a played domino.
     * Outside a round it is either a deal with all three domino lists, or an acknowledgement that
     * starts play. opponentMove must be non-null on entry.
     */
    private fun handleOpponentTurn() {
        if (gameState!!.roundResult != RoundResult.DISTRIBUTING_DOMINOES &&
                gameState!!.roundResult != RoundResult.DOMINOES_DISTRIBUTED &&
                !gameState!!.roundResult.canStartRound()) {
            // Only the first picked id is drawn here; the others stay in the list. onGameReady
            // draws the next one each time the model reports it is ready. For example, picks [4,
            // 9] draw 4 now and 9 on the following onGameReady.
            if (opponentMove!!.boneyardPickedDominoIds != null &&
                    opponentMove!!.boneyardPickedDominoIds!!.isNotEmpty()) {
                showPlayerNote(gameState!!.currentHand.player,
                        resources.getString(R.string.opponent_boneyard_message), 2000)
                val dominoId = opponentMove!!.boneyardPickedDominoIds!!.removeAt(0)
                gameState!!.drawFromBoneyard(dominoId)
                return
            }
            if (opponentMove!!.isPassed) {
                showPlayerNote(gameState!!.currentHand.player,
                        resources.getString(R.string.skip_opponent_move_message), 2000)
                gameState!!.passTurn()
                return
            }
            // Plays the opponent's dominoId against connectDominoId on this board. The model then
            // reports the change of turn through onPlayerTurnChanged.
            gameState!!.playOpponentMove(opponentMove!!.dominoId, opponentMove!!.connectDominoId)
            return
        }

        // A deal message must carry non-empty hands for both players and a non-empty boneyard;
        // anything else falls through to the acknowledgement check. If a round can still start,
        // shuffle runs before the received hands are dealt into the model.
        if (!opponentMove!!.playerOneHand.isNullOrEmpty() &&
                !opponentMove!!.playerTwoHand.isNullOrEmpty() &&
                !opponentMove!!.boneyard.isNullOrEmpty()) {
            if (gameState!!.roundResult.canStartRound()) {
                gameState!!.shuffle()
            }
            hidePopup(false)
            gameState!!.dealDominoes(opponentMove!!.playerOneHand!!,
                    opponentMove!!.playerTwoHand!!, opponentMove!!.boneyard!!)
            // When this model's starting player is PLAYER_TWO, it replies with
            // OnlineGameData(Move(true), false). On the dealing side, a move with
            // dominoDistributionAcknowledged hides the loader and calls startPlay.
            if (gameState!!.startingPlayer == PlayerId.PLAYER_TWO) {
                gamePlayManager?.sendMove(Gson().toJson(OnlineGameData(Move(true), false)))
            }
            return
        }

        if (opponentMove!!.dominoDistributionAcknowledged) {
            hidePopup(false)
            gameState!!.startPlay()
        }
    }

    /**
     * Slides the panel down by its own height over 500 ms. fillAfter holds it at the end position
     * until onAnimationEnd sets it to GONE, clears the animation and closes the keyboard. The
     * early return on GONE stops repeat calls from replaying the slide on a hidden panel.
     */
    private fun dismissChatPanel() {
        if (findViewById<ConstraintLayout>(R.id.clChatPanelContainer).visibility == View.GONE) {
            return
        }
        val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
        animation.duration = 500
        animation.fillAfter = true
        animation.isFillEnabled = true
        findViewById<ConstraintLayout>(R.id.clChatPanelContainer).startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                findViewById<ConstraintLayout>(R.id.clChatPanelContainer).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.clChatPanelContainer).clearAnimation()
                hideKeyboard()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
    }

    // The opponent left: a bot continues the game in the opponent's place
    private fun takeoverFromBot() {
        // Takeover happens only while the match is IN_PROCESS. A match with result NONE exits
        // through action 1, and a finished match ignores the call. The isBotOpponent check makes a
        // second opponentLeft call do nothing.
        if (gameState!!.gameResult == GameResult.IN_PROCESS) {
            hidePopup(false)
            if (!gameState!!.isBotOpponent) {
                gameState!!.setBotOpponent(true)
                // The chat buttons are hidden and the manager is told to shut down, since play
                // from here on is local against the bot. The opponent's label is renamed to the
                // bot string.
                findViewById<ImageView>(R.id.ivEmojiChat).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivTextChat).visibility = View.INVISIBLE
                gamePlayManager?.onDestroy()
                gameState!!.setPlayerTwoName(resources.getString(R.string.bot))
                findViewById<TextView>(R.id.tvPlayerTwoName).text = gameState!!.playerTwoName
                AnalyticsTracker.logEventWithCategory("OnlineGameBotStarted", "OnlineGameBotStarted",
                        "OnlineGameBotStarted",
                        "OnlineGameBotStarted_" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                // Resumes from wherever the round stood. Mid-round, the bot plays at once only if
                // it is the opponent's turn and no move came in this turn. Between rounds, the
                // PLAYER_TWO room side calls onContinueGame and deals if dominoes were being
                // distributed, while the owner side starts play if they were already distributed.
                if (gameState!!.roundResult == RoundResult.IN_PROCESS) {
                    if (gameState!!.currentHand.player == PlayerId.PLAYER_TWO && !opponentMoved && !quitRequested) {
                        playOpponentBotTurn()
                    }
                } else if (!gameState!!.gameResult.isFinished()) {
                    if (gameState!!.roomRole == PlayerId.PLAYER_TWO) {
                        if (!gameState!!.roundResult.isFinished()) {
                            // When the round is not yet finished, only the NONE state leads to
                            // onContinueGame. A finished round always does.
                            if (gameState!!.roundResult == RoundResult.NONE) {
                                onContinueGame()
                            }
                        } else {
                            onContinueGame()
                        }
                        if (gameState!!.roundResult == RoundResult.DISTRIBUTING_DOMINOES) {
                            gameState!!.deal()
                        }
                    } else if (gameState!!.roundResult == RoundResult.DOMINOES_DISTRIBUTED) {
                        gameState!!.startPlay()
                    }
                }
            }
        } else if (gameState!!.gameResult == GameResult.NONE) {
            onActionSelected(1)
        }
    }

    /**
     * Hides the soft keyboard by the chat input's window token. Works whether or not the input
     * currently has focus.
     */
    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.etTextChat).windowToken, 0)
    }

    /**
     * Joins the SDK game named by the match_room_id intent extra and registers every network
     * callback, then fills in the seat info. The whole body is inside one try, so an exception is
     * only logged and the screen keeps whatever state it had reached. gameState must already
     * exist, which onStartGame ensures.
     */
    private fun startOnlineGame() {
        try {
            gamePlayManager = SelriVioSDK.getInstance().multiplayerClient(this).startGame(intent.getStringExtra("match_room_id"),
                    object : GamePlayCallback {
                        // A new message moves latestChat into previousChat and becomes latestChat
                        // under sender 2. A null message is stored as an empty string. The emoji
                        // picker is closed, then the panel is shown or refreshed with the two
                        // newest messages.
                        override fun onChatMessageReceived(message: String?) {
                            if (!chatBlocked) {
                                AnalyticsTracker.logEventWithCategory("ChatMessageReceived",
                                        "ChatMessageReceived", "ChatMessageReceived", "ChatMessageReceived")
                                SoundManager.playSound(SoundType.CHAT)

                                if (latestChat != null) {
                                    previousChat = latestChat
                                }
                                latestChat = Pair(2, message ?: "")

                                if (openChatView != null) {
                                    gamePlayManager?.closeChat(findViewById(R.id.popupView), false)
                                    openChatView = null
                                }
                                showChatPanel()
                            }
                        }

                        override fun onDrawRequestDeclined() {
                            AnalyticsTracker.logEventWithCategory("DrawDeclineOpp", "Draw",
                                "DrawDeclineOpp", "DrawDeclineOpp")
                            Toast.makeText(this@OnlineGamePlayActivity,
                                    getString(R.string.draw_request_declined),
                                    Toast.LENGTH_LONG).show()
                        }

                        // Shows the accept or decline popup even when chat is blocked. The popup's
                        // buttons send the answer back.
                        override fun onDrawRequestReceived(drawMethod: SDKGameResultMethod) {
                            showDrawPopup()

                            AnalyticsTracker.logEventWithCategory("DrawOfferReceived", "Draw",
                                    "DrawOfferReceived", "DrawOfferReceived")
                        }

                        // Returns once the activity is destroyed so no view or Glide work starts
                        // on a dead screen.
                        override fun onEmojiReceived(emojiChat: EmojiChat?) {
                            if (this@OnlineGamePlayActivity.isDestroyed)
                                return

                            if (!chatBlocked && emojiChat != null) {
                                // Type 1 loads the emoji's drawable into the image view through
                                // Glide and hides the text. Any other type shows chat() as text
                                // instead. notifyTextChatHidden then hides the opponent's bubble 3
                                // s after the latest emoji.
                                if (emojiChat.type() == 1) {
                                    findViewById<TextView>(R.id.tvEmojiChatP2).visibility = View.INVISIBLE
                                    Glide.with(this@OnlineGamePlayActivity).load(emojiChat.drawable())
                                            .into(findViewById<ImageView>(R.id.ivEmojiChatP2))
                                    findViewById<ImageView>(R.id.ivEmojiChatP2).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.tvEmojiChatP2).text = emojiChat.chat()
                                    findViewById<TextView>(R.id.tvEmojiChatP2).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.ivEmojiChatP2).visibility = View.INVISIBLE
                                }

                                SoundManager.playSound(SoundType.CHAT)
                                AnalyticsTracker.logEventWithCategory("EmojiMessageReceived", "Emoji",
                                        emojiChat.type().toString(), emojiChat.id().toString())
                                findViewById<ConstraintLayout>(R.id.clEmojiChatP2).visibility = View.VISIBLE
                                notifyTextChatHidden()
                                if (openChatView != null) {
                                    gamePlayManager?.closeChat(findViewById(R.id.popupView), false)
                                    openChatView = null
                                }
                                dismissChatPanel()
                            }
                        }

                        // Runs after the player picks an emoji in the picker, so openChatView is
                        // cleared first. If chat is blocked, only a toast shows. Otherwise this
                        // player's bubble is filled the same way as the opponent's and its
                        // description is sent through sendChatMessage.
                        override fun onEmojiSent(emojiChat: EmojiChat?) {
                            if (this@OnlineGamePlayActivity.isDestroyed)
                                return

                            openChatView = null
                            if (emojiChat != null) {
                                if (chatBlocked) {
                                    Toast.makeText(this@OnlineGamePlayActivity,
                                            getString(R.string.please_unblock_chat),
                                            Toast.LENGTH_LONG).show()
                                } else {
                                    if (emojiChat.type() == 1) {
                                        findViewById<TextView>(R.id.tvEmojiChatP1).visibility = View.INVISIBLE
                                        Glide.with(this@OnlineGamePlayActivity).load(emojiChat.drawable())
                                                .into(findViewById<ImageView>(R.id.ivEmojiChatP1))
                                        findViewById<ImageView>(R.id.ivEmojiChatP1).visibility = View.VISIBLE
                                    } else {
                                        findViewById<TextView>(R.id.tvEmojiChatP1).text = emojiChat.chat()
                                        findViewById<TextView>(R.id.tvEmojiChatP1).visibility = View.VISIBLE
                                        findViewById<ImageView>(R.id.ivEmojiChatP1).visibility = View.INVISIBLE
                                    }
                                    findViewById<ConstraintLayout>(R.id.clEmojiChatP1).visibility = View.VISIBLE
                                    notifyEmojiHidden()
                                    gamePlayManager?.sendChatMessage(emojiChat.description())
                                    AnalyticsTracker.logEventWithCategory("EmojiMessageSent", "Emoji",
                                            emojiChat.type().toString(), emojiChat.id().toString())
                                }
                            }
                        }

                        // Mid-match, records a CONNECTION_LOST loss with zero points and zero
                        // board scores and logs the result. Then action 5 marks the connection
                        // lost and shows the dialog. With result NONE, action 5 falls through to
                        // action 1 and finishes. A finished match ignores the error.
                        override fun onError() {
                            if (gameState!!.gameResult == GameResult.IN_PROCESS) {
                                recordMatchResult(GameResult.CONNECTION_LOST, 0, SDKGameResult.LOSE, SDKGameResultMethod.CONNECTION_ERROR, 0, 0)
                                AnalyticsTracker.logEventWithCategory("OnlineResult", "OnlineResult",
                                        "OnlineResult_OnError", "ER" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                                // The FirstOnlineResult event is logged only by the first result
                                // path that finds this flag unset, across every path in this
                                // class. The flag is then saved so later matches skip the event.
                                if(!AnalyticsTracker.readFlag(this@OnlineGamePlayActivity, "FIRSTTIME_ONLINEPLAYER_RESULT")){
                                    AnalyticsTracker.logEventWithCategory("FirstOnlineResult","FirstOnlineResult","FirstOnlineResult_OnError" , "ER" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                                    AnalyticsTracker.writeFlag(this@OnlineGamePlayActivity, "FIRSTTIME_ONLINEPLAYER_RESULT", true)
                                }

                                onActionSelected(5)
                            } else if (gameState!!.gameResult == GameResult.NONE) {
                                onActionSelected(5)
                            }
                        }

                        // Each message is Gson-decoded into OnlineGameData. A null result only
                        // bumps the counter and the log. A draw message marks the match drawn and
                        // shows the drawn popup. A dummy move only sets opponentMoved, and any
                        // other move becomes opponentMove and is applied.
                        override fun onMoveReceived(message: String) {
                            moveCounter++
                            val onlineGameData = Gson().fromJson(message,
                                    OnlineGameData::class.java)

                            AnalyticsTracker.logEventWithCategory("onMoveReceived", "onMoveReceived",
                                    "onMoveReceived", "onMoveReceived_num_$moveCounter")

                            if (onlineGameData != null) {
                                opponentMoved = true
                                // draw is true only in the message sent by the side that accepted
                                // a draw in showDrawPopup, so this side finishes the same way that
                                // one does.
                                if (onlineGameData.draw)
                                {
                                    gameState!!.markDrawn()
                                    gamePlayManager?.setGameFinished(true)
                                    showMatchDrawn()
                                } else if (!onlineGameData.move.isDummyMove){
                                    opponentMove = onlineGameData.move
                                    handleOpponentTurn()
                                }
                            }
                        }

                        // Mirrors onError with the NL analytics prefix. Mid-match it records a
                        // CONNECTION_LOST loss and goes to action 5. With result NONE it ends up
                        // finishing through action 1.
                        override fun onNetworkLost() {
                            if (gameState!!.gameResult == GameResult.IN_PROCESS) {
                                recordMatchResult(GameResult.CONNECTION_LOST, 0, SDKGameResult.LOSE, SDKGameResultMethod.CONNECTION_ERROR, 0, 0)
                                AnalyticsTracker.logEventWithCategory("OnlineResult", "OnlineResult",
                                        "OnlineResult_NetworkLost", "NL" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                                if(!AnalyticsTracker.readFlag(this@OnlineGamePlayActivity, "FIRSTTIME_ONLINEPLAYER_RESULT")){
                                    AnalyticsTracker.logEventWithCategory("FirstOnlineResult","FirstOnlineResult","FirstOnlineResult_NetworkLost" , "NL" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                                    AnalyticsTracker.writeFlag(this@OnlineGamePlayActivity, "FIRSTTIME_ONLINEPLAYER_RESULT", true)
                                }

                                onActionSelected(5)
                            } else if (gameState!!.gameResult == GameResult.NONE) {
                                onActionSelected(5)
                            }
                        }

                        // Updates this player's countdown bar and shows the warnings. Ticks after
                        // the match has finished are ignored.
                        override fun onTick(timeLeft: Long) {
                            if (gameState != null && gameState!!.gameResult.isFinished())
                                return

                            if (timeLeft >= 10000) {
                                findViewById<CircleProgressBar>(R.id.progressMe).setProgress(timeLeft.toInt())
                            } else {
                                findViewById<CircleProgressBar>(R.id.progressMe).setProgress(timeLeft.toInt())
                            }
                            // With secondsLeft at 30, a tick at 29,500 ms shows the 30-second
                            // toast and arms 15. A tick at 14,800 shows the 15-second toast and
                            // arms 5, and so on. If one tick already falls below 15,000 while 30
                            // is armed, only the 30 toast shows, and the 15 toast comes on the
                            // next tick.
                            if (secondsLeft == 30 && timeLeft <= 30000) {
                                Toast.makeText(this@OnlineGamePlayActivity, "30 " + getString(R.string.seconds_left),
                                    Toast.LENGTH_SHORT).show()
                                secondsLeft = 15
                            } else if (secondsLeft == 15 && timeLeft <= 15000) {
                                Toast.makeText(this@OnlineGamePlayActivity, "15 " + getString(R.string.seconds_left),
                                    Toast.LENGTH_SHORT).show()
                                secondsLeft = 5
                            } else if (secondsLeft == 5 && timeLeft <= 5000) {
                                Toast.makeText(this@OnlineGamePlayActivity, "5 " + getString(R.string.seconds_left),
                                    Toast.LENGTH_SHORT).show()
                                secondsLeft = 0
                            }
                            // The clock sound plays on every tick from 9000 ms down, not just
                            // once.
                            if (timeLeft <= 9000) {
                                SoundManager.playSound(SoundType.CLOCK)
                            }
                        }

                        // The remote player leaving hands the seat to the bot instead of ending
                        // the match.
                        override fun opponentLeft() {
                            takeoverFromBot()
                        }

                        // Removes the waiting loader and calls onContinueGame, which shuffles for
                        // the next round when one can start.
                        override fun opponentReady() {
                            hidePopup(false)
                            onContinueGame()
                        }

                        // Mid-match the model quits, a PLAYER_ONE_LEFT loss is recorded and the
                        // time-over popup shows through action 7. Analytics logs this path with
                        // the TF prefix. With result NONE the screen leaves through action 2.
                        override fun quitGame() {
                            if (gameState!!.gameResult == GameResult.IN_PROCESS) {
                                gameState!!.quitGame()

                                recordMatchResult(GameResult.PLAYER_ONE_LEFT, 0, SDKGameResult.LOSE, SDKGameResultMethod.PLAYER_LEFT, 0, 0)
                                AnalyticsTracker.logEventWithCategory("OnlineResult", "OnlineResult",
                                        "OnlineResult_OnTimeFinish", "TF" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                                if(!AnalyticsTracker.readFlag(this@OnlineGamePlayActivity, "FIRSTTIME_ONLINEPLAYER_RESULT")){
                                    AnalyticsTracker.logEventWithCategory("FirstOnlineResult","FirstOnlineResult","FirstOnlineResult_OnTimeFinish" , "TF" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                                    AnalyticsTracker.writeFlag(this@OnlineGamePlayActivity, "FIRSTTIME_ONLINEPLAYER_RESULT", true)
                                }

                                onActionSelected(7)
                            } else if (gameState!!.gameResult == GameResult.NONE) {
                                onActionSelected(2)
                            }
                        }

                        override fun onMoveSent() {

                        }
                    })

            // No manager came back. After a restore this is logged and the connection-lost dialog
            // shows. Otherwise a toast says the opponent left and the screen finishes. Either way
            // the rest of the setup is skipped.
            if (gamePlayManager == null) {
                if (activityRestarted) {
                    ErrorLogger.logError(OnlineGamePlayActivity::class.java.simpleName,
                            Exception("gamePlayManager is NULL ROOM ID:" + intent.getStringExtra("match_room_id")
                                    + " activityRestarted:" + activityRestarted))
                    showConnectionLostDialog()
                } else {
                    Toast.makeText(this@OnlineGamePlayActivity,
                            resources.getString(R.string.opponent_left_result),
                            Toast.LENGTH_LONG)
                            .show()
                    finish()
                }
                return
            }

            // The loader stays until opponentReady, showBoardState or a deal or acknowledgement
            // message hides it.
            showLoader()

            ownMoveWaitTime = gamePlayManager!!.ownMoveWaitingTime()
            opponentMoveWaitTime = gamePlayManager!!.opponentMoveWaitingTime()

            findViewById<CircleProgressBar>(R.id.progressMe).maxProgress = ownMoveWaitTime.toInt()
            findViewById<CircleProgressBar>(R.id.progressOpponent).maxProgress = opponentMoveWaitTime.toInt()

            // playerInfo keeps the opponent's info. onGameOver later uses its score for the points
            // calculation and its sdkVersion for the rematch check.
            gameState!!.playerInfo = gamePlayManager!!.opponentInfo()
            // The room owner plays as PLAYER_ONE. takeoverFromBot and the end-of-round dummy move
            // in onPlayerTurnChanged both depend on this roomRole.
            gameState!!.roomRole = if (gamePlayManager!!.isOwner()) {
                PlayerId.PLAYER_ONE
            } else {
                PlayerId.PLAYER_TWO
            }

            val opponentInfo = gamePlayManager!!.opponentInfo()

            // A blank or missing name falls back to the player_two string. The result is cut to
            // its first 10 characters, so "Alexandrina S" becomes "Alexandrin".
            val nameOfOpponent = if (opponentInfo.playerName.isNullOrBlank()) {
                getString(R.string.player_two)
            } else {
                opponentInfo.playerName
            }

            gameState!!.setPlayerTwoName(nameOfOpponent)
            if (gameState!!.playerTwoName.length > 10) {
                gameState!!.setPlayerTwoName(gameState!!.playerTwoName.substring(0, 10))
            }
            gameState!!.setPlayerOneName(resources.getString(R.string.player_you))

            SelriVioSDK.getInstance().setPlayerImage(this, opponentInfo, findViewById<ImageView>(R.id.ivPlayerTwo), true)
            SelriVioSDK.getInstance().setPlayerImage(this, gamePlayManager!!.myInfo(),
                    findViewById<ImageView>(R.id.ivPlayerOne), true)

            findViewById<TextView>(R.id.tvPlayerOneScore).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_10))
            findViewById<TextView>(R.id.tvPlayerTwoScore).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_10))

            findViewById<TextView>(R.id.tvPlayerOneName).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_13))
            findViewById<TextView>(R.id.tvPlayerTwoName).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_13))

            // A score label shows only for a positive score; a zero or negative score hides the
            // label but keeps its space because it is INVISIBLE.
            if (gamePlayManager!!.myInfo().score > 0) {
                findViewById<TextView>(R.id.tvPlayerOneScore).text = resources.getString(R.string.user_score) +
                        " " + gamePlayManager!!.myInfo().score
            } else {
                findViewById<TextView>(R.id.tvPlayerOneScore).visibility = View.INVISIBLE
            }

            if (opponentInfo.score > 0) {
                findViewById<TextView>(R.id.tvPlayerTwoScore).text = resources.getString(R.string.user_score) +
                        " " + opponentInfo.score
            } else {
                findViewById<TextView>(R.id.tvPlayerTwoScore).visibility = View.INVISIBLE
            }

            // Names carry running totals once refreshScores runs, so the score labels set above
            // must already be in place.
            refreshScores()
            findViewById<TextView>(R.id.tvWinningScore).text = gameState!!.targetScore.toString()
        } catch (e: Exception) {
            ErrorLogger.logError(OnlineGamePlayActivity::class.java.simpleName, e)
        }
    }

    /**
     * The bot's turn on this device. With no legal move, it draws a random boneyard domino if
     * drawing is allowed and passing is not. Otherwise, if passing is allowed, it passes 1800 ms
     * after showing the note. With neither allowed nothing happens. With a legal move the model's
     * computer move runs.
     */
    private fun playOpponentBotTurn() {
        if (gameState!!.getPossibleMoveCount() == 0) {
            if (gameState!!.isDrawingAllowed() && !gameState!!.canPass()) {
                showPlayerNote(gameState!!.currentHand.player,
                        resources.getString(R.string.opponent_boneyard_message), 2000)
                gameState!!.drawFromBoneyard(gameState!!.randomBoneyardDominoId())
                return
            }
            if (gameState!!.isPassingAllowed()) {
                showPlayerNote(gameState!!.currentHand.player,
                        resources.getString(R.string.skip_opponent_move_message), 2000)
                findViewById<FrameLayout>(R.id.boardContainer).postDelayed({
                    gameState!!.passTurn()
                }, 1800)
            }
        } else {
            gameState!!.startComputerMove()
        }
    }

    /**
     * Rebuilds the bubbles from previousChat and latestChat on every call, so an open panel picks
     * up new messages. Only a closed panel clears the input and slides up from below over 500 ms.
     */
    private fun showChatPanel() {
        findViewById<LinearLayout>(R.id.llChatContainer).removeAllViews()
        previousChat?.let { addChatBubble(it) }
        latestChat?.let { addChatBubble(it) }
        if (findViewById<ConstraintLayout>(R.id.clChatPanelContainer).visibility != View.VISIBLE) {
            findViewById<EditText>(R.id.etTextChat).setText("")
            val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
            animation.duration = 500
            animation.fillAfter = true
            animation.isFillEnabled = true
            findViewById<ConstraintLayout>(R.id.clChatPanelContainer).startAnimation(animation)
            // VISIBLE is set right after the slide starts, so a dismissChatPanel during the slide
            // sees the panel as open and slides it back down.
            findViewById<ConstraintLayout>(R.id.clChatPanelContainer).visibility = View.VISIBLE
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    findViewById<ConstraintLayout>(R.id.clChatPanelContainer).clearAnimation()
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })
        }
    }

    /**
     * Closes the emoji picker and text panel, then shows the opponent's draw offer with accept and
     * decline buttons. The text starts with the opponent's playerName, so gamePlayManager must be
     * set.
     */
    private fun showDrawPopup() {
        if (openChatView != null) {
            gamePlayManager?.closeChat(findViewById(R.id.popupView), false)
            openChatView = null
        }

        dismissChatPanel()

        val drawView = layoutInflater.inflate(R.layout.draw_choice_view,
                findViewById<FrameLayout>(R.id.popupView), false)

        FontHelper.applyBoldTextView(drawView.findViewById(R.id.tvDraw), this)
        FontHelper.applyBoldTextView(drawView.findViewById(R.id.tvDrawCTA), this)
        FontHelper.applyBoldTextView(drawView.findViewById(R.id.tvPlayCTA), this)

        drawView.findViewById<TextView>(R.id.tvDrawCTA).text = getString(R.string.draw_accept)
        drawView.findViewById<TextView>(R.id.tvPlayCTA).text = getString(R.string.draw_decline)
        drawView.findViewById<TextView>(R.id.tvDraw).text =
                gamePlayManager!!.opponentInfo().playerName + " " + getString(R.string.draw_desc)

        drawView.findViewById<TextView>(R.id.tvPlayCTA).setOnClickListener {
            PopupButtonBinder.bindClick(drawView.findViewById<TextView>(R.id.tvPlayCTA), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            hidePopup()
                            // Declining only hides the popup and sends a plain chat line. No move
                            // or result changes, and play goes on.
                            gamePlayManager?.sendChatMessage("Declined Draw  Request!!")
                            AnalyticsTracker.logEventWithCategory("DrawDeclineYou", "Draw",
                                    "DrawDeclineYou", "DrawDeclineYou")
                        }
                    })
        }

        drawView.findViewById<TextView>(R.id.tvDrawCTA).setOnClickListener {
            PopupButtonBinder.bindClick(drawView.findViewById<TextView>(R.id.tvDrawCTA), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            // Accepting marks the local match drawn, sends OnlineGameData(Move(),
                            // true) so the other side's onMoveReceived takes its draw branch,
                            // marks the manager finished and shows the drawn popup.
                            hidePopup(false)
                            gameState!!.markDrawn()
                            gamePlayManager?.sendMove(Gson().toJson(OnlineGameData(Move(), true)))
                            gamePlayManager?.setGameFinished(true)
                            AnalyticsTracker.logEventWithCategory("DrawAccepted", "Draw",
                                    "DrawAccepted", "DrawAccepted")
                            showMatchDrawn()
                        }
                    })
        }

        findViewById<FrameLayout>(R.id.popupView).addView(drawView)
        PopupHelper.zoomInPopup(drawView.findViewById<ConstraintLayout>(R.id.clDrawPopupRoot))
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
    }

    /**
     * Submits the outcome once per screen; later calls return at once. The leaderboard gets the
     * score, or 10 when the score is not positive, for DRAW. It gets score as WIN for
     * PLAYER_TWO_LEFT or PLAYER_ONE_WON, and 0 as LOSE for anything else. For example,
     * PLAYER_ONE_WON with 25 submits (25, WIN) whatever resultType says.
     */
    private fun recordMatchResult(gameResult: GameResult, score: Int, resultType: SDKGameResult,
        resultMethod: SDKGameResultMethod, myBoardScore: Int, opponentBoardScore: Int) {

        if (resultRecorded) {
            return
        }

        resultRecorded = true

        val leaderboardClient = SelriVioSDK.getInstance().leaderboardClient(this)
        if (gameResult == GameResult.DRAW) {
            leaderboardClient.submitScore(if (score > 0) score else 10, SDKGameResult.DRAW)
        } else if (gameResult != GameResult.PLAYER_TWO_LEFT && gameResult != GameResult.PLAYER_ONE_WON) {
            leaderboardClient.submitScore(0, SDKGameResult.LOSE)
        } else {
            leaderboardClient.submitScore(score, SDKGameResult.WIN)
        }

        // The local match-history row is written only when the manager and its opponent info
        // exist. It stores the opponent's name, image and total score, both board scores, the
        // points won, the selected variant id and the current time.
        if (gamePlayManager != null && gamePlayManager!!.opponentInfo() != null) {
            PlayerDao.insertOnlineMatchResult(null, OnlineMatchResult.Builder()
                    .opponentPlayerId(gamePlayManager!!.opponentInfo().playerName)
                    .opponentImg(gamePlayManager!!.opponentInfo().imgUri)
                    .playerScore(myBoardScore)
                    .opponentScore(opponentBoardScore)
                    .gameResult(resultType)
                    .gameResultMethod(resultMethod)
                    .pointsWon(score)
                    .opponentTotalScore(gamePlayManager!!.opponentInfo().score)
                    .gameVariant(GameVariant.selectedGameVariant().id())
                    .matchTime(Calendar.getInstance().timeInMillis)
                    .build())
        }
    }

    /**
     * Shows the in-match menu using gameLeaveView. A view that is still attached to a parent
     * cannot be added again, so createGameLeavePopup runs first in that case.
     */
    private fun showGameLeavePopup() {
        if (gameLeaveView!!.parent != null) {
            createGameLeavePopup()
        }
        // The remote-config flag play_music shows or removes the whole settings block: the title
        // and both sound and music toggles.
        if (RemoteConfigHelper.getBoolean("play_music")) {
            gameLeaveView!!.findViewById<TextView>(R.id.tvSettings).visibility = View.VISIBLE
            gameLeaveView!!.findViewById<TextView>(R.id.tvMusic).visibility = View.VISIBLE
            gameLeaveView!!.findViewById<ImageView>(R.id.ivMusic).visibility = View.VISIBLE
            gameLeaveView!!.findViewById<TextView>(R.id.tvSound).visibility = View.VISIBLE
            gameLeaveView!!.findViewById<ImageView>(R.id.ivSound).visibility = View.VISIBLE
        } else {
            gameLeaveView!!.findViewById<TextView>(R.id.tvSettings).visibility = View.GONE
            gameLeaveView!!.findViewById<TextView>(R.id.tvMusic).visibility = View.GONE
            gameLeaveView!!.findViewById<ImageView>(R.id.ivMusic).visibility = View.GONE
            gameLeaveView!!.findViewById<TextView>(R.id.tvSound).visibility = View.GONE
            gameLeaveView!!.findViewById<ImageView>(R.id.ivSound).visibility = View.GONE
        }

        // Both settings are read with ON as the default. The local vars are captured by the click
        // lambdas below, so they hold the current state between taps while this popup instance is
        // open.
        var soundSettingStatus = SettingStatus.valueOf(
                PrefDao.getInt(this, SettingType.SOUND.description(), SettingStatus.ON.id()))
        var musicSettingStatus = SettingStatus.valueOf(
                PrefDao.getInt(this, SettingType.MUSIC.description(), SettingStatus.ON.id()))

        // Flips the sound setting and saves it. Turning sound on also plays a click so the player
        // hears the change. The icon is changed to match.
        gameLeaveView!!.findViewById<ImageView>(R.id.ivSound).setOnClickListener {
            if (soundSettingStatus == SettingStatus.OFF) {
                soundSettingStatus = SettingStatus.ON
                PrefDao.putInt(this, SettingType.SOUND.description(), SettingStatus.ON.id())
                gameLeaveView!!.findViewById<ImageView>(R.id.ivSound)
                        .setImageDrawable(resources.getDrawable(R.drawable.sound))
                SoundManager.playSound(SoundType.BUTTON_CLICK)
                AnalyticsTracker.logEventWithCategory("SoundClick", "SoundClick", "SoundClick", "ON")
            } else {
                AnalyticsTracker.logEventWithCategory("SoundClick", "SoundClick", "SoundClick", "OFF")
                soundSettingStatus = SettingStatus.OFF
                PrefDao.putInt(this, SettingType.SOUND.description(), SettingStatus.OFF.id())
                gameLeaveView!!.findViewById<ImageView>(R.id.ivSound)
                        .setImageDrawable(resources.getDrawable(R.drawable.sound_disabled))
            }
        }
        if (soundSettingStatus == SettingStatus.ON) {
            gameLeaveView!!.findViewById<ImageView>(R.id.ivSound)
                    .setImageDrawable(resources.getDrawable(R.drawable.sound))
        } else {
            gameLeaveView!!.findViewById<ImageView>(R.id.ivSound)
                    .setImageDrawable(resources.getDrawable(R.drawable.sound_disabled))
        }

        // Flips the music setting, saves it, and starts or stops music through SoundManager at
        // once.
        gameLeaveView!!.findViewById<ImageView>(R.id.ivMusic).setOnClickListener {
            if (musicSettingStatus == SettingStatus.OFF) {
                musicSettingStatus = SettingStatus.ON
                PrefDao.putInt(this, SettingType.MUSIC.description(), SettingStatus.ON.id())
                gameLeaveView!!.findViewById<ImageView>(R.id.ivMusic)
                        .setImageDrawable(resources.getDrawable(R.drawable.music))
                SoundManager.startMusic()
                AnalyticsTracker.logEventWithCategory("MusicClick", "MusicClick", "MusicClick", "ON")
            } else {
                AnalyticsTracker.logEventWithCategory("MusicClick", "MusicClick", "MusicClick", "OFF")
                SoundManager.stopMusic()
                musicSettingStatus = SettingStatus.OFF
                PrefDao.putInt(this, SettingType.MUSIC.description(), SettingStatus.OFF.id())
                gameLeaveView!!.findViewById<ImageView>(R.id.ivMusic)
                        .setImageDrawable(resources.getDrawable(R.drawable.music_disabled))
            }
        }
        if (musicSettingStatus == SettingStatus.ON) {
            gameLeaveView!!.findViewById<ImageView>(R.id.ivMusic)
                    .setImageDrawable(resources.getDrawable(R.drawable.music))
        } else {
            gameLeaveView!!.findViewById<ImageView>(R.id.ivMusic)
                    .setImageDrawable(resources.getDrawable(R.drawable.music_disabled))
        }

        // Online matches cannot be restarted, so the restart button is always removed here.
        gameLeaveView!!.findViewById<TextView>(R.id.btnRestart).visibility = View.GONE

        gameLeaveView!!.findViewById<TextView>(R.id.btnHowToPlay).setOnClickListener {
            SoundManager.playSound(SoundType.BUTTON_CLICK)
            PopupButtonBinder.bindClick(gameLeaveView!!.findViewById<TextView>(R.id.btnHowToPlay), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            hidePopup()
                        }
                    })
        }

        // Mid-match, home leaves the SDK game, quits the model and records a PLAYER_ONE_LEFT loss.
        // It then exits through action 2 whether or not the match was running. The LeftInMiddle
        // analytics is logged in both cases.
        gameLeaveView!!.findViewById<TextView>(R.id.btnHome).setOnClickListener {
            PopupButtonBinder.bindClick(gameLeaveView!!.findViewById<TextView>(R.id.btnHome), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            hidePopup()
                            if (gameState!!.gameResult == GameResult.IN_PROCESS) {
                                gamePlayManager?.leaveGame()
                                gameState!!.quitGame()
                                recordMatchResult(GameResult.PLAYER_ONE_LEFT, 0, SDKGameResult.LOSE,
                                        SDKGameResultMethod.PLAYER_LEFT, 0, 0)
                            }
                            onActionSelected(2)
                            AnalyticsTracker.logEventWithCategory("OnlineResult", "OnlineResult",
                                    "OnlineResult_LeftInMiddle", "LIM_" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                            if (!AnalyticsTracker.readFlag(this@OnlineGamePlayActivity, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                                AnalyticsTracker.logEventWithCategory("FirstOnlineResult", "FirstOnlineResult",
                                        "FirstOnlineResult_LeftInMiddle", "LIM_" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                                AnalyticsTracker.writeFlag(this@OnlineGamePlayActivity, "FIRSTTIME_ONLINEPLAYER_RESULT", true)
                            }
                        }
                    })
        }

        // Set again on btnHowToPlay. setOnClickListener keeps only the last listener, so a tap
        // hides the menu without clearing popupView's visibility and opens the rules popup.
        gameLeaveView!!.findViewById<TextView>(R.id.btnHowToPlay).setOnClickListener {
            PopupButtonBinder.bindClick(gameLeaveView!!.findViewById<TextView>(R.id.btnHowToPlay), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            hidePopup(false)
                            AnalyticsTracker.logEventWithCategory("OnlineHowToPlay", "OnlineHowToPlay",
                                    "OnlineHowToPlay", "OHTP_" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                            showRulesPopup()
                        }
                    })
        }

        gameLeaveView!!.findViewById<ImageView>(R.id.ivActionClose).setOnClickListener {
            PopupButtonBinder.bindClick(gameLeaveView!!.findViewById<ImageView>(R.id.ivActionClose), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            hidePopup()
                        }
                    })
        }

        // The menu is added on top of popupView's children, zoomed in, then the frame is made
        // visible.
        findViewById<FrameLayout>(R.id.popupView).addView(gameLeaveView)
        PopupHelper.zoomInPopup(gameLeaveView!!.findViewById<ConstraintLayout>(R.id.clActionPopupRoot))
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
    }

    /**
     * Same layout and button actions as the time-over popup, with the connection_lost heading.
     * Reached through action 5 mid-match, after markConnectionLost, and from startOnlineGame when
     * a restored screen gets no manager.
     */
    private fun showConnectionLostDialog() {
        if (openChatView != null) {
            gamePlayManager?.closeChat(findViewById(R.id.popupView), false)
            openChatView = null
        }

        dismissChatPanel()

        val connectionLostView = layoutInflater.inflate(R.layout.connection_lost_popup,
                findViewById<FrameLayout>(R.id.popupView), false)

        FontHelper.applyBoldTextView(connectionLostView.findViewById(R.id.tvConnectionLostText), this)
        connectionLostView.findViewById<TextView>(R.id.tvConnectionLostText).text =
                resources.getString(R.string.connection_lost)
        FontHelper.applyBoldTextView(connectionLostView.findViewById(R.id.tvConnectionLostSubText), this)
        connectionLostView.findViewById<TextView>(R.id.tvConnectionLostSubText).text =
                resources.getString(R.string.game_over)
        FontHelper.applyBoldTextView(connectionLostView.findViewById(R.id.tvConnectionLostPlayAgainCTA), this)
        connectionLostView.findViewById<TextView>(R.id.tvConnectionLostPlayAgainCTA).text =
                resources.getString(R.string.try_again)

        connectionLostView.findViewById<TextView>(R.id.tvConnectionLostPlayAgainCTA).setOnClickListener {
            PopupButtonBinder.bindClick(connectionLostView.findViewById<TextView>(R.id.tvConnectionLostPlayAgainCTA), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            AnalyticsTracker.logEventWithCategory("OnlineGamePlayAgainClicked",
                                    "OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked")
                            onActionSelected(8)
                        }
                    })
        }

        connectionLostView.findViewById<ImageView>(R.id.ivConnectionLostClose).setOnClickListener {
            PopupButtonBinder.bindClick(connectionLostView.findViewById<ImageView>(R.id.ivConnectionLostClose), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            hidePopup()
                            AnalyticsTracker.logEventWithCategory("OnlineGameCloseClicked",
                                    "OnlineGameCloseClicked", "OnlineGameCloseClicked", "OnlineGameCloseClicked")
                            onActionSelected(2)
                        }
                    })
        }

        findViewById<FrameLayout>(R.id.popupView).addView(connectionLostView)
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
        connectionLostView.findViewById<ConstraintLayout>(R.id.clConnectionLostPopupRoot).visibility = View.INVISIBLE
        connectionLostView.postDelayed({
            PopupHelper.slideInPopup(connectionLostView.findViewById<ConstraintLayout>(R.id.clConnectionLostPopupRoot))
        }, 200)
    }

    /**
     * Reuses the connection-lost layout with a thumbs-up icon, the match_drawn heading, an empty
     * sub-line and a play-again button that leads to action 8. Nothing is recorded here;
     * recordMatchResult is not called on this path.
     */
    private fun showMatchDrawn() {
        if (openChatView != null) {
            gamePlayManager?.closeChat(findViewById(R.id.popupView), false)
            openChatView = null
        }
        SoundManager.playSound(SoundType.WIN_GAME)
        dismissChatPanel()

        val connectionLostView = layoutInflater.inflate(R.layout.connection_lost_popup,
                findViewById<FrameLayout>(R.id.popupView), false)
        connectionLostView.findViewById<ImageView>(R.id.ivConnectionLostIcon)
                .setImageDrawable(resources.getDrawable(R.drawable.thumbs_up))

        FontHelper.applyBoldTextView(connectionLostView.findViewById(R.id.tvConnectionLostText), this)
        connectionLostView.findViewById<TextView>(R.id.tvConnectionLostText).text =
                resources.getString(R.string.match_drawn)
        FontHelper.applyBoldTextView(connectionLostView.findViewById(R.id.tvConnectionLostSubText), this)
        connectionLostView.findViewById<TextView>(R.id.tvConnectionLostSubText).text = ""
        FontHelper.applyBoldTextView(connectionLostView.findViewById(R.id.tvConnectionLostPlayAgainCTA), this)
        connectionLostView.findViewById<TextView>(R.id.tvConnectionLostPlayAgainCTA).text =
                resources.getString(R.string.play_again)

        connectionLostView.findViewById<TextView>(R.id.tvConnectionLostPlayAgainCTA).setOnClickListener {
            PopupButtonBinder.bindClick(connectionLostView.findViewById<TextView>(R.id.tvConnectionLostPlayAgainCTA), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            AnalyticsTracker.logEventWithCategory("OnlineGamePlayAgainClicked",
                                    "OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked")
                            onActionSelected(8)
                        }
                    })
        }

        connectionLostView.findViewById<ImageView>(R.id.ivConnectionLostClose).setOnClickListener {
            PopupButtonBinder.bindClick(connectionLostView.findViewById<ImageView>(R.id.ivConnectionLostClose), this,
                    object : Callback {
                        override fun call(vararg params: Any?) {
                            hidePopup()
                            AnalyticsTracker.logEventWithCategory("OnlineGameCloseClicked",
                                    "OnlineGameCloseClicked", "OnlineGameCloseClicked", "OnlineGameCloseClicked")
                            onActionSelected(2)
                        }
                    })
        }

        findViewById<FrameLayout>(R.id.popupView).addView(connectionLostView)
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
        connectionLostView.findViewById<ConstraintLayout>(R.id.clConnectionLostPopupRoot).visibility = View.INVISIBLE
        connectionLostView.postDelayed({
            PopupHelper.slideInPopup(connectionLostView.findViewById<ConstraintLayout>(R.id.clConnectionLostPopupRoot))
        }, 200)
    }

    /**
     * Builds the final result popup with the round-by-round history of both hands. It records the
     * result, plays the win or loss sound and logs analytics. The rematch and new-match buttons
     * depend on the launching request code.
     */
    override fun onGameOver() {
        val gameFinishView = layoutInflater.inflate(R.layout.game_result_layout,
                findViewById<FrameLayout>(R.id.popupView), false)
        val playerOneRoundScores = gameState!!.getHand(PlayerId.PLAYER_ONE).history
        val playerTwoRoundScores = gameState!!.getHand(PlayerId.PLAYER_TWO).history
        val roundResultAdapter = RoundResultAdapter(playerOneRoundScores, playerTwoRoundScores, this)
        gameFinishView.findViewById<RecyclerView>(R.id.rvRoundResults).layoutManager = LinearLayoutManager(this)

        FontHelper.applyBoldTextView(gameFinishView.findViewById(R.id.tvResultText), this)
        FontHelper.applyBoldTextView(gameFinishView.findViewById(R.id.tvResultSubText), this)
        FontHelper.applyBoldTextView(gameFinishView.findViewById(R.id.tvRoundResults), this)
        FontHelper.applyBoldTextView(gameFinishView.findViewById(R.id.tvPlayerOne), this)
        FontHelper.applyBoldTextView(gameFinishView.findViewById(R.id.tvPlayerTwo), this)
        FontHelper.applyBoldTextView(gameFinishView.findViewById(R.id.tvPlayAgainCTA), this)
        FontHelper.applyBoldTextView(gameFinishView.findViewById(R.id.tvNewMatchCTA), this)

        gameFinishView.findViewById<RecyclerView>(R.id.rvRoundResults).setHasFixedSize(true)
        gameFinishView.findViewById<RecyclerView>(R.id.rvRoundResults).adapter = roundResultAdapter
        gameFinishView.findViewById<TextView>(R.id.tvPlayerOne).text = gameState!!.playerOneName
        gameFinishView.findViewById<TextView>(R.id.tvPlayerTwo).text = gameState!!.playerTwoName

        gameFinishView.findViewById<ImageView>(R.id.ivResultClose).setOnClickListener {
            hidePopup()
            onActionSelected(2)
            AnalyticsTracker.logEventWithCategory("OnlineCloseClicked", "OnlineCloseClicked",
                    "OnlineCloseClicked", "OnlineCloseClicked")
        }

        // Points come from GameStats using the final result and the opponent's score, with 0 when
        // there is no playerInfo. If a disconnect or quit was already recorded, these
        // recordMatchResult calls do nothing.
        val pointsWon = GameStats.calculatePoints(gameState!!.gameResult, gameState!!.playerInfo?.score ?: 0L)
        if (gameState!!.gameResult.playerOneWon()) {
            gameFinishView.findViewById<ImageView>(R.id.ivResultImage)
                    .setImageDrawable(resources.getDrawable(R.drawable.thumbs_up))
            recordMatchResult(gameState!!.gameResult, pointsWon, SDKGameResult.WIN, SDKGameResultMethod.NORMAL,
                    gameState!!.getHand(PlayerId.PLAYER_ONE).total, gameState!!.getHand(PlayerId.PLAYER_TWO).total)
            SoundManager.playSound(SoundType.WIN_GAME)
            gameFinishView.findViewById<TextView>(R.id.tvResultText).text = getString(R.string.you_won)
            AnalyticsTracker.logEventWithCategory("OnlineResult", "OnlineResult",
                    "OnlineResult_Won", "Won_" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
            if (!AnalyticsTracker.readFlag(this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                AnalyticsTracker.logEventWithCategory("FirstOnlineResult", "FirstOnlineResult",
                        "FirstOnlineResult_Won", "Won_" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                AnalyticsTracker.writeFlag(this, "FIRSTTIME_ONLINEPLAYER_RESULT", true)
            }
            // The win animation starts 500 ms after the popup is built and plays at 1.3 times
            // speed.
            gameFinishView.postDelayed({
                gameFinishView.findViewById<LottieAnimationView>(R.id.lavWinAnimation).visibility = View.VISIBLE
                gameFinishView.findViewById<LottieAnimationView>(R.id.lavWinAnimation).speed = 1.3f
                gameFinishView.findViewById<LottieAnimationView>(R.id.lavWinAnimation).playAnimation()
            }, 500)
        } else {
            recordMatchResult(gameState!!.gameResult, pointsWon, SDKGameResult.LOSE, SDKGameResultMethod.NORMAL,
                    gameState!!.getHand(PlayerId.PLAYER_ONE).total, gameState!!.getHand(PlayerId.PLAYER_TWO).total)
            AnalyticsTracker.logEventWithCategory("OnlineResult", "OnlineResult",
                    "OnlineResult_Lost", "Lost_" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
            if (!AnalyticsTracker.readFlag(this, "FIRSTTIME_ONLINEPLAYER_RESULT")) {
                AnalyticsTracker.logEventWithCategory("FirstOnlineResult", "FirstOnlineResult",
                        "FirstOnlineResult_Lost", "Lost_" + gameState!!.gameVariant().eventLabel() + "_" + gameState!!.roundNumber)
                AnalyticsTracker.writeFlag(this, "FIRSTTIME_ONLINEPLAYER_RESULT", true)
            }
            SoundManager.playSound(SoundType.LOOSE_GAME)
            gameFinishView.findViewById<ImageView>(R.id.ivResultImage)
                    .setImageDrawable(resources.getDrawable(R.drawable.broken_heart))
            gameFinishView.findViewById<TextView>(R.id.tvResultText).text = getString(R.string.you_lost)
        }
        gameFinishView.findViewById<TextView>(R.id.tvResultSubText).text = ""

        // The request code defaults to 9007 when the extra is missing. Every check below runs only
        // for 9012; for any other code the button is relabelled re_match and stays visible. For
        // 9012, a minimum rematch SDK version of 5 against an opponent sdkVersion of 4, or a
        // missing one read as 0, hides it.
        val requestCode = intent.getIntExtra("extra_request_code", 9007)
        // A rematch is offered only when enabled, against a human opponent whose SDK supports it
        var rematchHidden = false
        if (requestCode == 9012) {
            if (!RemoteConfigHelper.isRematchSupported() || requestCode != 9012) {
                rematchHidden = true
            } else if (gameState!!.isBotOpponent) {
                rematchHidden = true
            } else {
                val minSupportedSDKVersionRematch = SelriVioSDK.getInstance().client.minSupportedSDKVersionRematch()
                if (minSupportedSDKVersionRematch > (gameState!!.playerInfo?.sdkVersion ?: 0)) {
                    rematchHidden = true
                }
            }
        }
        if (rematchHidden) {
            gameFinishView.findViewById<TextView>(R.id.tvPlayAgainCTA).visibility = View.GONE
        } else {
            gameFinishView.findViewById<TextView>(R.id.tvPlayAgainCTA).text = resources.getString(R.string.re_match)
            gameFinishView.findViewById<TextView>(R.id.tvPlayAgainCTA).setOnClickListener {
                PopupButtonBinder.bindClick(gameFinishView.findViewById<TextView>(R.id.tvPlayAgainCTA), this,
                        object : Callback {
                            override fun call(vararg params: Any?) {
                                hidePopup()
                                AnalyticsTracker.logEventWithCategory("OnlineGamePlayAgainClicked",
                                        "OnlineGamePlayAgainClicked", "OnlineGamePlayAgainClicked_$requestCode",
                                        "OnlineGamePlayAgainClicked_$requestCode")
                                // A rematch shuts the manager down and passes pending action 4 to
                                // requestPendingAction.
                                onActionSelected(3)
                            }
                        })
            }
        }
        // The new-match button appears only for request code 9012 and leads to action 8.
        if (requestCode == 9012) {
            gameFinishView.findViewById<TextView>(R.id.tvNewMatchCTA).visibility = View.VISIBLE
            gameFinishView.findViewById<TextView>(R.id.tvNewMatchCTA).setOnClickListener {
                PopupButtonBinder.bindClick(gameFinishView.findViewById<TextView>(R.id.tvNewMatchCTA), this,
                        object : Callback {
                            override fun call(vararg params: Any?) {
                                hidePopup()
                                AnalyticsTracker.logEventWithCategory("OnlineGameNewGameClicked",
                                        "OnlineGameNewGameClicked", "OnlineGameNewGameClicked", "OnlineGameNewGameClicked")
                                onActionSelected(8)
                            }
                        })
            }
        }
        findViewById<FrameLayout>(R.id.popupView).addView(gameFinishView)
        findViewById<FrameLayout>(R.id.popupView).visibility = View.VISIBLE
        // Fades the popup to full opacity over 400 ms after it is added.
        gameFinishView.animate().alpha(1f).setDuration(400).start()
    }

    /**
     * Acts only when a new round can start. Against a human, the PLAYER_TWO room side shows the
     * loader while it waits, then the model shuffles. Any other round state makes this a no-op.
     */
    override fun onContinueGame() {
        if (gameState!!.roundResult.canStartRound()) {
            if (!gameState!!.isBotOpponent) {
                if (gameState!!.roomRole == PlayerId.PLAYER_TWO) {
                    showLoader()
                }
            }
            gameState!!.shuffle()
        }
    }

    /**
     * Each name label shows the name and running total, such as "You : 35", taken from the two
     * hands' totals.
     */
    override fun refreshScores() {
        findViewById<TextView>(R.id.tvPlayerOneName).text =
            gameState!!.playerOneName + " : " + gameState!!.getHand(PlayerId.PLAYER_ONE).total
        findViewById<TextView>(R.id.tvPlayerTwoName).text =
            gameState!!.playerTwoName + " : " + gameState!!.getHand(PlayerId.PLAYER_TWO).total
    }

    /**
     * Starts the player's own turn. If input was already on, the your-turn note shows at once.
     * Otherwise input is turned on and the note shows after 1500 ms, but only if it is still this
     * player's turn and input is still on.
     */
    fun onOwnTurnStart() {
        if (isInputEnabled) {
            showPlayerNote(PlayerId.PLAYER_ONE, resources.getString(R.string.your_turn), 2000)
        } else {
            isInputEnabled = true
            findViewById<FrameLayout>(R.id.boardContainer).postDelayed({
                synchronized(this) {
                    if (gameState!!.currentHand.player == PlayerId.PLAYER_ONE && isInputEnabled) {
                        showPlayerNote(PlayerId.PLAYER_ONE, resources.getString(R.string.your_turn), 2000)
                    }
                }
            }, 1500)
        }

        // The opponent's timer is stopped so its ticks do not keep updating the opponent bar
        // during this turn. A throw from cancel is only logged.
        try {
            if (turnTimer != null) {
                turnTimer!!.cancel()
                turnTimer = null
            }
        } catch (e: Exception) {
            ErrorLogger.logError(OnlineGamePlayActivity::class.java.simpleName, e)
        }
        // Arms the 30-second warning that onTick counts down, and clears the opponent-moved mark
        // for this turn.
        secondsLeft = 30
        opponentMoved = false
        findViewById<ImageView>(R.id.ivPlayerOne).background = resources.getDrawable(R.drawable.circle_solid_green_stroke_transparent)
        findViewById<ImageView>(R.id.ivPlayerTwo).background = resources.getDrawable(R.drawable.circle_solid_grey_stroke_transparent)
        // The countdown bar shows only against a human; against the bot both bars stay hidden.
        if (!gameState!!.isBotOpponent) {
            findViewById<CircleProgressBar>(R.id.progressMe).visibility = View.VISIBLE
            findViewById<CircleProgressBar>(R.id.progressOpponent).visibility = View.INVISIBLE
        } else {
            findViewById<CircleProgressBar>(R.id.progressMe).visibility = View.INVISIBLE
            findViewById<CircleProgressBar>(R.id.progressOpponent).visibility = View.INVISIBLE
        }
        // The model's pending move and opponentMove are cleared, so the move sent at the end of
        // this turn is a new one and no earlier opponent move is replayed.
        gameState!!.setMove(null)
        opponentMove = null
    }

    /**
     * Starts the opponent's turn. It cancels any running timer, switches the green highlight to
     * the opponent and starts a new countdown of opponentMoveWaitTime. The countdown ticks every
     * 1000 ms and only moves the opponent bar; when it finishes nothing happens here.
     */
    fun onOpponentTurnStart() {
        try {
            if (turnTimer != null) {
                turnTimer!!.cancel()
                turnTimer = null
            }
        } catch (e: Exception) {
            ErrorLogger.logError(OnlineGamePlayActivity::class.java.simpleName, e)
        }
        opponentMoved = false

        findViewById<ImageView>(R.id.ivPlayerOne).background = resources.getDrawable(R.drawable.circle_solid_grey_stroke_transparent)
        findViewById<ImageView>(R.id.ivPlayerTwo).background = resources.getDrawable(R.drawable.circle_solid_green_stroke_transparent)
        if (!gameState!!.isBotOpponent) {
            findViewById<CircleProgressBar>(R.id.progressMe).visibility = View.INVISIBLE
            findViewById<CircleProgressBar>(R.id.progressOpponent).visibility = View.VISIBLE
        } else {
            findViewById<CircleProgressBar>(R.id.progressMe).visibility = View.INVISIBLE
            findViewById<CircleProgressBar>(R.id.progressOpponent).visibility = View.INVISIBLE
        }

        turnTimer = object : CountDownTimer(opponentMoveWaitTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<CircleProgressBar>(R.id.progressOpponent).setProgress(millisUntilFinished.toInt())
            }

            override fun onFinish() {

            }
        }
        turnTimer!!.start()

        gameState!!.setMove(null)
        opponentMove = null
    }

    /**
     * Each call cancels the pending hide and schedules a new one 3 s later. Emojis at 0 s and 2 s
     * keep the opponent's bubble up until 5 s.
     */
    fun notifyTextChatHidden() {
        if (textChatHandler == null) {
            textChatHandler = Handler()
        }
        textChatHandler!!.removeCallbacksAndMessages(null)
        textChatHandler!!.postDelayed({
            findViewById<ConstraintLayout>(R.id.clEmojiChatP2).visibility = View.GONE
        }, 3000)
    }

    /**
     * Same reset-and-delay rule for this player's own bubble.
     */
    fun notifyEmojiHidden() {
        if (emojiChatHandler == null) {
            emojiChatHandler = Handler()
        }
        emojiChatHandler!!.removeCallbacksAndMessages(null)
        emojiChatHandler!!.postDelayed({
            findViewById<ConstraintLayout>(R.id.clEmojiChatP1).visibility = View.GONE
        }, 3000)
    }

    /**
     * Called by the model with the player who just moved. If the turn moved on and this player
     * moved against a human, the model's move is sent; it must be non-null. The UI for the new
     * turn is then started.
     */
    override fun onPlayerTurnChanged(movePlayerId: PlayerId) {

        if (movePlayerId != gameState!!.currentHand.player) {
            if (!gameState!!.isBotOpponent && movePlayerId == PlayerId.PLAYER_ONE) {
                gamePlayManager?.sendMove(Gson().toJson(OnlineGameData(gameState!!.move!!, false)))
            }

            if (gameState!!.currentHand.player == PlayerId.PLAYER_ONE) {
                onOwnTurnStart()
            } else {
                onOpponentTurnStart()
            }
        }

        // While the round and game go on, an opponent turn returns here. The bot plays it now; a
        // human's move arrives through onMoveReceived. For the player's own turn with no legal
        // move, input is turned off and the model draws or passes automatically.
        if (!gameState!!.gameResult.isFinished() && !gameState!!.roundResult.isFinished()) {
            if (gameState!!.currentHand.player == PlayerId.PLAYER_TWO) {
                if (gameState!!.isBotOpponent) {
                    playOpponentBotTurn()
                }
                return
            }
            if (gameState!!.getPossibleMoveCount() == 0) {
                isInputEnabled = false
                if (gameState!!.isDrawingAllowed() && !gameState!!.canPass()) {
                    showPlayerNote(gameState!!.currentHand.player, resources.getString(R.string.you_boneyard_message), 2000)
                    // Against the bot the boneyard opens after 1000 ms; against a human it opens
                    // at once. The pass below uses the same rule with 1800 ms.
                    if (gameState!!.isBotOpponent) {
                        findViewById<FrameLayout>(R.id.boardContainer).postDelayed({
                            gameState!!.showBoneyard()
                        }, 1000)
                        return
                    }
                    gameState!!.showBoneyard()
                    return
                }
                if (gameState!!.isPassingAllowed()) {
                    showPlayerNote(gameState!!.currentHand.player, resources.getString(R.string.skip_your_move_message), 2000)
                    if (gameState!!.isBotOpponent) {
                        findViewById<FrameLayout>(R.id.boardContainer).postDelayed({
                            gameState!!.passTurn()
                        }, 1800)
                        return
                    }
                    gameState!!.passTurn()
                    return
                }
            }
            return
        }

        // The round or match has ended. A blocked round shows the skip note for 1600 ms and
        // finishes the round 1800 ms later; any other end finishes it at once.
        isInputEnabled = false
        if (gameState!!.roundResult.isBlocked()) {
            showPlayerNote(gameState!!.currentHand.player, if (gameState!!.currentHand.player == PlayerId.PLAYER_ONE) {
                resources.getString(R.string.skip_your_move_message)
            } else {
                resources.getString(R.string.skip_opponent_move_message)
            }, 1600)
            findViewById<FrameLayout>(R.id.boardContainer).postDelayed({
                onRoundFinished()
            }, 1800)
        } else {
            onRoundFinished()
        }
        // If the match goes on and the last move was PLAYER_TWO's on the PLAYER_TWO room side, the
        // opponent turn UI starts. A dummy move is sent, and the other side's onMoveReceived only
        // marks it as opponentMoved.
        if (!gameState!!.gameResult.isFinished()) {
            if (movePlayerId == PlayerId.PLAYER_TWO && gameState!!.roomRole == PlayerId.PLAYER_TWO) {
                onOpponentTurnStart()
                val dummyMove = Move()
                dummyMove.isDummyMove = true
                gamePlayManager?.sendMove(Gson().toJson(OnlineGameData(dummyMove, false)))
            }
        }
    }

    /**
     * The model needs a laid-out board, so this retries every 50 ms until boardContainer has a
     * height. It then creates the Game for the selected variant, with 3 and the root layout,
     * before startOnlineGame, which writes into that game.
     */
    override fun onStartGame() {
        if (findViewById<FrameLayout>(R.id.boardContainer).height > 0) {
            gameState = Game.create(GameVariant.selectedGameVariant(), 3, this,
                    findViewById<ConstraintLayout>(R.id.clGamePlayRoot))
            startOnlineGame()
        } else {
            findViewById<FrameLayout>(R.id.boardContainer).postDelayed({
                onStartGame()
            }, 50)
        }
    }

    /**
     * The single exit and popup switch. 1 finishes at once. 2, 3 and 8 shut the manager down and
     * pass 1, 4 and 9 to requestPendingAction. 4 and 9 set a result and finish. 5 and 7 show the
     * connection-lost or time-over popups. 6 opens the menu. Any exception is logged.
     */
    override fun onActionSelected(action: Int) {
        try {
            when (action) {
                1 -> {
                    allowScreenOff()
                    gamePlayManager?.onDestroy()
                    finish()
                }
                2 -> {
                    gamePlayManager?.onDestroy()
                    requestPendingAction(1)
                }
                3 -> {
                    gamePlayManager?.onDestroy()
                    requestPendingAction(4)
                }
                4 -> {
                    allowScreenOff()
                    setResult(104, intent)
                    finish()
                }
                // Only a running match is marked lost and gets the dialog; otherwise action 1
                // finishes the screen.
                5 -> {
                    if (gameState!!.gameResult == GameResult.IN_PROCESS) {
                        gameState!!.markConnectionLost()
                        showConnectionLostDialog()
                    } else {
                        onActionSelected(1)
                    }
                }
                6 -> {
                    if (gameState!!.gameResult != GameResult.IN_PROCESS) {
                        onActionSelected(2)
                    } else {
                        showGameLeavePopup()
                    }
                }
                7 -> showTimeOverPopup()
                8 -> {
                    gamePlayManager?.onDestroy()
                    requestPendingAction(9)
                }
                // Request code 9012 returns result 106 and any other code returns 104. The default
                // code 9007 is used when the extra is missing.
                9 -> {
                    allowScreenOff()
                    if (intent.getIntExtra("extra_request_code", 9007) == 9012) {
                        setResult(106, intent)
                    } else {
                        setResult(104, intent)
                    }
                    finish()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logError(OnlineGamePlayActivity::class.java.simpleName, e)
        }
    }

    /**
     * Back closes the topmost chat overlay first, and for the emoji picker passes true to
     * closeChat. With no overlay it acts on the match, and it does nothing if gameState has not
     * been created yet.
     */
    override fun onBackPressed() {
        if (findViewById<ConstraintLayout>(R.id.clChatPanelContainer).visibility == View.VISIBLE) {
            dismissChatPanel()
        } else if (openChatView != null) {
            gamePlayManager?.closeChat(findViewById(R.id.popupView), true)
            openChatView = null
        } else {
            if (gameState == null) {
                return
            }
            val popupView = findViewById<FrameLayout>(R.id.popupView)
            // After the match, back leaves through action 2 while a popup shows and through action
            // 1 otherwise. During the match with no popup, it opens the leave menu through action
            // 6.
            if (gameState!!.gameResult != GameResult.IN_PROCESS) {
                if (popupView.visibility == View.VISIBLE) {
                    onActionSelected(2)
                } else {
                    onActionSelected(1)
                }
            } else if (popupView.visibility == View.VISIBLE) {
                try {
                    // During the match, a popup made only of the loader means the player is still
                    // waiting. Back then quits the model, leaves the SDK game and finishes. Any
                    // other popup is just hidden.
                    if (popupView.childCount == 1 && popupView.getChildAt(0).tag is String) {
                        if (popupView.getChildAt(0).tag as String == loadingTag) {
                            gameState!!.quitGame()
                            gamePlayManager?.leaveGame()
                            onActionSelected(1)
                            return
                        }
                    }
                    hidePopup()
                } catch (e: Exception) {
                    ErrorLogger.logError(OnlineGamePlayActivity::class.java.simpleName, e)
                }
            } else {
                onActionSelected(6)
            }
        }
    }

    /**
     * Handles the chat controls. Every case calls methods of this class or the manager.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivChatSendCTA -> {
                if (chatBlocked) {
                    Toast.makeText(this, getString(R.string.please_unblock_chat),
                            Toast.LENGTH_LONG).show()
                } else {
                    // An empty input only hides the keyboard. A non-empty one closes the panel,
                    // becomes latestChat under sender 1 and is sent. It shows as a bubble the next
                    // time the panel opens.
                    if (findViewById<EditText>(R.id.etTextChat).text != null &&
                            findViewById<EditText>(R.id.etTextChat).text.isNotEmpty()) {
                        try {
                            dismissChatPanel()

                            val chatMsg = findViewById<EditText>(R.id.etTextChat).text.toString()

                            if (latestChat != null) {
                                previousChat = latestChat
                            }
                            latestChat = Pair(1, chatMsg)
                            AnalyticsTracker.logEventWithCategory("ChatMessageSent",
                                    "ChatMessageSent", "ChatMessageSent", "ChatMessageSent")
                            gamePlayManager?.sendChatMessage(chatMsg)
                        } catch (e: Exception) {
                            ErrorLogger.logError(OnlineGamePlayActivity::class.java.simpleName, e)
                        }
                    }

                    hideKeyboard()
                }
            }
            // Closes the text panel and opens the SDK's emoji picker, keeping its view so other
            // paths can close it.
            R.id.ivEmojiChat -> {
                dismissChatPanel()
                openChatView = gamePlayManager?.openChat(findViewById(R.id.popupView))
            }
            R.id.ivTextChat -> {
                if (openChatView != null) {
                    gamePlayManager?.closeChat(findViewById(R.id.popupView), false)
                    openChatView = null
                }
                showChatPanel()
            }
            R.id.ivTextChatClose -> {
                dismissChatPanel()
            }
            // Toggles the block, swaps the button label and shows a toast describing the new
            // state. Blocking drops incoming chat and stops sending until it is undone.
            R.id.tvBlockChatCTA -> {
                if (chatBlocked) {
                    Toast.makeText(this, getString(R.string.unblock_chat_desc),
                            Toast.LENGTH_LONG).show()
                    findViewById<TextView>(R.id.tvBlockChatCTA).text = getString(R.string.block_chat)
                    chatBlocked = false
                    AnalyticsTracker.logEventWithCategory("ChatUnBlocked",
                            "ChatUnBlocked", "ChatUnBlocked", "ChatUnBlocked")
                } else {
                    Toast.makeText(this, getString(R.string.block_chat_desc),
                            Toast.LENGTH_LONG).show()
                    findViewById<TextView>(R.id.tvBlockChatCTA).text = getString(R.string.unblock_chat)
                    chatBlocked = true
                    AnalyticsTracker.logEventWithCategory("ChatBlocked",
                            "ChatBlocked", "ChatBlocked", "ChatBlocked")
                }
            }
        }
    }

    /**
     * Wires the chat controls to onClick. The panel container also gets this listener, which makes
     * it clickable; it matches no case, so taps on it stop there and do not reach the board.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FontHelper.applyBoldTextView(findViewById(R.id.etTextChat), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvBlockChatCTA), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvEmojiChatP1), this)
        FontHelper.applyBoldTextView(findViewById(R.id.tvEmojiChatP2), this)

        findViewById<ImageView>(R.id.ivChatSendCTA).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBlockChatCTA).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivTextChatClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivEmojiChat).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivEmojiChat).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivTextChat).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivTextChat).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clChatPanelContainer).setOnClickListener(this)

        AnalyticsTracker.logSelectItem("OnlineGamePlayActivity")

        // The restart flag is taken only when the saved key exists and is true, so
        // activityRestarted stays false otherwise.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_activity_restart")
                && savedInstanceState.getBoolean("extra_activity_restart")) {
            activityRestarted = savedInstanceState.getBoolean("extra_activity_restart")
        }
    }

    override fun onDestroy() {
        // The turn clock would otherwise go on ticking on this screen's views.
        turnTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Called by the model when it is ready. On the opponent's turn it replays the rest of
     * opponentMove: the next boneyard id without a note, a pass, or a play. Against the bot it
     * draws a random domino when stuck, otherwise it runs the turn logic.
     */
    override fun onGameReady() {
        if (!gameState!!.roundResult.isFinished() && !gameState!!.gameResult.isFinished()) {
            if (gameState!!.currentHand.player == PlayerId.PLAYER_TWO) {
                if (opponentMove != null) {
                    if (opponentMove!!.boneyardPickedDominoIds != null &&
                            opponentMove!!.boneyardPickedDominoIds!!.size > 0) {
                        val dominoId = opponentMove!!.boneyardPickedDominoIds!!.removeAt(0)
                        gameState!!.drawFromBoneyard(dominoId)
                        return
                    }
                    if (opponentMove!!.isPassed) {
                        showPlayerNote(gameState!!.currentHand.player,
                                resources.getString(R.string.skip_opponent_move_message),
                                2000)
                        gameState!!.passTurn()
                        return
                    }
                    gameState!!.playOpponentMove(opponentMove!!.dominoId, opponentMove!!.connectDominoId)
                    return
                }
                if (gameState!!.isBotOpponent) {
                    if (gameState!!.getPossibleMoveCount() == 0 && gameState!!.isDrawingAllowed() &&
                            !gameState!!.canPass()) {
                        gameState!!.drawFromBoneyard(gameState!!.randomBoneyardDominoId())
                        return
                    }
                    onPlayerTurnChanged(gameState!!.currentHand.player)
                }
                return
            }
            // On the player's own turn the boneyard closes once a legal move exists. If passing is
            // possible it closes and the turn logic runs again to pass. Otherwise it stays open
            // for further draws.
            if (gameState!!.getPossibleMoveCount() > 0) {
                gameState!!.hideBoneyard()
                return
            }
            if (gameState!!.canPass()) {
                gameState!!.hideBoneyard()
                onPlayerTurnChanged(gameState!!.currentHand.player)
            }
            return
        }
        // A finished round or match is handled through onPlayerTurnChanged, which ends the round.
        onPlayerTurnChanged(gameState!!.currentHand.player)
    }

    /**
     * The model has dealt the hands. Against the bot only the popup is hidden. Against a human,
     * the loader shows when this side starts and is hidden when the opponent starts. The hands are
     * sent with playerTwoHand first, and the receiving side deals them in handleOpponentTurn.
     */
    override fun showBoardState(playerOneHand: ArrayList<Int>, playerTwoHand: ArrayList<Int>,
        boneyard: ArrayList<Int>) {
        if (gameState!!.isBotOpponent) {
            hidePopup()
            return
        }
        if (gameState!!.startingPlayer == PlayerId.PLAYER_TWO)
            hidePopup()
        else
            showLoader()
        gamePlayManager?.sendMove(Gson().toJson(OnlineGameData(Move(playerTwoHand, playerOneHand, boneyard), false)))
    }

    /**
     * Shows "Round N" at full opacity, then fades it out over 250 ms starting 1 s later. It then
     * starts the turn UI for whoever holds the current hand, and the bot plays at once when that
     * is the opponent.
     */
    override fun onTurnEnded() {
        findViewById<TextView>(R.id.tvRound).alpha = 1f
        findViewById<TextView>(R.id.tvRound).text = "Round " + gameState!!.roundNumber
        findViewById<TextView>(R.id.tvRound).postDelayed({
            findViewById<TextView>(R.id.tvRound).animate().alpha(0f).setDuration(250).start()
        }, 1000)

        if (gameState!!.currentHand.player == PlayerId.PLAYER_ONE) {
            onOwnTurnStart()
        } else {
            onOpponentTurnStart()
            if (gameState!!.isBotOpponent) {
                playOpponentBotTurn()
            }
        }
    }

    /**
     * Every online match is fixed at three rounds.
     */
    override val roundCount: Int get() = 3
}
