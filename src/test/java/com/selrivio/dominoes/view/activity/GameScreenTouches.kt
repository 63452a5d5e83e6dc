/*
 * Helpers that play the human seat of any BaseGamePlayActivity by sending raw MotionEvents to its
 * board and touch layers, reading tile positions from the engine held in gameState. humanReady
 * gates a turn, humanAct picks between playing and drawing, and playTile turns a hand tile into
 * screen coordinates plus, when needed, a drag onto a board tile. None of them idles the looper,
 * so callers check humanReady before humanAct and advance time themselves between turns.
 */
package com.selrivio.dominoes.view.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.dominoes.board.BaseDominoBoard
import app.dominoes.board.DominoBoardLayout
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.PlayerId
import com.selrivio.dominoes.model.RoundResult
import org.junit.Assert.assertEquals
import kotlin.math.hypot

// The human's side of a game screen, played through its touch layers as a user would.

internal val BaseGamePlayActivity.game get() = gameState as BaseDominoBoard
internal fun BaseGamePlayActivity.popup() = findViewById<ViewGroup>(R.id.popupView)

/**
 * Each event is dispatched synchronously, so the view's touch handling has finished by the time
 * touch returns.
 */
internal fun touch(view: View, action: Int, x: Float, y: Float) {
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
}

/**
 * All four conditions must hold: player one's turn, input enabled in the engine, the round still
 * running and no popup covering the screen.
 */
internal fun humanReady(screen: BaseGamePlayActivity): Boolean {
    val game = screen.game
    return game.currentHand.player == PlayerId.PLAYER_ONE && game.isInputEnabled() &&
        game.roundResult == RoundResult.IN_PROCESS && screen.popup().visibility != View.VISIBLE
}

/** Puts a hand tile down on the board: a tap for the opening tile, else a drag onto its nearest open end. */
internal fun playTile(screen: BaseGamePlayActivity, id: Int, onEnd: Boolean = true) {
    val game = screen.game
    val hand = game.currentHand
    val board = screen.findViewById<View>(R.id.boardContainer)
    val card = game.getDominoCard(id)
    // Every hand tile is spaced by the first tile's scale, so tile k's centre is startX + k ×
    // (width + tileGap) + width/2; with width 40 and gap 4, the third tile (k = 2) sits at startX
    // + 108.
    val width = DominoBoardLayout.scaledTileWidth(game.getDominoCard(hand.dominoIds[0]).scale)
    val x = hand.startX + (width + DominoBoardLayout.tileGap) * hand.dominoIds.indexOf(id) + width / 2
    // The same y, one pixel past layoutBase, is used for every hand tile, so the hand is treated
    // as a single row.
    val y = DominoBoardLayout.layoutBase + 1
    touch(board, MotionEvent.ACTION_DOWN, x, y)
    // Entries equal to -1 are dropped; with nothing left, or with onEnd false, the finger lifts
    // where it pressed, giving the tap the opening tile needs.
    val targets = (game.getPossibleMoves()[id] ?: arrayListOf()).filter { it != -1 }
    if (targets.isEmpty() || !onEnd) {
        touch(board, MotionEvent.ACTION_UP, x, y)
        return
    }
    val from = card.center
    // The drag aims at the board tile whose centre is nearest the hand tile's centre in
    // straight-line distance; the !! holds because targets is not empty here.
    val target = game.getDominoCard(targets.minByOrNull {
        hypot(game.getDominoCard(it).center.x - from.x, game.getDominoCard(it).center.y - from.y)
    }!!).center
    // The finger moves by the target centre minus half a tile minus the card's top-left, so the
    // card's centre lands on the target's; a card at x 100, width 40, target centre 300 moves the
    // finger 180.
    val toX = x + target.x - DominoBoardLayout.scaledTileWidth(card.scale) / 2 - card.position.x
    val toY = y + target.y - DominoBoardLayout.scaledTileHeight(card.scale) / 2 - card.position.y
    touch(board, MotionEvent.ACTION_MOVE, toX, toY)
    touch(board, MotionEvent.ACTION_UP, toX, toY)
}

/** The human's part of a turn: the first legal tile, or a tap on the boneyard panel when it shows. */
internal fun humanAct(screen: BaseGamePlayActivity): String? {
    val game = screen.game
    // Tiles are tried in hand order, so the first one with any legal move is played, not the best.
    val legal = game.currentHand.dominoIds.firstOrNull { game.getPossibleMoves().containsKey(it) }
    if (legal != null) {
        playTile(screen, legal)
        return "play"
    }
    val panel = screen.findViewById<View>(R.id.clBoneyard)
    // A draw needs the boneyard panel showing and tiles left in it; otherwise null tells the
    // caller the human could not act.
    if (panel.visibility == View.VISIBLE && game.getBoneyard().isNotEmpty()) {
        val tile = game.getDominoCard(game.getBoneyard()[0]).view!!
        val left = game.getBoneyard().size
        // Touching one pixel inside the first boneyard tile's view on the touch layer draws it,
        // and the size check confirms exactly one tile left the boneyard.
        touch(screen.findViewById(R.id.touchLayer), MotionEvent.ACTION_DOWN, tile.x + 1, tile.y + 1)
        assertEquals(left - 1, game.getBoneyard().size)
        return "draw"
    }
    return null
}
