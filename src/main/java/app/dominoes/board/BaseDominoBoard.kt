/*
 * Runs one two-player dominoes table on Android views. It builds and shuffles the 28-tile set,
 * deals seven tiles to each hand with an animation, works out legal moves, places tiles on a grid
 * of anchor points and scales that grid to fit the board view. A round goes from shuffle to deal,
 * then to the two-hand dealDominoes, then to a delayed startPlay. After that, switchTurn
 * alternates between touch input for player one and startComputerMove or playOpponentMove for
 * player two. Both paths end in placeDomino, layoutDominoes and a delayed switchTurn. All methods
 * share the mutable fields (tiles indexed by id, hands, boneyard, laid order, possibleMoves,
 * open-end arrays); only move scoring leaves the main thread. The hosting activity is cast to
 * BaseGamePlayActivity for every callback.
 */
package app.dominoes.board

import android.animation.Animator
import android.app.Activity
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.audio.SoundManager
import com.selrivio.dominoes.model.DifficultyLevel
import com.selrivio.dominoes.model.FPoint
import com.selrivio.dominoes.model.GameResult
import com.selrivio.dominoes.model.GameVariant
import com.selrivio.dominoes.model.Move
import com.selrivio.dominoes.model.PausedGame
import com.selrivio.dominoes.model.PlayerId
import com.selrivio.dominoes.model.RoundResult
import com.selrivio.dominoes.model.SoundType
import com.selrivio.dominoes.model.Vector
import com.selrivio.dominoes.view.activity.BaseGamePlayActivity
import com.selrivio.dominoes.R
import com.selrivio.sdk.entity.PlayerInfo
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import app.game.domino.Domino
import app.game.domino.DominoHand
import app.storage.GameStatsDao
import java.util.Collections
import java.util.Random
import kotlin.math.roundToInt
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * gameMode changes behaviour in a few places. In mode 1, deal always marks the tiles distributed
 * and quitGame deletes the paused-game record. In mode 3, the PLAYER_TWO side waits in deal unless
 * botOpponent is set, the winning score is forced to 50, and isRuleEnabled reads playerInfo, which
 * must then be non-null. Subclasses provide finishRound, and the ALL_FIVES_DOMINOES paths cast
 * this to AllFivesGame.
 */
