/*
 * Models one domino tile: its two pip values, where it sits on the board (top-left position,
 * rotation and scale) and the DominoView that shows it. Sizes, durations and bitmaps come from the
 * shared DominoBoardLayout. Board moves go through animateTo, while DominoHand sets the hand
 * layout from outside. Every method except markPlayed dereferences view with !!, so view must be
 * assigned first. Equality and hashing treat a tile as an unordered pair, so [2,5] and [5,2] count
 * as the same tile.
 */
package app.game.domino

import android.content.Context
import android.graphics.Bitmap
import app.dominoes.board.DominoBoardLayout
import app.dominoes.board.DominoView
import com.selrivio.dominoes.model.FPoint
import com.selrivio.dominoes.model.Vector
import com.selrivio.sdk.R

class Domino(val index: Int, val pips: IntArray)  {

    /**
     * Starts false, and only markPlayed sets it, to true; nothing here resets it.
     */
    var isPlayed = false
        private set
    var view: DominoView? = null
    var rotation = 0f

    // The scale of this view on the board
    var scale = DominoBoardLayout.scale

    var tier = 0

    var slot = 0

    var connections: HashMap<Int, Int> = HashMap()
        private set

    // The position of this domino on board (Top left)
    var position: FPoint = FPoint(0f, 0f)

    var leftAnchors = Vector()
    var rightAnchors  = Vector()
    var anchors = Vector()

    val connectionCount: Int
        get() = connections.size

    /**
     * Midpoint of the view from its current x and y, not from position. At 0, 180 or 360 degrees
     * the width runs along x and the height along y; any other rotation, such as 90 or -90, swaps
     * the two.
     */
    val center: FPoint
        get() {
            return if (rotation == 0f || rotation == 180f || rotation == 360f) {
                FPoint((view!!.x + DominoBoardLayout.scaledTileWidth(scale) / 2), (view!!.y + DominoBoardLayout.scaledTileHeight(scale) / 2))
            } else {
                FPoint((view!!.x + DominoBoardLayout.scaledTileHeight(scale) / 2), (view!!.y + DominoBoardLayout.scaledTileWidth(scale) / 2))
            }
        }

    val isDouble: Boolean
        get() = pips[0] == pips[1]


    fun ignore(count: Int) {
    }


    fun setFlags(hasCall: Boolean, hasStar: Boolean) {
        view!!.setOverlays(hasCall, hasStar)
    }

    /**
     * Converts a grid offset into pixels. Each unit away from dragPoint moves half a tileStep from
     * the board center, and then half a tileStep is subtracted, so an offset equal to dragPoint
     * lands at center minus tileStep/2 on both axes. Rotations of -90, 90 and 180 add further
     * half-step or full-step shifts, and scales below 1 shift the tile up and left by (1 - scale)
     * * halfTileHeight / 2.
     */
    fun animateTo(offsetX: Int, offsetY: Int, newRotation: Float) {
        rotation = newRotation
        scale = DominoBoardLayout.tileScale
        var newX = DominoBoardLayout.center.x + (offsetX - DominoBoardLayout.dragPoint.x) * DominoBoardLayout.tileStep / 2 - DominoBoardLayout.tileStep / 2
        var newY = DominoBoardLayout.center.y + (offsetY - DominoBoardLayout.dragPoint.y) * DominoBoardLayout.tileStep / 2 - DominoBoardLayout.tileStep / 2
        if (newRotation == -90f) {
            newX += DominoBoardLayout.tileStep / 2
            newY -= DominoBoardLayout.tileStep / 2
        } else if (newRotation == 90f) {
            newX -= DominoBoardLayout.tileStep / 2
            newY -= DominoBoardLayout.tileStep / 2
        } else if (newRotation == 180f) {
            newY -= DominoBoardLayout.tileStep.toFloat()
        }
        if (scale < 1) {
            newX -= (1 - scale) * DominoBoardLayout.halfTileHeight / 2
            newY -= (1 - scale) * DominoBoardLayout.halfTileHeight / 2
        }
        view!!.createAnimator()
            .setEndX(newX)
            .setEndY(newY)
            .setEndScale(scale)
            .setEndRotation(newRotation)
            .setDuration(DominoBoardLayout.slideDuration.toLong())
            .setStartDelay(0)
            .start()
    }


    override fun equals(other: Any?): Boolean {
        if (other != null && other is Domino) {
            return ((pips[0] == other.pips[0] && pips[1] == other.pips[1]) ||
                    (pips[0] == other.pips[1] && pips[1] == other.pips[0]))
        }
        return false
    }


    /**
     * Built from min and max so it agrees with equals: [2,5] and [5,2] both give 31*2+5 = 67
     * before the isDouble term.
     */
    override fun hashCode(): Int {
        var result = 31 * minOf(pips[0], pips[1]) + maxOf(pips[0], pips[1])
        result = 31 * result + isDouble.hashCode()
        return result
    }


    /**
     * Scores of 5, 10, 15 and so on get the green bitmap; otherwise isRegular chooses light yellow
     * over yellow. The label colour is dull_white in every branch.
     */
    fun draw(isRegular: Boolean, context: Context, score: Int) {
        var bitmap: Bitmap? = null
        var color = 0

        // A positive score divisible by 5 (5, 10, 15...) selects the green bitmap over either
        // yellow one.
        if (score > 0 && score % 5 == 0) {
            bitmap = DominoBoardLayout.greenDominoBitmap(context, pips)
        } else if (isRegular) {
            bitmap = DominoBoardLayout.lightYellowDominoBitmap(context, pips)
        } else {
            bitmap = DominoBoardLayout.yellowDominoBitmap(context, pips)
        }
        color = context.resources.getColor(R.color.dull_white)
        if (score > 0 && score % 5 == 0) {
            color = context.resources.getColor(R.color.dull_white)
        }

        // The label shows the score only when it is zero or more. A negative score passes null.
        view!!.setContent(bitmap, if (score >= 0) score.toString() else null,
            DominoBoardLayout.placeholderBitmap(context, score), color)
    }


    fun markPlayed() {
        isPlayed = true
        view?.highlight()
    }


    fun reloadDomino(context: Context) {
        view!!.setDomino(DominoBoardLayout.plainDominoBitmap(context, pips))
    }


    /**
     * Slides the view off the right edge to 1.1 times boardWidth, keeping its current y, after
     * delay.
     */
    fun animateOut(delay: Long) {
        view!!.createAnimator()
            .setEndX(DominoBoardLayout.boardWidth * 1.1f)
            .setEndY(view!!.y)
            .setDuration(DominoBoardLayout.animateOutDuration.toLong())
            .setStartDelay(delay)
            .start()
    }

}
