/*
 * Tracks one player's hand: the ids of its tiles (indices into a shared list of Domino objects),
 * the round's scoring, and the horizontal layout of the player's row. Callers append an id with
 * addDominoId, then placeDomino moves it into the last slot; removeDomino drops an id and
 * re-spaces the rest. roundPoints and recordScore read bonus + pending, and reset clears round
 * state while total and history persist. PLAYER_TWO's row takes its y from layoutOffsetY, and any
 * other player's from scaledBaseY.
 */
package app.game.domino

import app.dominoes.board.DominoBoardLayout
import com.selrivio.dominoes.SelriVioApplication
import com.selrivio.dominoes.model.FPoint
import com.selrivio.dominoes.model.PlayerId

class DominoHand(val player: PlayerId) {

    var score = 0
        private set
    private var pending = 0
    private var passed = false
    var startX = 0f
        private set
    var bonus = 0
        private set
    var total = 0
        private set

    var history = ArrayList<Int>()
        private set
    var dominoIds: ArrayList<Int> = ArrayList()
        private set

    val dominoCount: Int
        get() = dominoIds.size

    /**
     * Adds to both the round's pending points and the running total.
     */
    fun addScore(score: Int) {
        pending += score
        total += score
    }


    fun addDominoId(dominoId: Int) {
        dominoIds.add(dominoId)
    }

    /**
     * Replaces score and bonus but adds bonus to total, so calling this twice in one round counts
     * both bonuses in total.
     */
    fun setScores(score: Int, bonus: Int) {
        this.score = score
        this.bonus = bonus
        total += bonus
    }

    fun isEmpty(): Boolean =
        dominoIds.size == 0

    fun setPassed(passed: Boolean) { this.passed = passed }
    fun hasPassed() = passed
    fun roundPoints() = bonus + pending


    /**
     * dominoIdToAdd is an index into dominoCards and should already be the last id in dominoIds.
     * The non-animated branch puts it at slot dominoCount - 1, and the animated branch flips the
     * last slot's view using dominoToAdd's pips.
     */
    fun placeDomino(dominoIdToAdd: Int, dominoCards: ArrayList<Domino>, delay: Long, animated: Boolean = false) {
        val dominoToAdd = dominoCards[dominoIdToAdd]
        var dominoWidth = DominoBoardLayout.handWidthFor(player)
        if (animated) {
            // Width each tile would get if the row filled the board between the player's offsets.
            // dominoCount is the divisor, so the hand must hold at least one id. Tiles shrink to
            // this width only once the hand reaches HAND_SIZE and it is not wider than the normal
            // width.
            var availableSpace = (DominoBoardLayout.boardWidth - DominoBoardLayout.offsetFor(player) * 2 - (dominoCount - 1) * DominoBoardLayout.tileGap) / dominoCount
            if (dominoCount >= DominoBoardLayout.HAND_SIZE && !(availableSpace > dominoWidth)) {
                dominoWidth = availableSpace
            }
            // Splitting the leftover width evenly on both sides centers the row. Example:
            // boardWidth 1000, offset 50, 3 tiles, gap 10 and width 100 give (1000 - 100 - 20 -
            // 300) / 2 = 290, so startX = 340 and the tiles start at 340, 450 and 560 before the
            // scale correction.
            val startSpace = (DominoBoardLayout.boardWidth - DominoBoardLayout.offsetFor(player) * 2 - (dominoCount - 1) * DominoBoardLayout.tileGap - dominoCount * dominoWidth) / 2
            startX =
                DominoBoardLayout.offsetFor(player) + startSpace
            val dominoScale = DominoBoardLayout.normalizeWidth(dominoWidth)
            for (idx in 0 until dominoIds.size) {
                // Shrunken tiles move left by (1 - scale) * halfTileHeight / 2, the same
                // correction Domino.animateTo applies.
                var xPos = startX + idx * (DominoBoardLayout.tileGap + dominoWidth) - (1 - dominoScale) * DominoBoardLayout.halfTileHeight / 2.0.toFloat()
                val domino = dominoCards!![dominoIds!![idx]!!]
                domino!!.scale = dominoScale
                domino!!.rotation = 0f
                domino!!.position = FPoint(
                    xPos,
                    if (player == PlayerId.PLAYER_TWO) DominoBoardLayout.layoutOffsetY(dominoScale) else DominoBoardLayout.scaledBaseY(
                        dominoScale
                    )
                )
                // Tiles already in the hand slide over stepDelay with no wait; the last, newly
                // added tile moves over the player's move duration after delay.
                if (idx < dominoCount - 1) {
                    domino!!.view!!.createAnimator()
                        .setEndX(domino!!.position.x)
                        .setEndY(domino!!.position.y)
                        .setEndScale(dominoScale.toFloat())
                        .setEndRotation(domino!!.rotation)
                        .setDuration(DominoBoardLayout.stepDelay.toLong())
                        .setStartDelay(0)
                        .start()
                } else {
                    domino!!.view!!.createAnimator()
                        .setEndX(domino!!.position.x)
                        .setEndY(domino!!.position.y)
                        .setEndScale(dominoScale)
                        .setDuration(DominoBoardLayout.moveDurationFor(player).toLong())
                        .setStartDelay(delay)
                        .start()
                    if (player == PlayerId.PLAYER_ONE) {
                        val playerView = domino!!.view!!
                        // For PLAYER_ONE the face bitmap is revealed by a flip. The flip is posted
                        // to run moveDurationFor(player) ms after this call, starts 50 ms later
                        // and lasts fadeDuration.
                        playerView.postDelayed(
                            {
                                domino.view!!.createAnimator().withFlipBitmap(
                                    DominoBoardLayout.plainDominoBitmap(
                                        SelriVioApplication.instance,
                                        dominoToAdd.pips

                                    )
                                )
                                    .setDuration(DominoBoardLayout.fadeDuration.toLong())
                                    .setStartDelay(50)
                                    .flip()
                            },
                            DominoBoardLayout.moveDurationFor(player).toLong()
                        )
                    }
                }
            }
        } else {
            if (player == PlayerId.PLAYER_ONE) {
                dominoToAdd.view!!.setDomino(DominoBoardLayout.plainDominoBitmap(SelriVioApplication.instance, dominoToAdd.pips))
            }
            // Without animation the row is centered as if it held a full HAND_SIZE of tiles at
            // normal width, whatever the current count.
            startX = (DominoBoardLayout.boardWidth - DominoBoardLayout.HAND_SIZE * dominoWidth - DominoBoardLayout.tileGap * (DominoBoardLayout.HAND_SIZE - 1)) / 2
            var scale = DominoBoardLayout.normalizeWidth(dominoWidth)
            var xPos = startX + (dominoWidth + DominoBoardLayout.tileGap) * (dominoCount - 1)
            dominoToAdd.rotation = 0f
            dominoToAdd.scale = scale
            val yPos = if (player == PlayerId.PLAYER_TWO) DominoBoardLayout.layoutOffsetY(scale) else DominoBoardLayout.scaledBaseY(scale)
            dominoToAdd.position = FPoint(xPos, yPos)
            dominoToAdd.view!!.createAnimator()
                .setEndX(xPos)
                .setEndY(yPos)
                .setEndScale(scale)
                .setEndRotation(dominoToAdd.rotation)
                .setDuration(DominoBoardLayout.moveDuration.toLong())
                .setStartDelay(delay)
                .start()
        }
    }