abstract class BaseDominoBoard(
    private val gameMode: Int,
    private val activity: Activity,
    val rootView: ViewGroup
) : Game {

    /**
     * Grid-unit limits that findNextPlacement checks before letting a branch grow further.
     * layoutDominoes recomputes them from the number of laid tiles, and shuffle zeroes them.
     */
    private var maxSpanX = 0
    private var maxSpanY = 0

    /**
     * Deals seven tiles to each hand from the shuffled boneyard, alternating one pick per player,
     * and records the holder of the highest double as openingPlayer when the highest-double rule
     * is enabled. It then hands the three lists to the activity and starts the deal animation.
     */
    override fun deal() {
        // In gameMode 3 the PLAYER_TWO side does not deal until botOpponent is set.
        if (gameMode == 3 && getRoomRole() == PlayerId.PLAYER_TWO) {
            if (!isBotOpponent()) {
                return
            }
        }
        // Starts at -1 so that any double, including one whose pip value is 0, beats it on the
        // strict greater-than test.
        var highestDouble = -1
        val player1Dominos = ArrayList<Int>()
        val player2Dominoes = ArrayList<Int>()
        // Pick one deal and one player whose dealt domino may be swapped for a double
        val swapRound = Random().nextInt(7)
        // swapPlayerId is 1 or 2 and is compared with the players' id() values; swapRound is in
        // 0..6.
        val swapPlayerId = Random().nextInt(2) + 1

        // Each pass takes one random tile for player one and then one for player two. Tiles are
        // removed as they are taken, so the two hands can never share an id.
        for (i in 0 until 7) {
            var playerOneDominoId = boneyard[Random().nextInt(boneyard.size)]
            // The swap applies only while no opener is known. As soon as either hand receives a
            // double, openingPlayer stops being NONE and later passes skip the swap entirely.
            if (isRuleEnabled() && openingPlayer == PlayerId.NONE) {
                if (swapRound == i && swapPlayerId == PlayerId.PLAYER_ONE.id() && !getDominoCard(playerOneDominoId).isDouble) {
                    for (domino in boneyard) {
                        if (getDominoCard(domino).isDouble) {
                            playerOneDominoId = domino
                            break
                        }
                    }
                }
            }

            // Kotlin's remove on a list of Int removes by value, not by index, so this takes out
            // the tile id that was just chosen.
            boneyard.remove(playerOneDominoId)
            player1Dominos.add(playerOneDominoId)
            if (isRuleEnabled()) {
                val dominoCard = getDominoCard(playerOneDominoId)
                // pips[0] is enough to rank a double because both its pips are equal. Comparing
                // 6-6 after 4-4, for example, moves openingPlayer to whoever got 6-6.
                if (dominoCard.isDouble && dominoCard.pips[0] > highestDouble) {
                    highestDouble = dominoCard.pips[0]
                    openingPlayer = PlayerId.PLAYER_ONE
                }
            }
            var playerTwoDominoId = boneyard[Random().nextInt(boneyard.size)]

            if (isRuleEnabled() && openingPlayer == PlayerId.NONE) {
                if (swapRound == i && swapPlayerId == PlayerId.PLAYER_TWO.id() && !getDominoCard(playerOneDominoId).isDouble) {
                    for (domino in boneyard) {
                        if (getDominoCard(domino).isDouble) {
                            playerTwoDominoId = domino
                            break
                        }
                    }
                }
            }

            boneyard.remove(playerTwoDominoId)
            player2Dominoes.add(playerTwoDominoId)
            if (isRuleEnabled()) {
                val dominoCard = getDominoCard(playerTwoDominoId)
                if (dominoCard.isDouble && dominoCard.pips[0] > highestDouble) {
                    highestDouble = dominoCard.pips[0]
                    openingPlayer = PlayerId.PLAYER_TWO
                }
            }
        }
        (activity as BaseGamePlayActivity).showBoardState(player1Dominos, player2Dominoes, boneyard)

        // roundResult reaches DOMINOES_DISTRIBUTED here only in these cases. Otherwise startPlay
        // sets it after the deal animation, and a later startPlay starts the round.
        if (gameMode == 1 || isBotOpponent() || openingPlayer == PlayerId.PLAYER_TWO) {
            roundResult = RoundResult.DOMINOES_DISTRIBUTED
        }
        // Adds the tiles to the hands, animates them and lays out the rest of the boneyard. It
        // then schedules startPlay once the deal animation has had time to run.
        dealDominoes(player1Dominos, player2Dominoes)
    }

    /**
     * Lays out the two dealt hands and the leftover boneyard. It assumes both lists hold at least
     * seven ids. Each dealt tile starts as a face-down preview view just left of the board and is
     * handed to its hand's placeDomino with a growing delay. The boneyard tiles are packed into
     * two rows inside flBoneyardDominoes.
     */
    private fun dealDominoes(player1Dominos: ArrayList<Int>, player2Dominoes: ArrayList<Int>) {
        var delay = DominoBoardLayout.tapDelay
        // Every dealt tile flies in from this single point: one scaled tile width to the left of
        // boardView, at its vertical middle.
        val tileStartBase = FPoint(boardView.x - DominoBoardLayout.scaledTileWidth(DominoBoardLayout.scale), boardView.y + boardView.height / 2)
        SoundManager.playSound(SoundType.BONEYARD_APPEAR)

        for (i in 0 until 7) {
            val player1Domino = player1Dominos[i]
            // The id is added to the hand before placeDomino runs, so the hand's layout already
            // counts this tile when it positions it.
            playerOne.addDominoId(player1Domino)
            val player1Card = getDominoCard(player1Domino)
            player1Card.view = createPreviewDomino(boardView, tileStartBase, DominoBoardLayout.scale)
            playerOne.placeDomino(player1Domino, dominoCards, delay)
            // Player one's tile goes out at delay, player two's at delay + 25, and the next pair
            // 65 ms after the previous pair. The last player-two tile therefore starts at tapDelay
            // + 415.
            delay += 25

            val player2Domino = player2Dominoes[i]
            playerTwo.addDominoId(player2Domino)
            val player2Card = getDominoCard(player2Domino)
            player2Card.view = createPreviewDomino(boardView, tileStartBase, DominoBoardLayout.scale)
            playerTwo.placeDomino(player2Domino, dominoCards, delay)
            delay += 40
        }

        // The remaining boneyard is laid out in two rows
        val columns = boneyard.size / 2
        var marginStart = activity.resources.getDimension(com.selrivio.sdk.R.dimen.padding_6)
        val padding = activity.resources.getDimension(com.selrivio.sdk.R.dimen.padding_10)
        val extraLimit = (columns - 1).toFloat()
        val totalPadding = padding * 3
        // The frame width is shared among the columns, after removing one margin between each pair
        // of columns and three paddings. For example, a 700-px frame with 6-px margins and 10-px
        // padding gives (700 − 36 − 30) / 7 ≈ 90.6 px per tile.
        var tileWidthBase = (rootView.findViewById<FrameLayout>(R.id.flBoneyardDominoes).width.toFloat() - marginStart * extraLimit - totalPadding) / columns.toFloat()
        // A boneyard tile is never drawn wider than a tile on the board.
        if (tileWidthBase > DominoBoardLayout.scaledTileWidth(DominoBoardLayout.scale)) {
            tileWidthBase = DominoBoardLayout.scaledTileWidth(DominoBoardLayout.scale)
        }
        val availableHeight = rootView.findViewById<FrameLayout>(R.id.flBoneyardDominoes).height.toFloat() - totalPadding
        var tileHeightBase = availableHeight / 2
        // Links width and height through unscaleByAspect and scaleByAspect, so whichever limit is
        // tighter (the column width or half the usable height) sets both sizes.
        if (DominoBoardLayout.unscaleByAspect(tileWidthBase) > tileHeightBase) {
            tileWidthBase = DominoBoardLayout.scaleByAspect(tileHeightBase)
        } else {
            tileHeightBase = DominoBoardLayout.unscaleByAspect(tileWidthBase)
        }
        val tileScaleBase = DominoBoardLayout.normalizeWidth(tileWidthBase)
        // This is the gap that would spread the fixed-width columns across the whole frame. The
        // next lines keep the smaller of this gap and the padding_6 margin, so the rows never
        // overflow.
        val endMargin = (rootView.findViewById<FrameLayout>(R.id.flBoneyardDominoes).width - columns.toFloat() * tileWidthBase - totalPadding) / extraLimit
        if (!(endMargin > marginStart)) {
            marginStart = endMargin
        }
        // Android scales a view around its centre by default, so a shrunk tile's visible top sits
        // lower than its y value. scaleOffset pulls each row back up by (1 − scale) ×
        // halfTileHeight / 2. At scale 0.8 that is 0.1 × halfTileHeight.
        val scaleOffset = (1 - tileScaleBase) * DominoBoardLayout.halfTileHeight / 2
        var posX = padding
        var posY = padding - scaleOffset
        for ((index, tile) in boneyard.withIndex()) {
            val dominoTile = getDominoCard(tile)
            val view = createPreviewDomino(rootView.findViewById<FrameLayout>(R.id.flBoneyardDominoes), FPoint(posX, posY), tileScaleBase)
            dominoTile.view = view
            posX += tileWidthBase + marginStart
            // After the last column of the first row, the layout wraps to the second row. It also
            // stores the width left unused to the right of the first row in
            // DominoBoardLayout.sideMargin.
            if (index == columns - 1) {
                posY += tileHeightBase + padding - scaleOffset
                DominoBoardLayout.sideMargin = rootView.findViewById<FrameLayout>(R.id.flBoneyardDominoes).width - (posX + padding)
                posX = padding
            }
        }
        // Posted on boardView, so startPlay runs on the main thread dealDelay milliseconds after
        // the layout is scheduled.
        boardView.postDelayed({ onDealAnimationDone() }, DominoBoardLayout.dealDelay)
    }

    private fun onDealAnimationDone() {
        startPlay()
    }

    /**
     * Called from switchTurn after possibleMoves has been rebuilt for the new mover, and from
     * onBoneyardPicked after a draw.
     */
    abstract fun finishRound()

    /**
     * Inflates a round-score badge over a domino's current view and shows its pip total, for
     * example 11 for a 5-6. The badge is green when player one won and orange otherwise. It grows
     * from 0.1 to 1.1 scale, then settles back to 1, and is returned so the caller can remove it
     * later. The domino must already have a view.
     */
    private fun createPointsView(domino: Domino, winnerPlayerID: PlayerId): View {
        val pointsView = activity.layoutInflater.inflate(com.selrivio.dominoes.R.layout.points_view, boardView, false)
        // Integer arithmetic: a 90-px-wide domino gets a 60-px badge, centred on the domino, with
        // 30-px text.
        val pointsSize = domino.view!!.width * 2 / 3
        val pointsX = domino.view!!.x + (domino.view!!.width / 2) - pointsSize / 2
        val pointsY = domino.view!!.y + (domino.view!!.height / 2) - pointsSize / 2
        pointsView.x = pointsX
        pointsView.y = pointsY
        boardView.addView(pointsView)
        val pointsLayoutParams = pointsView.layoutParams
        pointsLayoutParams.width = pointsSize
        pointsLayoutParams.height = pointsSize
        pointsView.scaleX = 0.1f
        pointsView.scaleY = 0.1f
        pointsView.layoutParams = pointsLayoutParams
        pointsView.findViewById<TextView>(R.id.tvPoints).setTextSize(TypedValue.COMPLEX_UNIT_PX, pointsSize * 0.5f)
        pointsView.findViewById<TextView>(R.id.tvPoints).text = (domino.pips[0] + domino.pips[1]).toString()
        if (winnerPlayerID == PlayerId.PLAYER_ONE) {
            pointsView.findViewById<TextView>(R.id.tvPoints).background = activity.resources.getDrawable(com.selrivio.dominoes.R.drawable.points_green_bg)
        } else {
            pointsView.findViewById<TextView>(R.id.tvPoints).background = activity.resources.getDrawable(com.selrivio.dominoes.R.drawable.points_orange_bg)
        }
        pointsView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(DominoBoardLayout.snapDuration).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // The second, accelerating step clears the listener so that it does not fire again
            // when this step ends.
            override fun onAnimationEnd(animation: Animator) {
                pointsView.animate().scaleX(1f).scaleY(1f)
                    .setInterpolator(AccelerateInterpolator())
                    .setDuration(DominoBoardLayout.blinkDelay)
                    .setListener(null)
                    .start()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        }).start()
        return pointsView
    }

    // Rates a computer move; startComputerMove sorts the moves so that the lowest score comes first
    private fun scoreMove(dominoId: Int, connectId: Int): Int {
        // Builds the open ends that would exist after placing dominoId on connectId, and adds up
        // those ends for ALL_FIVES_DOMINOES. It then counts how many of player one's tiles could
        // follow the new ends, and, for a move onto an existing tile, adds the best
        // multiple-of-five reply player one could make. Lower values are better for the computer:
        // its own scoring sum lowers the result, and every option left to the opponent raises it.
        val firstPip = getDominoCard(dominoId).pips[0]
        val secondPip = getDominoCard(dominoId).pips[1]
        val endCount = openEndDominoIds.size
        // Sized to the current number of ends: 2 normally, or 4 when shuffle has prepared spinner
        // arms.
        val newOpenEnds = IntArray(endCount)
        val newOpenEndIds = IntArray(openEndDominoIds.size)
        if (connectId != -1) {
            var replaced = false
            for (end in 0 until openEndDominoIds.size) {
                if (replaced) {
                    newOpenEnds[end] = openEndDominoValues[end]
                    newOpenEndIds[end] = openEndDominoIds[end]
                } else if (openEndDominoIds[end] == connectId) {
                    if (firstPip == openEndDominoValues[end]) {
                        newOpenEnds[end] = secondPip
                        newOpenEndIds[end] = dominoId
                    } else {
                        // This end sits on connectId but shows neither pip, so it is copied
                        // unchanged and the search moves to the next end without marking a
                        // replacement.
                        if (secondPip != openEndDominoValues[end]) {
                            newOpenEnds[end] = openEndDominoValues[end]
                            newOpenEndIds[end] = openEndDominoIds[end]
                            continue
                        }
                        newOpenEnds[end] = firstPip
                        newOpenEndIds[end] = dominoId
                    }
                    replaced = true
                } else {
                    newOpenEnds[end] = openEndDominoValues[end]
                    newOpenEndIds[end] = openEndDominoIds[end]
                }
            }
        } else {
            // Opening move: the two chain ends become the tile's own pips. With four ends, the
            // spinner arms open only if the tile is a double and the arms are still unset (-1).
            for (end in 0 until 2) {
                newOpenEnds[end] = getDominoCard(dominoId).pips[end]
            }
            if (openEndDominoIds.size > 2) {
                if (openEndDominoValues[2] == -1 && getDominoCard(dominoId).isDouble) {
                    newOpenEnds[2] = getDominoCard(dominoId).pips[0]
                    newOpenEnds[3] = getDominoCard(dominoId).pips[0]
                } else {
                    newOpenEnds[2] = openEndDominoValues[2]
                    newOpenEnds[3] = openEndDominoValues[3]
                }
            }
        }
        val spinnerOpened: Boolean
        // A double played while the spinner arms are still unset opens both arms with its own pip.
        // spinnerOpened then keeps those arms out of this move's sum.
        if (openEndDominoValues.size == 4 && openEndDominoValues[2] == -1 && getDominoCard(dominoId).isDouble) {
            newOpenEnds[2] = getDominoCard(dominoId).pips[0]
            newOpenEndIds[2] = dominoId
            newOpenEnds[3] = getDominoCard(dominoId).pips[0]
            newOpenEndIds[3] = dominoId
            spinnerOpened = true
        } else {
            spinnerOpened = false
        }
        // Only ALL_FIVES_DOMINOES adds anything here. Ends with value -1 are skipped, and so are
        // arms 2 and 3 while their tile is still played or the spinner has just been opened; a
        // double on an end counts twice. For example, plain ends 6 and 4 give 10, while 6 and a
        // 4-4 give 14.
        var openEndSum = 0
        for (end in 0 until openEndDominoValues.size) {
            if (gameVariant() == GameVariant.ALL_FIVES_DOMINOES && newOpenEndIds[end] != -1) {
                if (end > 1 && (getDominoCard(newOpenEndIds[end]).isPlayed || spinnerOpened) || newOpenEnds[end] == -1) {
                    openEndSum += 0
                } else {
                    openEndSum += newOpenEnds[end]
                    if (getDominoCard(newOpenEndIds[end]).isDouble) {
                        openEndSum += newOpenEnds[end]
                    }
                }
            }
        }
        // A sum that is a multiple of five lowers the score by the points it would earn: 10 gives
        // -2, and 14 gives 0. In other variants the sum stays 0, which also gives 0.
        var score = if (openEndSum % 5 == 0) 0 - openEndSum / 5 else 0
        val scoringSums = ArrayList<Int>()
        // For each tile in player one's hand, one point is added for the first new end it could
        // follow. Setting endIndex to the end count stops the scan, so each hand tile counts at
        // most once.
        for (handIndex in 0 until playerOne.dominoIds.size) {
            var endIndex = 0
            while (endIndex < openEndDominoValues.size) {
                val matchId: Int
                if (getDominoCard(playerOne.dominoIds[handIndex]).pips[0] != newOpenEnds[endIndex]
                    && getDominoCard(playerOne.dominoIds[handIndex]).pips[1] != newOpenEnds[endIndex]) {
                    matchId = -1
                } else {
                    score++
                    // The remaining ends are not checked for this domino
                    endIndex = openEndDominoValues.size
                    matchId = playerOne.dominoIds[handIndex]
                }
                if (matchId != -1 && getDominoCard(matchId).isDouble) {
                    var matchingCount = 0
                    for (layedIndex in 0 until layedDominoIds.size) {
                        if (getDominoCard(layedDominoIds[layedIndex]).pips[0] == getDominoCard(matchId).pips[0]
                            || getDominoCard(layedDominoIds[layedIndex]).pips[1] == getDominoCard(matchId).pips[0]) {
                            matchingCount++
                        }
                    }
                    // This applies only to a move onto an existing tile. A matching double in
                    // player one's hand adds one more when more than three laid tiles show its pip
                    // and its id is 18 or more, or when more than five do and its id is below 18.
                    if (connectId != -1) {
                        if (matchingCount <= 3 || matchId < 18) {
                            if (matchingCount > 5 && matchId >= 18) {
                                score += 2
                            } else if (matchingCount > 5) {
                                score++
                            }
                        } else {
                            score++
                        }
                    }
                }
                // Estimates player one's best reply in ALL_FIVES_DOMINOES. Starting from this
                // move's sum, each end the reply tile matches has its value taken out (twice for a
                // double end) and the tile's other pip added. A double matching an end adds its
                // pip once more. For example, with ends 6 and 4 (sum 10), a reply 6-1 gives 10 − 6
                // + 1 = 5 and is recorded, while 4-1 gives 7 and is not.
                if (matchId != -1 && gameVariant() == GameVariant.ALL_FIVES_DOMINOES) {
                    val matchFirst = getDominoCard(matchId).pips[0]
                    val matchSecond = getDominoCard(matchId).pips[1]
                    var sum = openEndSum
                    for (end in 0 until endCount) {
                        if (matchFirst == matchSecond && matchFirst == newOpenEnds[end]) {
                            sum = sum - matchFirst + matchSecond * 2
                        } else if (matchFirst == newOpenEnds[end]) {
                            if (end <= 1 || !getDominoCard(newOpenEndIds[end]).isPlayed) {
                                var reduced = sum - matchFirst
                                if (getDominoCard(newOpenEndIds[end]).isDouble) {
                                    reduced -= matchFirst
                                }
                                sum = reduced + matchSecond
                                if (matchFirst != matchSecond) {
                                    continue
                                }
                            }
                            sum += matchSecond
                        } else if (matchSecond == newOpenEnds[end]) {
                            if (end <= 1 || !getDominoCard(newOpenEndIds[end]).isPlayed) {
                                var reduced = sum - matchSecond
                                if (getDominoCard(newOpenEndIds[end]).isDouble) {
                                    reduced -= matchSecond
                                }
                                sum = reduced + matchFirst
                                if (matchFirst != matchSecond) {
                                    continue
                                }
                            }
                            sum += matchFirst
                        }
                    }
                    if (sum % 5 == 0) {
                        scoringSums.add(sum)
                    }
                }
                endIndex++
            }
        }
        // Picks the largest recorded reply sum, or 0 when none was a multiple of five.
        var bestSum: Int
        if (scoringSums.size > 0) {
            bestSum = 0
            for (i in 0 until scoringSums.size) {
                if (scoringSums[i] > bestSum) {
                    bestSum = scoringSums[i]
                }
            }
        } else {
            bestSum = 0
        }
        val bonus = if (gameVariant() == GameVariant.ALL_FIVES_DOMINOES) bestSum else 0
        // For a move onto an existing tile, the opponent's best reply is added in scoring units,
        // so a possible reply worth 15 makes the move 3 worse. Opening moves leave out the reply
        // bonus.
        return if (connectId != -1) score + bonus / 5 else score
    }

    /**
     * Builds a points badge over each tile still held by the round's loser. When player one won,
     * that means player two's tiles; when player two won, player one's tiles. Player one's tile
     * flags are cleared whoever won. The returned views belong to boardView, and the caller has to
     * remove them.
     */
    override fun showPointsViews(): List<View> {
        val views = ArrayList<View>()
        if (!playerTwo.isEmpty()) {
            for (domino in playerTwo.dominoIds) {
                val dominoCard = getDominoCard(domino)
                if (roundResult.playerOneWon()) {
                    views.add(createPointsView(dominoCard, PlayerId.PLAYER_ONE))
                }
            }
        }

        if (!playerOne.isEmpty()) {
            for (domino in playerOne.dominoIds) {
                val dominoCard = getDominoCard(domino)
                dominoCard.setFlags(false, false)
                if (roundResult.playerTwoWon()) {
                    views.add(createPointsView(dominoCard, PlayerId.PLAYER_TWO))
                }
            }
        }
        return views
    }

    /**
     * Slides the boneyard panel in from x = boardWidth to handOffsetOne after hintDuration. The
     * empty listener matters: a ViewPropertyAnimator keeps its listener for later animations, so
     * without it, hideBoneyard's end handler could set the panel invisible again when this
     * slide-in ends.
     */
    override fun showBoneyard() {
        SoundManager.playSound(SoundType.BONEYARD_APPEAR)
        rootView.findViewById<ConstraintLayout>(R.id.clBoneyard).x = DominoBoardLayout.boardWidth
        rootView.findViewById<ConstraintLayout>(R.id.clBoneyard).visibility = View.VISIBLE
        rootView.findViewById<ConstraintLayout>(R.id.clBoneyard).animate().x(DominoBoardLayout.handOffsetOne)
            .setDuration(DominoBoardLayout.flashDuration)
            .setStartDelay(DominoBoardLayout.hintDuration)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            }).start()
    }

    /**
     * Slides the panel back to boardWidth and hides it when the slide ends. Hiding is left to the
     * listener so the panel stays visible while it moves.
     */
    override fun hideBoneyard() {
        rootView.findViewById<ConstraintLayout>(R.id.clBoneyard).animate().x(DominoBoardLayout.boardWidth)
            .setDuration(DominoBoardLayout.flashDuration)
            .setStartDelay(DominoBoardLayout.hintDuration)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    rootView.findViewById<ConstraintLayout>(R.id.clBoneyard).visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            }).start()
    }

    /**
     * Only after the round has finished: reloads each of player two's tiles and drops it by 60% of
     * its height, one every 200 ms. Returns how long the sequence takes, 200 per tile plus 100.
     * Three tiles give 700, and an empty hand or an unfinished round gives 0.
     */
    override fun revealPlayerTwoDominoes(): Long {
        var timeLimit = 0L
        if (roundResult.isFinished()) {
            if (!playerTwo.isEmpty()) {
                for (domino in playerTwo.dominoIds) {
                    val dominoCard = getDominoCard(domino)
                    dominoCard.reloadDomino(activity)
                    dominoCard.view!!.animate().y(dominoCard.view!!.y + (dominoCard.view!!.height * 0.6f))
                        .setDuration(200L)
                        .setStartDelay(timeLimit)
                        .start()
                    timeLimit += 200
                }
                timeLimit += 100
            }
        }
        return timeLimit
    }

    override fun getHand(playerId: PlayerId): DominoHand {
        return if (playerId == PlayerId.PLAYER_ONE)
            playerOne else playerTwo
    }

    /**
     * markConnectionLost and markDrawn change the result only while the game is IN_PROCESS, so a
     * result that is already decided is never overwritten.
     */
    override fun markConnectionLost() {
        if (gameResult == GameResult.IN_PROCESS) {
            gameResult = GameResult.CONNECTION_LOST
        }
    }

    override fun getCurrentHand(): DominoHand {
        return if (currentTurn == PlayerId.PLAYER_ONE) playerOne else playerTwo
    }

    override fun markDrawn() {
        if (gameResult == GameResult.IN_PROCESS) {
            gameResult = GameResult.DRAW
        }
    }

    override fun setPlayerInfo(info: PlayerInfo?) {
        playerInfo = info
    }

    /**
     * A player wins the round by going out (the _DOMINO results) or when the opponent is blocked.
     * Every other round state reports NONE.
     */
    override fun getWinner(): PlayerId {
        return when (roundResult) {
            RoundResult.PLAYER_ONE_DOMINO, RoundResult.PLAYER_TWO_BLOCKED -> PlayerId.PLAYER_ONE
            RoundResult.PLAYER_TWO_DOMINO, RoundResult.PLAYER_ONE_BLOCKED -> PlayerId.PLAYER_TWO
            else -> PlayerId.NONE
        }
    }

    override fun getRoundNumber(): Int {
        return roundNumber
    }

    /**
     * Chooses player two's move. Every legal (tile, target) pair is scored and sorted from best to
     * worst for the computer, and the difficulty decides which row to take. There must be at least
     * one possible move: with none, the random draw is nextInt(0), which throws.
     */
    override fun startComputerMove() {
        // Scoring runs on a pool thread, and the chosen move goes back through mainThreadExecutor
        // because playOpponentMove touches views.
        CustomThreadPoolExecutor.threadPoolExecutor.execute {
            var bestMoveId = 0
            var connectDominoId = -1
            // Each row holds [tile id, scoreMove result, 0, target id]. The table has room for 100
            // rows.
            val moveScores = Array(100) { IntArray(4) }
            var moveCount = 0
            // Is a domino already layed?
            if (layedDominoIds.size >= 1) {
                for (tierDominoId in possibleMoves.keys) {
                    for (connectId in possibleMoves[tierDominoId]!!) {
                        moveScores[moveCount][0] = tierDominoId
                        moveScores[moveCount][1] = scoreMove(tierDominoId, connectId)
                        moveScores[moveCount][2] = 0
                        moveScores[moveCount][3] = connectId
                        moveCount++
                    }
                }
                // Bubble sort in ascending order of column 1 plus column 2. Column 2 is always 0,
                // so rows end up ordered by score, best first.
                for (tierDominoId in 1 until moveCount) {
                    for (i in 0 until moveCount - tierDominoId) {
                        if (moveScores[i][1] + moveScores[i][2] > moveScores[i + 1][1] + moveScores[i + 1][2]) {
                            val temp = moveScores[i]
                            moveScores[i] = moveScores[i + 1]
                            moveScores[i + 1] = temp
                        }
                    }
                }
                val r = Random()
                var `in`: Int
                var maxTotalDotsInDominoes = 0
                // The triangular number 1 + 2 + … + moveCount. For four moves this is 10, so the
                // draw below lies in 0..9.
                for (i in 1..moveCount) {
                    maxTotalDotsInDominoes += i
                }
                `in` = r.nextInt(maxTotalDotsInDominoes)

                // Computer level
                if (getDifficulty() == DifficultyLevel.MEDIUM) {
                    val minindex = r.nextInt(moveCount)
                    bestMoveId = moveScores[minindex][0]
                    connectDominoId = moveScores[minindex][3]
                } else if (getDifficulty() == DifficultyLevel.HARD) {
                    bestMoveId = moveScores[0][0]
                    connectDominoId = moveScores[0][3]
                } else if (getDifficulty() == DifficultyLevel.EASY) {
                    bestMoveId = moveScores[moveCount - 1][0]
                    connectDominoId = moveScores[moveCount - 1][3]
                } else {
                    // Walks the running totals 1, 3, 6, 10… and stops at the first total that
                    // reaches the draw. With four rows, draws 0–1 pick row 0, 2–3 row 1, 4–6 row 2
                    // and 7–9 row 3, so weaker moves are slightly more likely.
                    var ndx = 0
                    for (i in 1..moveCount) {
                        ndx += i
                        if (ndx >= `in`) {
                            bestMoveId = moveScores[i - 1][0]
                            connectDominoId = moveScores[i - 1][3]
                            break
                        }
                    }
                }
                if (connectDominoId == -1) {
                    connectDominoId = possibleMoves[bestMoveId]!![0]
                }
            } else {
                // Empty board: updatePossibleMoves gives every tile the single target -1, so each
                // tile gets one row. After sorting, the row with the highest score is played.
                var mindex = 0
                for (tierDominoId in possibleMoves.keys) {
                    moveScores[mindex][0] = tierDominoId
                    val subDominoes = possibleMoves[tierDominoId]!!.size
                    for (ndx in 0 until subDominoes) {
                        moveScores[mindex][1] = scoreMove(tierDominoId, possibleMoves[tierDominoId]!![ndx])
                        moveScores[mindex][3] = possibleMoves[tierDominoId]!![ndx]
                        moveScores[mindex][2] = 0
                    }
                    mindex++
                }
                for (tierDominoId in 1 until mindex) {
                    for (i in 0 until mindex - tierDominoId) {
                        if (moveScores[i][1] + moveScores[i][2] > moveScores[i + 1][1] + moveScores[i + 1][2]) {
                            val temp = moveScores[i]
                            moveScores[i] = moveScores[i + 1]
                            moveScores[i + 1] = temp
                        }
                    }
                }
                bestMoveId = moveScores[mindex - 1][0]
                connectDominoId = possibleMoves[bestMoveId]!![0]
            }
            for (tierDominoId in possibleMoves.values) {
                val moves = tierDominoId.size
            }
            // The chosen move goes back to the main thread, because playOpponentMove changes views
            // and posts to boardView.
            CustomThreadPoolExecutor.mainThreadExecutor.execute {
                this.playOpponentMove(bestMoveId, connectDominoId)
            }
        }
    }

    override fun getPlayerOneName(): String {
        return playerOneName
    }

    override fun setPlayerTwoName(name: String) {
        playerTwoName = name
    }

    override fun getPlayerTwoName(): String {
        return playerTwoName
    }

    override fun setPlayerOneName(name: String) {
        playerOneName = name
    }

    /**
     * getRoundResultState and setRoundResult hold this object's monitor. Other reads and writes of
     * roundResult do not take it.
     */
    @Synchronized
    fun getRoundResultState(): RoundResult {
        return roundResult
    }

    override fun setBotOpponent(botOpponent: Boolean) {
        this.botOpponent = botOpponent
    }

    override fun getMove(): Move? {
        return move
    }

    override fun getDifficulty(): DifficultyLevel {
        return difficulty
    }

    /**
     * Sends every laid tile out, 30 ms apart, in dominoCards (id) order rather than play order.
     * Returns the total time, so five laid tiles give 150 + endDelay.
     */
    override fun animateOutLayedDominoes(): Long {
        var timeLimit = 0L
        for (domino in dominoCards) {
            if (layedDominoIds.contains(domino.index)) {
                domino.animateOut(timeLimit)
                timeLimit += 30
            }
        }
        timeLimit += DominoBoardLayout.endDelay
        return timeLimit
    }

    /**
     * Kotlin's random() throws when the boneyard is empty.
     */
    override fun randomBoneyardDominoId(): Int {
        return boneyard.random()
    }

    override fun getTargetScore(): Int {
        return winningScore
    }

    override fun getRoomRole(): PlayerId {
        return roomRole
    }

    /**
     * Passing is allowed only when the boneyard is empty; otherwise the player has to draw.
     */
    override fun canPass(): Boolean {
        if (boneyard.size == 0) {
            return true
        }
        return false
    }

    override fun getPlayerInfo(): PlayerInfo? {
        return playerInfo
    }

    /**
     * Shows player two's chosen tile: it is reloaded and slid down by 60% of its height over 200
     * ms. 350 ms later the move itself is applied.
     */
    override fun playOpponentMove(dominoId: Int, connectId: Int) {
        getDominoCard(dominoId).reloadDomino(activity)
        getDominoCard(dominoId).view!!.createAnimator().setEndY(getDominoCard(dominoId).view!!.y + (getDominoCard(dominoId).view!!.height * 0.6f)).setDuration(200L).start()
        boardView.postDelayed({
            performComputerMove(
                this,
                dominoId,
                connectId
            )
        }, 350)
    }

    override fun getStartingPlayer(): PlayerId {
        return openingPlayer
    }

    /**
     * Starts a drag when it is player one's turn, input is on, both game and round are in progress
     * and the hand is not empty. Any earlier selection is reset first. A touch inside the hand
     * band picks the tile under the finger, provided that tile has at least one legal target.
     */
    override fun handleTouchDown(event: MotionEvent) {
        if (getCurrentHand().player == PlayerId.PLAYER_ONE && isInputEnabled() && this.gameResult == GameResult.IN_PROCESS && this.roundResult == RoundResult.IN_PROCESS && !playerOne.dominoIds.isEmpty()) {
            selectedDominoId = -1
            this.touchY = -1f
            this.connectDominoId = -1
            this.touchPoint = null
            val firstId = playerOne.dominoIds[0]
            // Hand height and tile width come from the first tile's scale, so every tile in the
            // hand is assumed to share that scale.
            val handHeight = DominoBoardLayout.scaledTileHeight(getDominoCard(firstId).scale)
            // Only touches inside the player's hand area pick a domino
            if (!(event.y < DominoBoardLayout.layoutBase - DominoBoardLayout.offsetFor(PlayerId.PLAYER_ONE) / 2f) && !(event.y > DominoBoardLayout.layoutBase + handHeight * 1.1)) {
                val tileWidth = DominoBoardLayout.scaledTileWidth(getDominoCard(firstId).scale)
                val startX = getCurrentHand().startX
                var index = 0
                while (true) {
                    val domino = getDominoCard(playerOne.dominoIds[index])
                    // Tiles sit side by side from the hand's startX. With startX 40, width 60 and
                    // gap 8, index 2 covers x from 176 to 236.
                    val leftX = startX + (tileWidth + DominoBoardLayout.tileGap) * index
                    if (event.x >= leftX && event.x <= leftX + tileWidth) {
                        val moves = possibleMoves[playerOne.dominoIds[index]]
                        if ((moves?.size ?: 0) > 0) {
                            // touchY remembers the tile's starting centre. handleTouchUp measures
                            // the drag against it.
                            this.touchY = domino.center.y
                            // Lifts the picked tile by 30% of a board tile's height to show that
                            // it is selected.
                            domino.view!!.y =
                                domino.view!!.y - (DominoBoardLayout.scaledTileHeight(DominoBoardLayout.scale) * 0.3).toFloat()
                            selectedDominoId = playerOne.dominoIds[index]
                            this.touchPoint = FPoint(event.x, event.y)
                            showPassIndicator(selectedDominoId)
                            highlightMoves(true, selectedDominoId, connectDominoId)
                            // true adds an 8-unit margin when fitting the board instead of 2, so
                            // laid tiles shrink a little while a tile is being dragged.
                            fitBoardToView(true)
                        }
                    }
                    if (index >= playerOne.dominoIds.size - 1) break
                    index++
                }
            }
        }
    }

    /**
     * Moves the selected tile with the finger, relative to where the touch started. While the tile
     * is above its resting spot, the nearest legal target (by centre distance) becomes
     * connectDominoId. Dragging it back down clears the target.
     */
    override fun handleTouchMove(event: MotionEvent) {
        if (selectedDominoId >= 0) {
            val card = getDominoCard(selectedDominoId)
            val handPoint = card.center
            val dx = event.x - touchPoint!!.x
            val dy = event.y - touchPoint!!.y
            card.view!!.x = card.position.x + dx
            card.view!!.y = card.position.y + dy
            if (card.view!!.y < card.position.y) {
                var lowestDistance = Float.MAX_VALUE
                var nearestId = -1
                for (connectId in possibleMoves[selectedDominoId]!!) {
                    if (connectId != -1) {
                        val connectedCenter = getDominoCard(connectId).center
                        val distance = distance(handPoint.x, handPoint.y, connectedCenter.x, connectedCenter.y)
                        if (distance < lowestDistance) {
                            nearestId = connectId
                            lowestDistance = distance
                        }
                    }
                }
                // Targets are redrawn only when the nearest one changes, not on every move event.
                if (nearestId != connectDominoId) {
                    connectDominoId = nearestId
                    highlightMoves(true, selectedDominoId, nearestId)
                }
            } else {
                connectDominoId = -1
                highlightMoves(true, selectedDominoId, -1)
            }
        }
    }

    /**
     * Draws a tile only when player one has no legal move and the touch lands on a boneyard tile.
     * Input is switched off first so that a second touch cannot draw again before onBoneyardPicked
     * turns it back on.
     */
    override fun handleBoneyardTouch(event: MotionEvent) {
        if (getCurrentHand().player == PlayerId.PLAYER_ONE && isInputEnabled() && this.gameResult == GameResult.IN_PROCESS
            && this.roundResult == RoundResult.IN_PROCESS && possibleMoves.size <= 0) {
            val pickedDominoId = findDominoAt(event)
            if (pickedDominoId != -1) {
                setInputEnabled(false)
                drawFromBoneyard(pickedDominoId)
            }
        }
    }

    /**
     * Ends a drag. The target is dropped unless the tile's centre has moved at least 20% of the
     * way from touchY toward the target. For example, with touchY 1000 and the target at 400, a
     * centre at 550 keeps the target (150 ≤ 480), but one at 900 drops it (500 > 480).
     */
    override fun handleTouchUp(event: MotionEvent) {
        if (selectedDominoId >= 0) {
            if (connectDominoId != -1) {
                val touchDistance = getDominoCard(selectedDominoId).center.y - getDominoCard(connectDominoId).center.y
                val contactDistance = touchY - getDominoCard(connectDominoId).center.y
                if (touchDistance > contactDistance * 0.8) {
                    connectDominoId = -1
                }
            }
            highlightMoves(false, selectedDominoId, connectDominoId)
            showPassIndicator(selectedDominoId)

            // Commits the move when a target is kept, or when the board is empty so the tile opens
            // the chain with target -1. Otherwise the tile returns to its place in the hand.
            if (connectDominoId != -1 || layedDominoIds.isEmpty()) {
                setInputEnabled(false)
                val selectedDominoCard = getDominoCard(selectedDominoId)
                selectedDominoCard.setFlags(false, false)
                getCurrentHand().removeDomino(selectedDominoId, dominoCards)
                placeDomino(selectedDominoId, connectDominoId)
                layoutDominoes()
                getCurrentHand().setPassed(false)
                // Points are computed now, straight after placement, and passed on to
                // onMoveFinished, which runs scaleDuration later.
                val points = if (gameVariant() == GameVariant.ALL_FIVES_DOMINOES) (this as AllFivesGame).sumScoringPoints(false, connectDominoId) else 0

                // The mover is captured before the delay, so the callback reports who moved even
                // though switchTurn changes currentTurn.
                val turn = currentTurn
                // Player one's moves are written into the Move returned by getMove, which is
                // created on first use.
                if (turn == PlayerId.PLAYER_ONE) {
                    if (getMove() == null) {
                        setMove(Move())
                    }
                    getMove()!!.dominoId = selectedDominoId
                    getMove()!!.connectDominoId = connectDominoId
                }
                boardView.postDelayed(
                    { onMoveFinished(this, points, turn) },
                    DominoBoardLayout.scaleDuration
                )
            } else {
                val selectedDominoCard = getDominoCard(selectedDominoId)
                selectedDominoCard.view!!.x = selectedDominoCard.position.x
                selectedDominoCard.view!!.y = selectedDominoCard.position.y
            }
            // Clearing the selection makes later move and up events do nothing until the next
            // touch-down.
            selectedDominoId = -1
            connectDominoId = -1
            touchPoint = null
        }
    }

    override fun setMove(move: Move?) {
        this.move = move
    }

    open fun setRoundNumber(roundNumber: Int) {
        this.roundNumber = roundNumber
    }

    override fun setRoomRole(player: PlayerId) {
        this.roomRole = player
    }

    override fun isBotOpponent(): Boolean {
        return botOpponent
    }

    /**
     * Marks player one as having left, but only while the game is in progress. In mode 1 it also
     * deletes the stored paused game for this variant and difficulty.
     */
    override fun quitGame() {
        if (gameResult == GameResult.IN_PROCESS) {
            if (gameMode == 1) {
                GameStatsDao.deletePausedGame(PausedGame.gameId(1, gameVariant(), getDifficulty()))
                gameResult = GameResult.PLAYER_ONE_LEFT
            } else {
                gameResult = GameResult.PLAYER_ONE_LEFT
            }
        }
    }

    /**
     * Applies a deal made elsewhere using the same highest-double rule. roundResult becomes
     * DOMINOES_DISTRIBUTED unconditionally, so the next startPlay starts the round.
     */
    override fun dealDominoes(playerOneHand: ArrayList<Int>, playerTwoHand: ArrayList<Int>, boneyard: ArrayList<Int>) {
        // The boneyard list is used as given, and hand tiles are not taken out of it. Both hands
        // must hold at least seven ids for the loop below.
        this.boneyard = boneyard
        var highestDouble = -1
        for (i in 0 until 7) {
            if (isRuleEnabled()) {
                val dominoCard = getDominoCard(playerOneHand[i])
                if (dominoCard.isDouble && dominoCard.pips[0] > highestDouble) {
                    highestDouble = dominoCard.pips[0]
                    openingPlayer = PlayerId.PLAYER_ONE
                }
            }
            if (isRuleEnabled()) {
                val dominoCard = getDominoCard(playerTwoHand[i])
                if (dominoCard.isDouble && dominoCard.pips[0] > highestDouble) {
                    highestDouble = dominoCard.pips[0]
                    openingPlayer = PlayerId.PLAYER_TWO
                }
            }
        }
        roundResult = RoundResult.DOMINOES_DISTRIBUTED
        dealDominoes(playerOneHand, playerTwoHand)
    }

    /**
     * Starts a new round when roundResult allows it and the game is still in progress. It clears
     * the hands, views and board state, rebuilds the 28 tiles, shuffles the boneyard ids and
     * deals.
     */
    final override fun shuffle() {
        if (roundResult.canStartRound() && gameResult == GameResult.IN_PROCESS) {
            if (gameVariant() == GameVariant.ALL_FIVES_DOMINOES) {
                // ALL_FIVES_DOMINOES gets four open ends: two chain ends plus two spinner arms,
                // all unset at -1. Other variants keep the existing arrays.
                openEndDominoValues = IntArray(4) { -1 }
                openEndDominoIds = IntArray(4) { -1 }
            }
            setRoundNumber(getRoundNumber() + 1)

            currentTurn = PlayerId.NONE

            // With the highest-double rule off, the opener comes from the previous round: player
            // one if they won, otherwise player two, including after a draw. With the rule on, the
            // opener stays NONE until deal finds a double.
            val playerId = if (!isRuleEnabled()) if (roundResult.isDraw()) PlayerId.PLAYER_TWO else if (roundResult.playerOneWon()) PlayerId.PLAYER_ONE else PlayerId.PLAYER_TWO else PlayerId.NONE
            openingPlayer = playerId
            roundResult = RoundResult.DISTRIBUTING_DOMINOES
            rootView.findViewById<View>(R.id.playerOneSpace).visibility = View.VISIBLE
            playerOne.reset()
            playerTwo.reset()
            boardView.removeAllViews()
            rootView.findViewById<FrameLayout>(R.id.flBoneyardDominoes).removeAllViews()
            dominoCards = ArrayList(28)
            layedDominoIds = ArrayList()
            boneyard = ArrayList()
            boardMin = Vector()
            boardMax = Vector()
            touchPoint = null
            selectedDominoId = -1
            touchY = -1f
            boneyardOpened = false
            maxSpanX = 0
            maxSpanY = 0
            var id = 0
            var i = 0
            // Builds each pair i ≤ j exactly once, so a tile's id equals its index in dominoCards.
            // For example, ids 0–6 are 0-0 to 0-6 and ids 7–12 are 1-1 to 1-6.
            while (i < 7) {
                for (j in i until 7) {
                    val newDomino = Domino(id, intArrayOf(i, j))
                    dominoCards.add(newDomino)
                    boneyard.add(id)
                    ++id
                }
                ++i
            }
            Collections.shuffle(boneyard)
            deal()
        }
    }

    override fun getGameResult(): GameResult {
        return gameResult
    }

    override fun getRoundResult(): RoundResult {
        return roundResult
    }

    fun getPlayerTwo(): DominoHand {
        return playerTwo
    }

    fun getPlayerOne(): DominoHand {
        return playerOne
    }

    fun setGameResult(gameResult: GameResult) {
        this.gameResult = gameResult
    }

    @Synchronized
    fun setRoundResult(roundResult: RoundResult) {
        this.roundResult = roundResult
    }

    /**
     * Records the pass, storing it in player one's Move when it is their turn, then hands the turn
     * over and tells the activity who passed.
     */
    override fun passTurn() {
        getCurrentHand().setPassed(true)
        if (currentTurn == PlayerId.PLAYER_ONE) {
            if (getMove() == null) {
                setMove(Move())
            }
            getMove()!!.isPassed = true
        }
        val turn = currentTurn
        switchTurn()
        (activity as BaseGamePlayActivity).onPlayerTurnChanged(turn)
    }

    /**
     * The first call of a round gives the turn to openingPlayer, and later calls give it to the
     * opponent. possibleMoves is rebuilt before finishRound runs so the round check sees the new
     * mover's options. Input is turned back on only for player one.
     */
    private fun switchTurn() {
        currentTurn = if (currentTurn === PlayerId.NONE) openingPlayer else currentTurn.opponentPlayerId()
        updatePossibleMoves()
        finishRound()

        if (currentTurn === PlayerId.PLAYER_ONE) {
            // allow the player to drop a domino
            setInputEnabled(true)
        }
    }

    /**
     * When the tiles are marked distributed, this gives the first turn, marks the round in
     * progress and notifies the activity. Otherwise it only marks the tiles distributed.
     */
    override fun startPlay() {
        if (this.roundResult === RoundResult.DOMINOES_DISTRIBUTED) {
            switchTurn()
            this.roundResult = RoundResult.IN_PROCESS
            (activity as BaseGamePlayActivity).onTurnEnded()
        } else {
            this.roundResult = RoundResult.DOMINOES_DISTRIBUTED
        }
    }

    /**
     * Rebuilds possibleMoves for the current hand, mapping each tile that can be played to the
     * laid tiles it can join, or to -1 on an empty board. On player one's turn it also sets each
     * hand tile's pass and score flags. On player two's turn, every tile in player one's hand is
     * flagged as unplayable.
     */
    private fun updatePossibleMoves() {
        possibleMoves.clear()
        val tierLayedDominoCount = layedDominoIds.size
        for (traySubdominoIndex in getCurrentHand().dominoIds) {
            var canPass = true
            var canScore = false
            val dominoCard = dominoCards[traySubdominoIndex]
            val connectIds = ArrayList<Int>()
            // If nothing is layed yet, then this domino can always be layed
            if (tierLayedDominoCount == 0) {
                connectIds.add(-1) // First domino
            } else {
                for (layedDomioIndex in 0 until tierLayedDominoCount) {
                    val connectDominoCard = dominoCards[layedDominoIds[layedDomioIndex]]
                    // A laid double accepts two connections, or four once it is marked played as
                    // the spinner. The new tile only has to match the double's pip.
                    if (connectDominoCard.isDouble) {
                        if (connectDominoCard.isPlayed && connectDominoCard.connectionCount < 4 ||
                            connectDominoCard.connectionCount < 2
                        ) {
                            // Only add this domino as a move if one of its pips matches the double
                            if (connectDominoCard.pips[0] == dominoCard.pips[0] ||
                                connectDominoCard.pips[0] == dominoCard.pips[1]
                            ) {
                                connectIds.add(layedDominoIds[layedDomioIndex])
                            }
                        }
                    } else {
                        // If this connect domino has less than two connections, then this domino can connect
                        if (connectDominoCard.connectionCount < 2) {
                            for (dotIndex in 0 until 2) {
                                // A plain tile can take the new tile on a pip that matches it and
                                // that no existing connection has already used.
                                if ((connectDominoCard.pips[dotIndex] == dominoCard.pips[0] ||
                                            connectDominoCard.pips[dotIndex] == dominoCard.pips[1]) &&
                                    !connectDominoCard.connections.values.contains(
                                        connectDominoCard.pips[dotIndex])) {
                                    connectIds.add(layedDominoIds[layedDomioIndex])
                                    break
                                }
                            }
                        }
                    }
                }
            }
            // If this domino can move somewhere then save the move
            if (connectIds.size > 0) {
                // Make sure the hash key doesn't already exist
                if (!possibleMoves.containsKey(traySubdominoIndex)) {
                    possibleMoves[traySubdominoIndex] = connectIds
                }
            }

            // canPass ends up true only when this tile has no target. The scoring flag is asked of
            // AllFivesGame only in ALL_FIVES_DOMINOES.
            if (currentTurn === PlayerId.PLAYER_ONE) {
                val handCard = getDominoCard(traySubdominoIndex)
                if (connectIds.size != 0) {
                    canPass = false
                }
                if (gameVariant() == GameVariant.ALL_FIVES_DOMINOES && currentTurn === PlayerId.PLAYER_ONE) {
                    // Check for a scoring move
                    canScore = (this as AllFivesGame).hasScoringMove(traySubdominoIndex, connectIds)
                }
                handCard.setFlags(canPass, canScore)
            }
        }
        if (currentTurn === PlayerId.PLAYER_TWO) {
            for (playerOneHandDominoId in playerOne.dominoIds) {
                val dominoCard = getDominoCard(playerOneHandDominoId)
                dominoCard.setFlags(true, false)
            }
        }
    }

    final override fun getPossibleMoveCount(): Int {
        return possibleMoves.size
    }

    /**
     * Runs after a draw's animation delay. It checks the round, adds the drawn id to player one's
     * Move when it is their turn, tells the activity the game is ready and turns input back on.
     */
    private fun onBoneyardPicked(cardId: Int) {
        this.finishRound()
        if (currentTurn == PlayerId.PLAYER_ONE) {
            if (getMove() == null) {
                setMove(Move())
            }
            if (getMove()!!.boneyardPickedDominoIds == null) {
                getMove()!!.boneyardPickedDominoIds = ArrayList()
            }
            getMove()!!.boneyardPickedDominoIds!!.add(cardId)
        }
        (activity as BaseGamePlayActivity).onGameReady()
        setInputEnabled(true)
    }

    /**
     * Finishes player one's move. It removes the opening preview, then either shows the points
     * popup and waits a second before switching turns, or switches straight away. player is the
     * mover captured before the delay.
     */
    private fun onMoveFinished(boardActivity: BaseDominoBoard, points: Int, player: PlayerId) {
        if (boardActivity.previewDomino != null) {
            boardActivity.boardView.removeView(boardActivity.previewDomino)
            boardActivity.previewDomino = null
        }
        if (points > 0) {
            (boardActivity.activity as BaseGamePlayActivity).showPointsPopup(points, boardActivity.currentTurn)
            boardActivity.boardView.postDelayed(
                { endTurnAfterPoints(boardActivity, player) },
                1000
            )
        } else {
            boardActivity.switchTurn()
            (boardActivity.activity as BaseGamePlayActivity).onPlayerTurnChanged(player)
        }
    }

    /**
     * Applies player two's move the same way handleTouchUp applies player one's: the tile leaves
     * the hand, is placed and laid out, and points are counted. afterComputerMove is then called
     * scaleDuration later.
     */
    private fun performComputerMove(
        boardActivity: BaseDominoBoard,
        computerDominoId: Int,
        connectDominoId: Int
    ) {
        boardActivity.getCurrentHand().removeDomino(computerDominoId, boardActivity.dominoCards)
        boardActivity.placeDomino(computerDominoId, connectDominoId)
        boardActivity.layoutDominoes()
        boardActivity.getCurrentHand().setPassed(false)
        val points = if (boardActivity.gameVariant() == GameVariant.ALL_FIVES_DOMINOES) (boardActivity as AllFivesGame).sumScoringPoints(false, connectDominoId) else 0

        boardActivity.boardView.postDelayed({
            afterComputerMove(
                boardActivity,
                points
            )
        },
            DominoBoardLayout.scaleDuration)
    }

    private fun afterComputerMove(boardActivity: BaseDominoBoard, points: Int) {
        val turn = boardActivity.currentTurn
        // Show the points popup for the current turn
        if (points > 0) {
            (boardActivity.activity as BaseGamePlayActivity).showPointsPopup(points, boardActivity.currentTurn)
            boardActivity.boardView.postDelayed(
                { endTurnAfterPoints(boardActivity, turn) },
                1000
            )
        } else {
            boardActivity.switchTurn()
            // Notify the activity that the turn changed
            (boardActivity.activity as BaseGamePlayActivity).onPlayerTurnChanged(turn)
        }
    }

    /**
     * Runs one second after a points popup. It switches the turn and reports the player who
     * scored.
     */
    private fun endTurnAfterPoints(boardActivity: BaseDominoBoard, player: PlayerId) {
        boardActivity.switchTurn()
        (boardActivity.activity as BaseGamePlayActivity).onPlayerTurnChanged(player)
    }

    /**
     * Moves a boneyard tile into the current hand and rebuilds possibleMoves, so a tile that can
     * be played becomes available straight away. The view is moved from the boneyard frame to
     * boardView before the hand animates it into place.
     */
    override fun drawFromBoneyard(cardId: Int) {
        boneyard.remove(cardId)
        getCurrentHand().addDominoId(cardId)
        updatePossibleMoves()
        val dominoCard = getDominoCard(cardId)
        rootView.findViewById<FrameLayout>(R.id.flBoneyardDominoes).removeView(dominoCard.view!!)
        // Player one's tile starts where it sat in the panel, converted to board coordinates by
        // adding the panel's x of handOffsetOne, and just below the boneyard frame. Player two's
        // tile starts from the same point used when dealing.
        val fromX = if (currentTurn === PlayerId.PLAYER_ONE) DominoBoardLayout.handOffsetOne + dominoCard.view!!.x
        else boardView.x - DominoBoardLayout.scaledTileWidth(DominoBoardLayout.scale)
        val fromY = if (currentTurn === PlayerId.PLAYER_ONE) rootView.findViewById<FrameLayout>(R.id.flBoneyardDominoes).y + rootView.findViewById<FrameLayout>(R.id.flBoneyardDominoes).height
        else boardView.y + boardView.height / 2
        boardView.addView(dominoCard.view!!)
        dominoCard.view!!.x = fromX
        dominoCard.view!!.y = fromY
        dominoCard.view!!.bringToFront()
        getCurrentHand().placeDomino(cardId, dominoCards, 0, true)
        val delay = if (currentTurn === PlayerId.PLAYER_ONE) DominoBoardLayout.turnDelay
        else DominoBoardLayout.bounceDuration
        boardView.postDelayed({ onBoneyardPicked(cardId) }, delay)
        SoundManager.playSound(SoundType.PICK_FROM_BONEYARD)
    }

    /**
     * Creates a face-down tile view, scales it and adds it to parentView at offset. The position
     * is set after addView.
     */
    private fun createPreviewDomino(parentView: ViewGroup, offset: FPoint, scale: Float): DominoView {
        val dominoView = DominoView(activity)
        dominoView.setDomino(DominoBoardLayout.plainFoldedBitmap(activity))
        dominoView.scaleX = scale
        dominoView.scaleY = scale
        parentView.addView(dominoView)
        dominoView.x = offset.x
        dominoView.y = offset.y
        return dominoView
    }

    /**
     * Relies on ids being indexes into dominoCards, as shuffle builds them.
     */
    open fun getDominoCard(dominoId: Int): Domino {
        return dominoCards[dominoId]
    }

    fun getOpponentOf(player: DominoHand): DominoHand {
        return if (player.player == PlayerId.PLAYER_ONE)
            playerTwo else playerOne
    }

    private var playerOneName: String = ""
    private var playerTwoName: String = ""
    /**
     * Defaults to PLAYER_TWO, so in mode 3 deal waits for a bot opponent unless setRoomRole
     * changes the role.
     */
    private var roomRole: PlayerId = PlayerId.PLAYER_TWO
    private var difficulty: DifficultyLevel = DifficultyLevel.selectedDifficultyLevel()
    private var winningScore: Int = DifficultyLevel.winningScore()
    /**
     * Moves from DISTRIBUTING_DOMINOES (set by shuffle) to DOMINOES_DISTRIBUTED (set by deal or
     * startPlay) to IN_PROCESS (set by startPlay). After that, the round's end state decides the
     * next opener and the winner.
     */
    @JvmField protected var roundResult: RoundResult = RoundResult.NONE
    @JvmField protected var gameResult: GameResult = GameResult.IN_PROCESS
    private var openingPlayer: PlayerId = PlayerId.NONE

    private var playerInfo: PlayerInfo? = null
    private var roundNumber = 0
    private var move: Move? = null

    /**
     * Smallest and largest grid coordinates touched by any anchor. They are reset by
     * layoutDominoes and shuffle and only grow through expandBounds.
     */
    private var boardMin: Vector
    private var boardMax: Vector
    private var boardView: FrameLayout
    private var touchPoint: FPoint? = null
    private var touchY = 0f
    /**
     * The tile shown at the board centre while the opening tile is being dragged. onMoveFinished
     * removes it.
     */
    private var previewDomino: DominoView? = null

    /**
     * Indexes 0 and 1 are the chain's two ends. Indexes 2 and 3 are the spinner arms when the
     * arrays have four slots. Values hold the pip showing at that end, or -1 when unset; ids hold
     * the tile carrying it.
     */
    private var openEndDominoValues: IntArray
    private var openEndDominoIds: IntArray

    @JvmField protected var playerOne: DominoHand
    @JvmField protected var playerTwo: DominoHand
    @JvmField protected var dominoCards: ArrayList<Domino>
    @JvmField protected var boneyard: ArrayList<Int>
    /**
     * Maps a tile in the current hand to the laid tile ids it can join, with -1 meaning the
     * opening move. Only tiles with at least one target are keys.
     */
    @JvmField protected var possibleMoves: HashMap<Int, ArrayList<Int>>
    /**
     * Tiles in play order. layoutDominoes relies on this order, since each tile's parent (tier)
     * was laid before it.
     */
    @JvmField protected var layedDominoIds: ArrayList<Int>
    private var currentTurn: PlayerId = PlayerId.NONE
    private var selectedDominoId = -1
    private var connectDominoId = -1

    private var isInputEnabled = false
    private var botOpponent = false
    private var boneyardOpened = false

    /**
     * boardView is looked up before applyBoardMetrics reads it. The open-end arrays start with two
     * slots until shuffle replaces them for ALL_FIVES_DOMINOES.
     */
    init {
        dominoCards = ArrayList()
        boneyard = ArrayList()
        possibleMoves = HashMap()
        layedDominoIds = ArrayList()
        boardMin = Vector()
        boardMax = Vector()
        boardView = rootView.findViewById(R.id.boardView)
        openEndDominoValues = IntArray(2)
        openEndDominoIds = IntArray(2)
        DominoBoardLayout.applyBoardMetrics(boardView, activity)
        playerOne = DominoHand(PlayerId.PLAYER_ONE)
        playerTwo = DominoHand(PlayerId.PLAYER_TWO)
        val playerOneSpace: View = rootView.findViewById(R.id.playerOneSpace)
        val layoutParams = playerOneSpace.layoutParams
        layoutParams.height = DominoBoardLayout.startFor(PlayerId.PLAYER_ONE).toInt()
        rootView.findViewById<View>(R.id.playerOneSpace).layoutParams = layoutParams

        if (gameMode == 3) {
            winningScore = 50
        }
    }

    /**
     * Redraws each legal target of dominoId. While showing, once a target is chosen the other
     * candidates are drawn with draw's flag set and the chosen one without it; in
     * ALL_FIVES_DOMINOES each candidate also gets the score from scoreAfterPlay. When not showing,
     * every candidate is reloaded to its normal image.
     */
    private fun highlightMoves(
        showHighlight: Boolean,
        dominoId: Int,
        connectDominoId: Int
    ) {
        val connectIds = possibleMoves[dominoId]!!
        for (connectId in connectIds) {
            var score = -1
            if (connectId != -1) {
                if (showHighlight) {
                    if (gameVariant() == GameVariant.ALL_FIVES_DOMINOES) {
                        score = (this as AllFivesGame).scoreAfterPlay(dominoId, connectId)
                    }
                    if (connectDominoId >= 0 && connectDominoId != connectId) {
                        getDominoCard(connectId).draw(true, activity, score)
                    } else {
                        getDominoCard(connectId).draw(false, activity, score)
                    }
                } else {
                    getDominoCard(connectId).reloadDomino(activity)
                }
            }
        }
    }

    /**
     * Acts only when the tile's single target is -1, which happens on an empty board. It replaces
     * any earlier preview with one at the board centre, upright for a double and turned −90°
     * otherwise. In ALL_FIVES_DOMINOES the preview also shows the tile's pip sum.
     */
    private fun showPassIndicator(dominoId: Int) {
        val connectDominoIds = possibleMoves[dominoId] ?: return
        if (connectDominoIds.size == 1) {
            if (connectDominoIds[0] == -1) {
                val passDominoCard = getDominoCard(dominoId)
                if (previewDomino != null) {
                    boardView.removeView(previewDomino)
                    previewDomino = null
                }
                previewDomino = DominoView(activity)
                var points = -1
                if (gameVariant() == GameVariant.ALL_FIVES_DOMINOES) {
                    points = passDominoCard.pips[0] + passDominoCard.pips[1]
                }
                val pointsText = if (points == -1) null else "" + points
                previewDomino!!.setContent(
                    DominoBoardLayout.foldedDominoBitmap(activity, false, points),
                    pointsText,
                    DominoBoardLayout.placeholderBitmap(activity, points), if (points > 0) {
                        if (points % 5 == 0) activity.resources.getColor(com.selrivio.sdk.R.color.dull_white) else activity.resources.
                        getColor(com.selrivio.sdk.R.color.dull_white)
                    } else {
                        activity.resources.getColor(com.selrivio.sdk.R.color.dull_white)
                    }
                )
                (previewDomino)!!.scaleX = DominoBoardLayout.scale
                (previewDomino)!!.scaleY = DominoBoardLayout.scale
                if (passDominoCard.isDouble) {
                    (previewDomino)!!.rotation = 0f
                    boardView.addView(previewDomino)
                    ((previewDomino)!!.x) = DominoBoardLayout.center.x - DominoBoardLayout.tileStep / 2
                    ((previewDomino)!!.y) = DominoBoardLayout.center.y - DominoBoardLayout.tileStep
                } else {
                    (previewDomino)!!.rotation = -90f
                    boardView.addView(previewDomino)
                    ((previewDomino)!!.x) = DominoBoardLayout.center.x - DominoBoardLayout.tileStep / 2
                    ((previewDomino)!!.y) = DominoBoardLayout.center.y - DominoBoardLayout.tileStep
                }
            }
        }
    }

    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val deltaX = x1 - x2
        val deltaY = y1 - y2
        return sqrt((deltaX * deltaX + deltaY * deltaY).toDouble()).toFloat()
    }

    /**
     * Returns the first boneyard tile whose scaled bounds contain the touch, searching in boneyard
     * order, or -1 when none does.
     */
    private fun findDominoAt(event: MotionEvent): Int {
        for (dominoIndex in boneyard) {
            val dominoCard = getDominoCard(dominoIndex)
            if (event.x >= dominoCard.view!!.x && event.x <= dominoCard.view!!.x + DominoBoardLayout.scaledTileWidth(dominoCard.scale)
                && event.y >= dominoCard.view!!.y && event.y <= dominoCard.view!!.y + DominoBoardLayout.scaledTileHeight(dominoCard.scale)) {
                return dominoIndex
            }
        }
        return -1
    }

    /**
     * Adds magnitudes, so this equals the distance from min to max whenever min ≤ 0 ≤ max. For
     * example, min −8 and max 12 give 20, which does not exceed a span of 20.
     */
    private fun exceedsLimit(min: Int, max: Int, span: Int): Boolean {
        return abs(min) + abs(max) > span
    }

    private fun expandBounds(position: Vector) {
        boardMin.x = position.x.coerceAtMost(boardMin.x)
        boardMin.y = position.y.coerceAtMost(boardMin.y)
        boardMax.x = position.x.coerceAtLeast(boardMax.x)
        boardMax.y = position.y.coerceAtLeast(boardMax.y)
    }

    /**
     * Kotlin's roundToInt rounds halves upward, so x values 1 and 2 give 2, and −1 and −2 give −1.
     */
    private fun midpoint(first: Vector, second: Vector): Vector {
        return Vector(
            ((first.x + second.x) / 2f).roundToInt(), // Round the x-coordinate of the midpoint
            ((first.y + second.y) / 2f).roundToInt()) // Round the y-coordinate of the midpoint
    }

    private fun negate(point: Vector): Vector {
        return Vector(-point.x, -point.y)
    }

    /**
     * Records a tile in play order and links it to its parent both ways, storing the shared pip in
     * each tile's connections. It then moves the open end that sat on the parent. Opening moves
     * set both chain ends. The first double in a one-sided game also becomes the spinner and opens
     * arms 2 and 3. That step needs the four-slot open-end arrays.
     */
    private fun placeDomino(dominoId: Int, connectId: Int) {
        val dominoCard = getDominoCard(dominoId)
        layedDominoIds.add(dominoId)
        if (connectId != -1) {
            val connectDominoCard = getDominoCard(connectId)
            dominoCard.ignore(layedDominoIds.size)
            dominoCard.tier = connectId
            val connectDot: Int
            // The shared pip is the double's pip when either tile is a double. Otherwise it is
            // whichever of the parent's pips is not already used by a connection, or the parent
            // pip that matches the new tile.
            connectDot = if (dominoCard.isDouble) {
                dominoCard.pips[0] // The dot is the shared pip value
            } else if (connectDominoCard.isDouble) {
                connectDominoCard.pips[0] // The dot is guaranteed to be the pip value
            } else if (connectDominoCard.connections.values.contains(
                    connectDominoCard.pips[0]
                )
            ) {
                connectDominoCard.pips[1] // Pip 0 is taken
            } else if (connectDominoCard.connections.values.contains(
                    connectDominoCard.pips[1]
                )
            ) {
                connectDominoCard.pips[0] // Pip 1 is taken
            } else if (connectDominoCard.pips[0] == dominoCard.pips[0] || connectDominoCard.pips[0] == dominoCard.pips[1]) {
                connectDominoCard.pips[0] // The shared pip value is 0
            } else {
                connectDominoCard.pips[1] // The shared pip value must be 1
            }
            connectDominoCard.connections[dominoId] = connectDot
            dominoCard.connections[connectId] = connectDot

            // Find out if the open end pip value and domino id changed
            for (newID in openEndDominoIds.indices) {
                if (connectId == openEndDominoIds[newID]) {
                    if (openEndDominoValues[newID] == dominoCard.pips[0]) {
                        openEndDominoValues[newID] = dominoCard.pips[1]
                        openEndDominoIds[newID] = dominoId
                        break
                    } else if (openEndDominoValues[newID] == dominoCard.pips[1]) {
                        openEndDominoValues[newID] = dominoCard.pips[0]
                        openEndDominoIds[newID] = dominoId
                        break
                    }
                }
            }
        } else {
            dominoCard.ignore(0)
            openEndDominoValues[0] = dominoCard.pips[0]
            openEndDominoValues[1] = dominoCard.pips[1]
            openEndDominoIds[0] = dominoId
            openEndDominoIds[1] = dominoId
        }

        // boneyardOpened is set once per round, so only the first double laid after shuffle
        // becomes the spinner.
        if (isOneSided() && !boneyardOpened && dominoCard.isDouble) {
            dominoCard.markPlayed()
            boneyardOpened = true
            openEndDominoValues[2] = dominoCard.pips[0]
            openEndDominoValues[3] = dominoCard.pips[1]
            openEndDominoIds[2] = dominoId
            openEndDominoIds[3] = dominoId
        }
    }

    /**
     * Turns each tile's anchor pair into a rotation and animates the tile to its right anchor. The
     * rotation is −90° when the left anchor lies further right, 90° when it lies further left, 0°
     * when it lies lower and 180° otherwise.
     */
    private fun orientLayedDominoes() {
        val dominoLayoutIds = layedDominoIds.size
        for (i in 0 until dominoLayoutIds) {
            val dominoCard = getDominoCard(layedDominoIds[i])
            val rotation: Float
            rotation = if (dominoCard.leftAnchors!!.x > dominoCard.rightAnchors!!.x) {
                -90f
            } else if (dominoCard.leftAnchors!!.x < dominoCard.rightAnchors!!.x) {
                90f
            } else if (dominoCard.leftAnchors!!.y > dominoCard.rightAnchors!!.y) {
                0f
            } else {
                180f
            }
            dominoCard.animateTo(
                dominoCard.rightAnchors!!.x,
                dominoCard.rightAnchors!!.y,
                rotation
            ) // Animate dominoes to position.
        }
    }

    /**
     * Recomputes every laid tile's anchors from scratch in play order. Each tile is two grid units
     * long, and each child is placed from its parent's anchors, direction and used slots.
     * Afterwards the board is refitted and every tile is animated to its new place.
     */
    private fun layoutDominoes() {
        SoundManager.playSound(SoundType.MOVE)
        val dominoLayoutIds = layedDominoIds.size
        // The span grows with 1.5 units per tile, clamped between 20 and 32. For example, 10 tiles
        // give 20, 18 tiles give 27 and 22 tiles give 32.
        maxSpanX = ceil(dominoLayoutIds * 1.5).toInt()
        if (maxSpanX < 20) {
            maxSpanX = 20
        }
        if (maxSpanX > 32) {
            maxSpanX = 32
        }
        maxSpanY = (maxSpanX / DominoBoardLayout.spanRatio).roundToInt()
        boardMin = Vector()
        boardMax = Vector()
        for (i in 0 until dominoLayoutIds) {
            val dominoCard = getDominoCard(layedDominoIds[i])
            var leftAnchor: Vector
            var rightAnchors: Vector
            // A plain opening tile lies across the origin horizontally. An opening double stands
            // vertically, and its anchors vector (2,0) becomes the first direction for its
            // branches.
            if (i == 0) { // Place the first domino in the center
                if (!dominoCard.isDouble) {
                    leftAnchor = Vector(-1, 0)
                    rightAnchors = Vector(1, 0)
                } else {
                    // Place the first domino (a double) in the center
                    leftAnchor = Vector(0, -1)
                    rightAnchors = Vector(0, 1)
                    dominoCard.anchors = Vector(2, 0)
                }
                expandBounds(leftAnchor)
                expandBounds(rightAnchors)
            } else { // If this is not the first domino, layout based on the connected domino, its slots and doubles
                // Find the parent domino and attach this domino to it depending on the slot and double direction
                val connectId = dominoCard.tier
                val connectPip = dominoCard.connections[connectId]!!

                // The vector from the parent's right anchor to its left one. It is flipped below
                // when the child joins the parent's pip-0 side.
                var zSizing = getDominoCard(connectId).leftAnchors!!.sub(getDominoCard(
                    connectId).rightAnchors!!
                )
                if (getDominoCard(connectId).isDouble) {
                    // On a played opening double with anchors (2,0), the first two children go
                    // along (2,0) and (−2,0). Slot 2 then branches along (0,−2) and slot 3 along
                    // (0,2), both offset from the double's midpoint.
                    if (getDominoCard(connectId).isPlayed && getDominoCard(connectId).slot > 1) { // A further branch off a played double
                        val occurring: Vector = if (getDominoCard(connectId).slot == 2) {
                            Vector(-getDominoCard(connectId).anchors!!.y,
                                -getDominoCard(connectId).anchors!!.x)
                        } else {
                            Vector(getDominoCard(connectId).anchors!!.y,
                                getDominoCard(connectId).anchors!!.x)
                        }
                        rightAnchors = midpoint(getDominoCard(connectId).rightAnchors!!,
                            getDominoCard(connectId).leftAnchors!!).add(occurring)
                            .add(occurring.halfVec(occurring))
                        expandBounds(rightAnchors)
                        val nextPlacement = findNextPlacement(occurring, rightAnchors, 1, dominoCard.isPlayed)
                        leftAnchor = rightAnchors.add(nextPlacement)
                        if (connectPip != dominoCard.pips[1]) { // If connected to side 0 then swap
                            val temp = rightAnchors
                            rightAnchors = leftAnchor
                            leftAnchor = temp
                        }
                    } else {
                        var optimalDirection = getDominoCard(connectId).anchors!!
                        if (getDominoCard(connectId).slot == 1) {
                            // The second child of the opening double (slot 1) goes the opposite
                            // way from the first.
                            if (layedDominoIds[0] == connectId) {
                                optimalDirection = negate(optimalDirection)
                            }
                        }
                        rightAnchors = midpoint(getDominoCard(connectId).rightAnchors!!,
                            getDominoCard(connectId).leftAnchors!!).add(optimalDirection)
                        leftAnchor = optimalDirection.add(rightAnchors)

                        expandBounds(rightAnchors)
                        expandBounds(leftAnchor)
                        if (connectPip != dominoCard.pips[1]) { // If connected to side 0 then swap
                            val temp = rightAnchors
                            rightAnchors = leftAnchor
                            leftAnchor = temp
                        }
                    }
                    // Each child uses up one slot of its parent double. Since every tile's own
                    // slot is set to 1 when it is placed, children placed later count up from
                    // there.
                    getDominoCard(connectId).slot = getDominoCard(connectId).slot + 1
                } else {
                    var direction = getDominoCard(connectId).leftAnchors!!

                    if (connectPip == getDominoCard(connectId).pips[0]) { // If connected on pip 0 use the right anchor
                        zSizing = negate(zSizing)
                        direction = getDominoCard(connectId).rightAnchors!!
                    }
                    // A double child lies across the line. Its anchors sit one unit either side of
                    // the point reached, and the direction it took becomes its own branch
                    // direction.
                    if (dominoCard.isDouble) { // If this domino is a double leave room for slots
                        val connections = dominoCard.connectionCount
                        val nextPlacement = findNextPlacement(zSizing, direction, connections + 1, dominoCard.isPlayed)
                        rightAnchors = nextPlacement.add(direction)
                        dominoCard.anchors = nextPlacement
                        leftAnchor = Vector(rightAnchors)
                        if (nextPlacement.x == 0) {
                            rightAnchors.x -= 1
                            leftAnchor.x += 1
                        } else {
                            rightAnchors.y -= 1
                            leftAnchor.y += 1
                        }
                        expandBounds(leftAnchor)
                        expandBounds(rightAnchors)
                    } else {
                        // A plain tile that already has other children is pushed further along, by
                        // the child's connection count plus 3 after a played tile or plus 2 after
                        // a double, to leave room for that branch.
                        var spacing = 1
                        if (dominoCard.connections.size > 1) {
                            for (connectionId in dominoCard.connections.keys) {
                                if (connectionId != connectId) {
                                    if (getDominoCard(connectionId).isPlayed) {
                                        spacing =
                                            getDominoCard(connectionId).connections.size + 3
                                    } else if (getDominoCard(connectionId).isDouble) {
                                        spacing =
                                            getDominoCard(connectionId).connections.size + 2
                                    }
                                }
                            }
                        }
                        val nextPlacement = findNextPlacement(zSizing, direction, spacing, dominoCard.isPlayed)
                        rightAnchors = direction.add(nextPlacement)
                        leftAnchor = rightAnchors.add(nextPlacement)
                        expandBounds(leftAnchor)
                        if (connectPip == dominoCard.pips[0]) { // If connected to side 0 then swap
                            val temp = rightAnchors
                            rightAnchors = leftAnchor
                            leftAnchor = temp
                        }
                    }
                }
            }
            // Save the new anchor points and set the slot
            if (i == 0) {
                dominoCard.slot = 0
            } else {
                dominoCard.slot = 1
            }
            dominoCard.rightAnchors = (rightAnchors)
            dominoCard.leftAnchors = (leftAnchor)
        }

        // fitBoardToView runs first, so DominoBoardLayout's step, scale and dragPoint reflect the
        // new bounds before the tiles are animated to their anchors.
        fitBoardToView(false)
        orientLayedDominoes()
    }

    /**
     * Sets the board's grid step to the smaller of the per-unit widths that fit horizontally and
     * vertically, never above halfTileHeight, and centres the view on the bounds. For example,
     * bounds −1..1 plus the 2-unit margin give 4 units, so stepX = spanX / 2.
     */
    private fun fitBoardToView(useCachedPoints: Boolean) {
        for (i in layedDominoIds) {
            val dominoCard = getDominoCard(i)
            expandBounds(dominoCard.rightAnchors!!)
            expandBounds(dominoCard.leftAnchors!!)
        }
        val xSize = if (useCachedPoints) boardMax.x - boardMin.x + 8 else boardMax.x - boardMin.x + 2 // The larger the number the smaller the tiles
        val stepX = DominoBoardLayout.spanX * 2f / xSize.toFloat()
        val ySize = if (useCachedPoints) boardMax.y - boardMin.y + 8 else boardMax.y - boardMin.y + 2
        val stepY = DominoBoardLayout.spanY * 2f / ySize.toFloat()
        val growthRate =
            if (DominoBoardLayout.halfTileHeight < stepX && DominoBoardLayout.halfTileHeight < stepY) DominoBoardLayout.halfTileHeight else if (stepX < stepY) stepX else stepY
        DominoBoardLayout.tileStep = growthRate
        DominoBoardLayout.tileScale = DominoBoardLayout.tileStep / DominoBoardLayout.tileWidth
        DominoBoardLayout.dragPoint = FPoint(
            (boardMax.x + boardMin.x) / 2f,
            (boardMax.y + boardMin.y) / 2f
        )
    }

    /**
     * Returns the direction in which the next tile should extend. Played tiles keep their
     * direction. Otherwise, if stepping scale units would push the bounds past maxSpanX or
     * maxSpanY, the direction turns 90° toward the side the branch is not already on. For example,
     * (2,0) from y = 0 turns to (0,−2).
     */
    private fun findNextPlacement(newSpurDirection: Vector, startingVector: Vector, scale: Int, isSpecialTile: Boolean): Vector {
        if (isSpecialTile) {
            return newSpurDirection
        }
        val nextPoint = Vector(startingVector.x + newSpurDirection.x * scale, startingVector.y + newSpurDirection.y * scale)
        // Turn the branch when it would grow past the allowed span
        return if (nextPoint.x < boardMin.x && exceedsLimit(nextPoint.x, boardMax.x, maxSpanX) || nextPoint.x > boardMax.x && exceedsLimit(boardMin.x, nextPoint.x, maxSpanX) ||
            nextPoint.y < boardMin.y && exceedsLimit(nextPoint.y, boardMax.y, maxSpanY) || nextPoint.y > boardMax.y && exceedsLimit(boardMin.y, nextPoint.y, maxSpanY)
        ) {
            if (newSpurDirection.y == 0) {
                if (startingVector.y > 0 && newSpurDirection.x < 0 || startingVector.y < 0 && newSpurDirection.x > 0) Vector(0, newSpurDirection.x) else Vector(0, -newSpurDirection.x)
            } else {
                if (startingVector.x > 0 && newSpurDirection.y > 0 || startingVector.x < 0 && newSpurDirection.y < 0) Vector(-newSpurDirection.y, 0) else Vector(newSpurDirection.y, 0)
            }
        } else newSpurDirection
    }

    /**
     * These getters return the live lists and map, so changes made by callers alter the board's
     * state.
     */
    fun getLayedDominoIds(): ArrayList<Int> {
        return layedDominoIds
    }

    fun getPossibleMoves(): HashMap<Int, ArrayList<Int>> {
        return possibleMoves
    }

    fun getDominoCards(): ArrayList<Domino> {
        return dominoCards
    }

    fun getBoneyard(): ArrayList<Int> {
        return boneyard
    }

    /**
     * The highest-double rule is always on, except in mode 3 when the player's sdkVersion is below
     * 55; there it applies only in round 1. Mode 3 needs playerInfo to be set before this is
     * called.
     */
    private fun isRuleEnabled(): Boolean {
        var isEnabled = true
        if (gameMode == 3) {
            if (getPlayerInfo()!!.sdkVersion < 55) {
                isEnabled = getRoundNumber() == 1
            }
        }
        return isEnabled
    }

    /**
     * Gates every touch handler. It is turned off while a move or draw is being applied and back
     * on by switchTurn for player one or by onBoneyardPicked.
     */
    open fun setInputEnabled(enabled: Boolean) {
        this.isInputEnabled = enabled
    }

    open fun isInputEnabled(): Boolean {
        return isInputEnabled
    }

}