    /**
     * Assigns a new list instead of clearing the old one, so a list read earlier from dominoIds
     * keeps its old contents.
     */
    fun clearDominoIds() {
        dominoIds = ArrayList<Int>()
    }

    /**
     * Clears round state only; total, history, passed and startX keep their values.
     */
    fun reset() {
        clearDominoIds()
        bonus = 0
        pending = 0
        score = 0
    }


    fun sumPips(dominoCards: ArrayList<Domino>): Int {
        var sum = 0

        for (dominoId in dominoIds) {
            sum += dominoCards!![dominoId]!!.pips[0] + dominoCards!![dominoId]!!.pips[1]
        }

        return sum
    }


    fun recordScore() {
        history.add(bonus + pending)
    }


    /**
     * remove takes the id as a value and drops its first occurrence; an id not in the hand leaves
     * the list unchanged, but the row is still laid out again. The remaining tiles are re-spaced
     * with the same width and centering rules as placeDomino's animated branch, each sliding over
     * stepDelay with no rotation change.
     */
    fun removeDomino(dominoId: Int, dominoCards: ArrayList<Domino>) {
        dominoIds.remove(dominoId)

        var dominoWidth = DominoBoardLayout.handWidthFor(player)
        val availableSpace =
            (DominoBoardLayout.boardWidth - DominoBoardLayout.offsetFor(player) * 2 - (dominoCount - 1) * DominoBoardLayout.tileGap) / dominoCount

        if (dominoCount >= DominoBoardLayout.HAND_SIZE && !(availableSpace > dominoWidth)) {
            dominoWidth = availableSpace
        }
        val startSpace =
            (DominoBoardLayout.boardWidth - DominoBoardLayout.offsetFor(player) * 2 - (dominoCount - 1) * DominoBoardLayout.tileGap - dominoCount * dominoWidth) / 2
        startX =
            DominoBoardLayout.offsetFor(player) + startSpace
        val dominoScale = DominoBoardLayout.normalizeWidth(dominoWidth)
        for (idx in dominoIds.indices) {
            val dominoPosX =
                startX + idx * (DominoBoardLayout.tileGap + dominoWidth) - (1 - dominoScale) * DominoBoardLayout.halfTileHeight / 2.0.toFloat()
            val domino: Domino = dominoCards!![dominoIds!![idx]!!]!!
            domino!!.position = FPoint(
                dominoPosX,
                if (player == PlayerId.PLAYER_TWO) DominoBoardLayout.layoutOffsetY(dominoScale) else DominoBoardLayout.scaledBaseY(
                    dominoScale
                )
            )
            domino!!.scale = dominoScale
            domino!!.position = FPoint(dominoPosX, domino!!.position.y)

            domino!!.view!!.createAnimator()
                .setEndX(domino!!.position.x)
                .setEndY(domino!!.position.y)
                .setEndScale(dominoScale.toFloat())
                .setDuration(DominoBoardLayout.stepDelay.toLong())
                .setStartDelay(0)
                .start()
        }
    }

}
