/*
 * Keeps the board's geometry and its tile art lookups in one shared object. applyBoardMetrics must
 * run after the board view has a size and before the size, span and hand getters are read; until
 * then every width and height is 0, and the ratios built on them divide by zero. That call reads
 * dimension resources and one sample tile bitmap. From them it derives the hand tile widths, the
 * bands kept free at the top and bottom for the hands, and the rectangle left for play; the small
 * helpers then convert between these sizes. The bitmap functions map a tile's two pip values, or a
 * points total, to one drawable and render it with toBitmap.
 */
package app.dominoes.board

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.core.graphics.drawable.toBitmap
import com.selrivio.dominoes.R
import com.selrivio.dominoes.model.FPoint
import com.selrivio.dominoes.model.PlayerId

/**
 * All state lives in this object's fields, so every caller sees the values from the latest
 * applyBoardMetrics call. Calling it again with another board view overwrites them for everyone.
 */
object DominoBoardLayout {

    /**
     * Number of equal slots a hand row is divided into by computeHandTileWidth. The setter is
     * private and nothing in this object assigns it, so it stays 7.
     */
    var HAND_SIZE: Int = 7
        private set

    /**
     * Read from padding_8. It is subtracted four times from the board width when player one's hand
     * tile is sized, and it is added twice to player one's bottom band.
     */
    private var playerOneOffset: Float = 0f
    /**
     * Read from padding_40 and used like playerOneOffset. Because it is larger, player two's hand
     * row is narrower and its tiles can come out smaller than player one's.
     */
    private var playerTwoOffset: Float = 0f
    /**
     * Width of one hand tile for each player, capped at the full tile width; see
     * computeHandTileWidth.
     */
    private var handWidthOne: Float = 0f
    private var handWidthTwo: Float = 0f
    /**
     * Height of the band kept free for each player's hand: at the bottom for player one, at the
     * top for player two; see how boardStart and boardEnd use them.
     */
    private var handStartOne: Float = 0f
    private var handStartTwo: Float = 0f
    /**
     * One tenth of the height of a player-two hand tile; it is the starting value for
     * layoutOffsetY.
     */
    private var layoutOffset: Float = 0f
    /**
     * Width and height of the board view in pixels as read by the last applyBoardMetrics call;
     * both are 0 if the view had not been laid out yet.
     */
    var boardWidth: Float = 0f
        private set
    private var boardHeight: Float = 0f
    /**
     * Intrinsic size of the sample drawable domino_0_0. No other tile drawable is measured, so
     * every tile size in this object comes from this one sample.
     */
    var tileWidth: Float = 0f
        private set
    private var tileHeight: Float = 0f
    /**
     * Starts at 1, so scaleByAspect and unscaleByAspect return their input unchanged until
     * applyBoardMetrics sets the real width-to-height ratio.
     */
    private var tileAspect: Float = 1f
    /**
     * Space between two neighbouring hand tiles, from padding_4; a row of HAND_SIZE tiles contains
     * HAND_SIZE - 1 of these gaps.
     */
    var tileGap: Float = 0f
        private set
    /**
     * Inset from padding_10 around the play rectangle: once on its left, right and top edges, and
     * twice above the bottom hand band.
     */
    private var margin: Float = 0f
    /**
     * Top-left corner of the play rectangle, with boardEnd as its bottom-right; spanX, spanY and
     * center are computed from the two.
     */
    private var boardStart: FPoint = FPoint(0f, 0f)
    /**
     * boardWidth and boardHeight are still 0 when this initializer runs, so until
     * applyBoardMetrics both spans are 0, spanRatio is 0/0 (NaN) and center is the origin.
     */
    private var boardEnd: FPoint = FPoint(boardWidth, boardHeight)

    /**
     * Y coordinate one playerOneOffset below the top of player one's bottom band; scaledBaseY
     * measures from here.
     */
    var layoutBase: Float = 0f
        private set
    /**
     * Set from the same padding_10 dimension as margin, but it is public and writable from
     * outside.
     */
    var sideMargin: Float = 0f
    var dragPoint: FPoint = FPoint(0f, 0f)
    /**
     * applyBoardMetrics resets this to 1, and the setter is private, so scaledTileWidth(scale) and
     * scaledTileHeight(scale) give the full tile size.
     */
    var scale: Float = 1f
        private set
    var tileScale: Float = 1f
    /**
     * Half of the full tile height; scaledBaseY and layoutOffsetY use it to shift shrunken tiles.
     */
    var halfTileHeight: Float = 0f
        private set
    /**
     * applyBoardMetrics seeds this with halfTileHeight on every call, replacing whatever value was
     * stored in it before.
     */
    var tileStep: Float = 0f

    /**
     * Converts a height into the width a tile of that height has. With a 100 x 200 sample the
     * aspect is 0.5, so 200 becomes 100.
     */
    fun scaleByAspect(value: Float): Float = tileAspect * value

    /**
     * Inverse of scaleByAspect: with aspect 0.5, a width of 100 becomes a height of 200.
     */
    fun unscaleByAspect(value: Float): Float = value / tileAspect

    /**
     * Expresses a length in full tile widths; with tileWidth 100, 250 becomes 2.5. It divides by
     * zero before applyBoardMetrics has run.
     */
    fun normalizeWidth(value: Float): Float = value / tileWidth

    /**
     * Multiplies the sample size by a factor; with tileHeight 200, scaledTileHeight(0.5) is 100.
     */
    fun scaledTileWidth(scale: Float): Float = tileWidth * scale

    fun scaledTileHeight(scale: Float): Float = tileHeight * scale

    /**
     * Same formula as tileAspect, computed again on each call from the current tileWidth and
     * tileHeight; the two are equal once applyBoardMetrics has finished.
     */
    private fun tileAspectRatio(): Float = tileWidth / tileHeight

    /**
     * Fits HAND_SIZE tiles and their gaps into the board width minus four of the player's offsets,
     * and never returns more than the full tile width. Example: board 1080, offset 20, gap 10
     * gives (1000 - 60) / 7 = 134.3, which is capped to a tileWidth of 100. On a zero-width board
     * the result is negative and is returned unchanged, because it is below the cap.
     */
    private fun computeHandTileWidth(playerId: PlayerId): Float {
        // Reads offsetFor, so the player's offset must already be assigned when this runs.
        val available = boardWidth - offsetFor(playerId) * 4f
        // A row of seven tiles has six gaps, so (HAND_SIZE - 1) gaps are removed before the rest
        // is shared out.
        val slotWidth = (available - (HAND_SIZE - 1) * tileGap) / HAND_SIZE
        val maxWidth = scaledTileWidth(scale)
        return if (slotWidth > maxWidth) maxWidth else slotWidth
    }

    /**
     * Any PlayerId other than PLAYER_ONE receives player two's values. The same holds for startFor
     * and handWidthFor.
     */
    // The boneyard panel's left edge, in line with player one's hand.
    val handOffsetOne: Float
        get() = playerOneOffset

    /**
     * Any id that is not PLAYER_ONE takes player two's values here and in the two functions below.
     */
    fun offsetFor(playerId: PlayerId): Float = if (playerId == PlayerId.PLAYER_ONE) playerOneOffset else playerTwoOffset

    /**
     * Returns the hand band height, which is also how far the play rectangle is pushed away from
     * that player's edge of the board.
     */
    fun startFor(playerId: PlayerId): Float = if (playerId == PlayerId.PLAYER_ONE) handStartOne else handStartTwo

    /**
     * Returns the per-player tile width computed by computeHandTileWidth during the last
     * applyBoardMetrics call.
     */
    fun handWidthFor(playerId: PlayerId): Float = if (playerId == PlayerId.PLAYER_ONE) handWidthOne else handWidthTwo

    /**
     * Height of the play rectangle; with boardStart.y 60.4 and boardEnd.y 1630 it is about 1569.6.
     */
    val spanY: Float
        get() = boardEnd.y - boardStart.y

    /**
     * Width of the play rectangle: boardWidth minus a margin on each side, e.g. 1080 - 2 x 25 =
     * 1030.
     */
    val spanX: Float
        get() = boardEnd.x - boardStart.x

    /**
     * Width over height of the play rectangle, e.g. 1030 / 1569.6 ≈ 0.66. It is NaN before
     * applyBoardMetrics, because both spans are 0.
     */
    val spanRatio: Float
        get() = spanX / spanY

    /**
     * Midpoint of the play rectangle, e.g. start (25, 60.4) and end (1055, 1630) give (540,
     * 845.2).
     */
    val center: FPoint
        get() = FPoint(boardStart.x + spanX / 2f, boardStart.y + spanY / 2f)

    /**
     * Lowers the base line for a tile drawn at a smaller factor: value 1 gives layoutBase, and
     * value 0.5 with halfTileHeight 100 gives layoutBase - 50.
     */
    fun scaledBaseY(value: Float): Float = layoutBase - (1 - value) * halfTileHeight

    /**
     * Puts a tile of factor value one scaled height above layoutOffset, then shifts it by (1 -
     * value) half-heights. With tileHeight 200 and halfTileHeight 100, value 1 gives layoutOffset
     * - 200 and value 0.5 gives layoutOffset - 150.
     */
    fun layoutOffsetY(value: Float): Float = layoutOffset - scaledTileHeight(value) - (1 - value) * halfTileHeight

    // Derives tile sizes and board bounds from the board view and a sample tile bitmap.
    fun applyBoardMetrics(board: ViewGroup, context: Context) {
        // This dimension comes from the app's own R, while the margin, gap and player-two offset
        // below come from the sdk's R.
        playerOneOffset = context.resources.getDimension(R.dimen.padding_8)
        sideMargin = context.resources.getDimension(com.selrivio.sdk.R.dimen.padding_10)
        margin = context.resources.getDimension(com.selrivio.sdk.R.dimen.padding_10)
        // The view's size is read as it is now; if the view has not been measured, both are 0 and
        // every derived value comes out wrong.
        boardWidth = board.width.toFloat()
        boardHeight = board.height.toFloat()
        // Only this one drawable fixes the tile size; the example numbers below assume a 100 x 200
        // sample, paddings of 20, 25, 10 and 100, and a 1080 x 1920 board.
        val sample = context.resources.getDrawable(R.drawable.domino_0_0).toBitmap()
        tileHeight = sample.height.toFloat()
        tileWidth = sample.width.toFloat()
        // Must be reset before halfTileHeight and the hand widths, because both read scale.
        scale = 1f
        // With the 100 x 200 sample this is 0.5.
        tileAspect = tileWidth / tileHeight
        tileGap = context.resources.getDimension(com.selrivio.sdk.R.dimen.padding_4)
        // 200 / 2 = 100 in the example; tileStep starts from this same value.
        halfTileHeight = scaledTileHeight(scale) / 2f
        tileStep = halfTileHeight
        // Assigned before the player-two hand width below, which reads it through offsetFor;
        // swapping the two lines would size that hand with the previous value.
        playerTwoOffset = context.resources.getDimension(com.selrivio.sdk.R.dimen.padding_40)
        // In the example player one gets min(134.3, 100) = 100, and player two gets (1080 - 400 -
        // 60) / 7 ≈ 88.6, which is below the cap.
        handWidthOne = computeHandTileWidth(PlayerId.PLAYER_ONE)
        handWidthTwo = computeHandTileWidth(PlayerId.PLAYER_TWO)
        // A hand tile's height, width divided by the aspect ratio, plus two offsets: 100 / 0.5 +
        // 40 = 240 in the example. Player two's band is only a fifth of its tile height: 88.6 /
        // 0.5 x 0.2 ≈ 35.4.
        handStartOne = handWidthOne / tileAspectRatio() + playerOneOffset * 2f
        handStartTwo = handWidthTwo / tileAspectRatio() * 0.2f
        // 1920 - 240 + 20 = 1700 in the example, and layoutOffset is 88.6 / 0.5 x 0.1 ≈ 17.7.
        layoutBase = boardHeight - handStartOne + playerOneOffset
        layoutOffset = handWidthTwo / tileAspectRatio() * 0.1f
        // The play rectangle sits below player two's band and above player one's band minus two
        // margins: (25, 60.4) to (1055, 1920 - 240 - 50 = 1630) in the example.
        boardStart = FPoint(margin, margin + handStartTwo)
        boardEnd = FPoint(boardWidth - margin, boardHeight - handStartOne - margin * 2f)
    }

    /**
     * Fixed timing values of type Long; they are read-only and nothing in this object changes
     * them. Only moveDuration has a per-player variant, in moveDurationFor.
     */
    val tapDelay: Long = 120L
    val dealDelay: Long = 1200L
    val moveDuration: Long = 280L
    val stepDelay: Long = 40L
    val fadeDuration: Long = 200L
    val slideDuration: Long = 550L
    val pulseDelay: Long = 180L
    val flashDuration: Long = 250L
    val hintDuration: Long = 300L
    val turnDelay: Long = 300L
    val bounceDuration: Long = 400L
    val scaleDuration: Long = 500L
    val returnDuration: Long = 400L
    val snapDuration: Long = 250L
    val blinkDelay: Long = 100L
    val resetDelay: Long = 150L
    val animateOutDuration: Long = 400L
    val endDelay: Long = 500L

    /**
     * Unlike offsetFor, this tests for PLAYER_TWO, so player two moves in 250 and every other id
     * uses moveDuration (280).
     */
    fun moveDurationFor(playerId: PlayerId): Long = if (playerId == PlayerId.PLAYER_TWO) 250L else moveDuration

    /**
     * Picks the plain tile image from values[0] and values[1] and renders it at the drawable's
     * intrinsic size. values[1] is read only when values[0] is in 0..6. So [7] returns the folded
     * image, while [3] alone throws an index exception.
     */
    fun plainDominoBitmap(context: Context, values: IntArray): Bitmap {
        // A first value outside 0..6 skips the inner lookup and gives domino_folded, e.g. [9, 2].
        val drawable = when (values[0]) {
            // A second value outside 0..6 falls to the row's else branch, the first_6 tile, so [6,
            // 9] renders as domino_6_6.
            6 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.domino_6_6)
                5 -> context.resources.getDrawable(R.drawable.domino_6_5)
                4 -> context.resources.getDrawable(R.drawable.domino_6_4)
                3 -> context.resources.getDrawable(R.drawable.domino_6_3)
                2 -> context.resources.getDrawable(R.drawable.domino_6_2)
                1 -> context.resources.getDrawable(R.drawable.domino_6_1)
                0 -> context.resources.getDrawable(R.drawable.domino_6_0)
                else -> context.resources.getDrawable(R.drawable.domino_6_6)
            }
            // Every row from 5 down to 0 follows the same pattern, e.g. [2, -1] gives domino_2_6.
            5 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.domino_5_6)
                5 -> context.resources.getDrawable(R.drawable.domino_5_5)
                4 -> context.resources.getDrawable(R.drawable.domino_5_4)
                3 -> context.resources.getDrawable(R.drawable.domino_5_3)
                2 -> context.resources.getDrawable(R.drawable.domino_5_2)
                1 -> context.resources.getDrawable(R.drawable.domino_5_1)
                0 -> context.resources.getDrawable(R.drawable.domino_5_0)
                else -> context.resources.getDrawable(R.drawable.domino_5_6)
            }
            4 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.domino_4_6)
                5 -> context.resources.getDrawable(R.drawable.domino_4_5)
                4 -> context.resources.getDrawable(R.drawable.domino_4_4)
                3 -> context.resources.getDrawable(R.drawable.domino_4_3)
                2 -> context.resources.getDrawable(R.drawable.domino_4_2)
                1 -> context.resources.getDrawable(R.drawable.domino_4_1)
                0 -> context.resources.getDrawable(R.drawable.domino_4_0)
                else -> context.resources.getDrawable(R.drawable.domino_4_6)
            }
            3 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.domino_3_6)
                5 -> context.resources.getDrawable(R.drawable.domino_3_5)
                4 -> context.resources.getDrawable(R.drawable.domino_3_4)
                3 -> context.resources.getDrawable(R.drawable.domino_3_3)
                2 -> context.resources.getDrawable(R.drawable.domino_3_2)
                1 -> context.resources.getDrawable(R.drawable.domino_3_1)
                0 -> context.resources.getDrawable(R.drawable.domino_3_0)
                else -> context.resources.getDrawable(R.drawable.domino_3_6)
            }
            2 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.domino_2_6)
                5 -> context.resources.getDrawable(R.drawable.domino_2_5)
                4 -> context.resources.getDrawable(R.drawable.domino_2_4)
                3 -> context.resources.getDrawable(R.drawable.domino_2_3)
                2 -> context.resources.getDrawable(R.drawable.domino_2_2)
                1 -> context.resources.getDrawable(R.drawable.domino_2_1)
                0 -> context.resources.getDrawable(R.drawable.domino_2_0)
                else -> context.resources.getDrawable(R.drawable.domino_2_6)
            }
            1 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.domino_1_6)
                5 -> context.resources.getDrawable(R.drawable.domino_1_5)
                4 -> context.resources.getDrawable(R.drawable.domino_1_4)
                3 -> context.resources.getDrawable(R.drawable.domino_1_3)
                2 -> context.resources.getDrawable(R.drawable.domino_1_2)
                1 -> context.resources.getDrawable(R.drawable.domino_1_1)
                0 -> context.resources.getDrawable(R.drawable.domino_1_0)
                else -> context.resources.getDrawable(R.drawable.domino_1_6)
            }
            0 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.domino_0_6)
                5 -> context.resources.getDrawable(R.drawable.domino_0_5)
                4 -> context.resources.getDrawable(R.drawable.domino_0_4)
                3 -> context.resources.getDrawable(R.drawable.domino_0_3)
                2 -> context.resources.getDrawable(R.drawable.domino_0_2)
                1 -> context.resources.getDrawable(R.drawable.domino_0_1)
                0 -> context.resources.getDrawable(R.drawable.domino_0_0)
                else -> context.resources.getDrawable(R.drawable.domino_0_6)
            }
            else -> context.resources.getDrawable(R.drawable.domino_folded)
        }
        return drawable.toBitmap()
    }

    /**
     * Same image that plainDominoBitmap returns for a first value outside 0..6.
     */
    fun plainFoldedBitmap(context: Context): Bitmap {
        return context.resources.getDrawable(R.drawable.domino_folded).toBitmap()
    }

    /**
     * Same lookup and fallbacks as plainDominoBitmap, drawn from the yellow_domino set; a first
     * value outside 0..6 gives yellow_domino_folded.
     */
    fun yellowDominoBitmap(context: Context, values: IntArray): Bitmap {
        val drawable = when (values[0]) {
            6 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.yellow_domino_6_6)
                5 -> context.resources.getDrawable(R.drawable.yellow_domino_6_5)
                4 -> context.resources.getDrawable(R.drawable.yellow_domino_6_4)
                3 -> context.resources.getDrawable(R.drawable.yellow_domino_6_3)
                2 -> context.resources.getDrawable(R.drawable.yellow_domino_6_2)
                1 -> context.resources.getDrawable(R.drawable.yellow_domino_6_1)
                0 -> context.resources.getDrawable(R.drawable.yellow_domino_6_0)
                else -> context.resources.getDrawable(R.drawable.yellow_domino_6_6)
            }
            5 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.yellow_domino_5_6)
                5 -> context.resources.getDrawable(R.drawable.yellow_domino_5_5)
                4 -> context.resources.getDrawable(R.drawable.yellow_domino_5_4)
                3 -> context.resources.getDrawable(R.drawable.yellow_domino_5_3)
                2 -> context.resources.getDrawable(R.drawable.yellow_domino_5_2)
                1 -> context.resources.getDrawable(R.drawable.yellow_domino_5_1)
                0 -> context.resources.getDrawable(R.drawable.yellow_domino_5_0)
                else -> context.resources.getDrawable(R.drawable.yellow_domino_5_6)
            }
            4 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.yellow_domino_4_6)
                5 -> context.resources.getDrawable(R.drawable.yellow_domino_4_5)
                4 -> context.resources.getDrawable(R.drawable.yellow_domino_4_4)
                3 -> context.resources.getDrawable(R.drawable.yellow_domino_4_3)
                2 -> context.resources.getDrawable(R.drawable.yellow_domino_4_2)
                1 -> context.resources.getDrawable(R.drawable.yellow_domino_4_1)
                0 -> context.resources.getDrawable(R.drawable.yellow_domino_4_0)
                else -> context.resources.getDrawable(R.drawable.yellow_domino_4_6)
            }
            3 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.yellow_domino_3_6)
                5 -> context.resources.getDrawable(R.drawable.yellow_domino_3_5)
                4 -> context.resources.getDrawable(R.drawable.yellow_domino_3_4)
                3 -> context.resources.getDrawable(R.drawable.yellow_domino_3_3)
                2 -> context.resources.getDrawable(R.drawable.yellow_domino_3_2)
                1 -> context.resources.getDrawable(R.drawable.yellow_domino_3_1)
                0 -> context.resources.getDrawable(R.drawable.yellow_domino_3_0)
                else -> context.resources.getDrawable(R.drawable.yellow_domino_3_6)
            }
            2 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.yellow_domino_2_6)
                5 -> context.resources.getDrawable(R.drawable.yellow_domino_2_5)
                4 -> context.resources.getDrawable(R.drawable.yellow_domino_2_4)
                3 -> context.resources.getDrawable(R.drawable.yellow_domino_2_3)
                2 -> context.resources.getDrawable(R.drawable.yellow_domino_2_2)
                1 -> context.resources.getDrawable(R.drawable.yellow_domino_2_1)
                0 -> context.resources.getDrawable(R.drawable.yellow_domino_2_0)
                else -> context.resources.getDrawable(R.drawable.yellow_domino_2_6)
            }
            1 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.yellow_domino_1_6)
                5 -> context.resources.getDrawable(R.drawable.yellow_domino_1_5)
                4 -> context.resources.getDrawable(R.drawable.yellow_domino_1_4)
                3 -> context.resources.getDrawable(R.drawable.yellow_domino_1_3)
                2 -> context.resources.getDrawable(R.drawable.yellow_domino_1_2)
                1 -> context.resources.getDrawable(R.drawable.yellow_domino_1_1)
                0 -> context.resources.getDrawable(R.drawable.yellow_domino_1_0)
                else -> context.resources.getDrawable(R.drawable.yellow_domino_1_6)
            }
            0 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.yellow_domino_0_6)
                5 -> context.resources.getDrawable(R.drawable.yellow_domino_0_5)
                4 -> context.resources.getDrawable(R.drawable.yellow_domino_0_4)
                3 -> context.resources.getDrawable(R.drawable.yellow_domino_0_3)
                2 -> context.resources.getDrawable(R.drawable.yellow_domino_0_2)
                1 -> context.resources.getDrawable(R.drawable.yellow_domino_0_1)
                0 -> context.resources.getDrawable(R.drawable.yellow_domino_0_0)
                else -> context.resources.getDrawable(R.drawable.yellow_domino_0_6)
            }
            else -> context.resources.getDrawable(R.drawable.yellow_domino_folded)
        }
        return drawable.toBitmap()
    }

    /**
     * Chooses one of three folded images from the scoring rule first and the player second, e.g.
     * 15 points gives green for either player, while 7 points gives light yellow for player one
     * and yellow for player two.
     */
    fun foldedDominoBitmap(context: Context, isPlayerOne: Boolean, points: Int): Bitmap {
        // Every positive multiple of five gets the green folded tile.
        return if (points > 0 && points % 5 == 0) {
            // The green check is made before the player check, so for 10 points player one also
            // gets green. Points of 0 or -5 fail the positive test and gets the player's colour.
            context.resources.getDrawable(R.drawable.green_domino_folded).toBitmap()
        } else if (isPlayerOne) {
            // Player one's non-scoring back is the same image that lightYellowDominoBitmap returns
            // for a first value outside 0..6.
            context.resources.getDrawable(R.drawable.light_yellow_domino_folded).toBitmap()
        } else {
            // Player two and any other id land here, the same image that yellowDominoBitmap
            // returns for a first value outside 0..6.
            context.resources.getDrawable(R.drawable.yellow_domino_folded).toBitmap()
        }
    }

    fun placeholderBitmap(context: Context, index: Int): Bitmap? = null

    /**
     * Same lookup and fallbacks as plainDominoBitmap, drawn from the light_yellow_domino set; an
     * invalid first value gives light_yellow_domino_folded.
     */
    fun lightYellowDominoBitmap(context: Context, values: IntArray): Bitmap {
        val drawable = when (values[0]) {
            6 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.light_yellow_domino_6_6)
                5 -> context.resources.getDrawable(R.drawable.light_yellow_domino_6_5)
                4 -> context.resources.getDrawable(R.drawable.light_yellow_domino_6_4)
                3 -> context.resources.getDrawable(R.drawable.light_yellow_domino_6_3)
                2 -> context.resources.getDrawable(R.drawable.light_yellow_domino_6_2)
                1 -> context.resources.getDrawable(R.drawable.light_yellow_domino_6_1)
                0 -> context.resources.getDrawable(R.drawable.light_yellow_domino_6_0)
                else -> context.resources.getDrawable(R.drawable.light_yellow_domino_6_6)
            }
            5 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.light_yellow_domino_5_6)
                5 -> context.resources.getDrawable(R.drawable.light_yellow_domino_5_5)
                4 -> context.resources.getDrawable(R.drawable.light_yellow_domino_5_4)
                3 -> context.resources.getDrawable(R.drawable.light_yellow_domino_5_3)
                2 -> context.resources.getDrawable(R.drawable.light_yellow_domino_5_2)
                1 -> context.resources.getDrawable(R.drawable.light_yellow_domino_5_1)
                0 -> context.resources.getDrawable(R.drawable.light_yellow_domino_5_0)
                else -> context.resources.getDrawable(R.drawable.light_yellow_domino_5_6)
            }
            4 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.light_yellow_domino_4_6)
                5 -> context.resources.getDrawable(R.drawable.light_yellow_domino_4_5)
                4 -> context.resources.getDrawable(R.drawable.light_yellow_domino_4_4)
                3 -> context.resources.getDrawable(R.drawable.light_yellow_domino_4_3)
                2 -> context.resources.getDrawable(R.drawable.light_yellow_domino_4_2)
                1 -> context.resources.getDrawable(R.drawable.light_yellow_domino_4_1)
                0 -> context.resources.getDrawable(R.drawable.light_yellow_domino_4_0)
                else -> context.resources.getDrawable(R.drawable.light_yellow_domino_4_6)
            }
            3 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.light_yellow_domino_3_6)
                5 -> context.resources.getDrawable(R.drawable.light_yellow_domino_3_5)
                4 -> context.resources.getDrawable(R.drawable.light_yellow_domino_3_4)
                3 -> context.resources.getDrawable(R.drawable.light_yellow_domino_3_3)
                2 -> context.resources.getDrawable(R.drawable.light_yellow_domino_3_2)
                1 -> context.resources.getDrawable(R.drawable.light_yellow_domino_3_1)
                0 -> context.resources.getDrawable(R.drawable.light_yellow_domino_3_0)
                else -> context.resources.getDrawable(R.drawable.light_yellow_domino_3_6)
            }
            2 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.light_yellow_domino_2_6)
                5 -> context.resources.getDrawable(R.drawable.light_yellow_domino_2_5)
                4 -> context.resources.getDrawable(R.drawable.light_yellow_domino_2_4)
                3 -> context.resources.getDrawable(R.drawable.light_yellow_domino_2_3)
                2 -> context.resources.getDrawable(R.drawable.light_yellow_domino_2_2)
                1 -> context.resources.getDrawable(R.drawable.light_yellow_domino_2_1)
                0 -> context.resources.getDrawable(R.drawable.light_yellow_domino_2_0)
                else -> context.resources.getDrawable(R.drawable.light_yellow_domino_2_6)
            }
            1 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.light_yellow_domino_1_6)
                5 -> context.resources.getDrawable(R.drawable.light_yellow_domino_1_5)
                4 -> context.resources.getDrawable(R.drawable.light_yellow_domino_1_4)
                3 -> context.resources.getDrawable(R.drawable.light_yellow_domino_1_3)
                2 -> context.resources.getDrawable(R.drawable.light_yellow_domino_1_2)
                1 -> context.resources.getDrawable(R.drawable.light_yellow_domino_1_1)
                0 -> context.resources.getDrawable(R.drawable.light_yellow_domino_1_0)
                else -> context.resources.getDrawable(R.drawable.light_yellow_domino_1_6)
            }
            0 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.light_yellow_domino_0_6)
                5 -> context.resources.getDrawable(R.drawable.light_yellow_domino_0_5)
                4 -> context.resources.getDrawable(R.drawable.light_yellow_domino_0_4)
                3 -> context.resources.getDrawable(R.drawable.light_yellow_domino_0_3)
                2 -> context.resources.getDrawable(R.drawable.light_yellow_domino_0_2)
                1 -> context.resources.getDrawable(R.drawable.light_yellow_domino_0_1)
                0 -> context.resources.getDrawable(R.drawable.light_yellow_domino_0_0)
                else -> context.resources.getDrawable(R.drawable.light_yellow_domino_0_6)
            }
            else -> context.resources.getDrawable(R.drawable.light_yellow_domino_folded)
        }
        return drawable.toBitmap()
    }

    /**
     * Same lookup and fallbacks as plainDominoBitmap, drawn from the green_domino set; an invalid
     * first value gives green_domino_folded, the image foldedDominoBitmap uses for scoring totals.
     */
    fun greenDominoBitmap(context: Context, values: IntArray): Bitmap {
        val drawable = when (values[0]) {
            6 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.green_domino_6_6)
                5 -> context.resources.getDrawable(R.drawable.green_domino_6_5)
                4 -> context.resources.getDrawable(R.drawable.green_domino_6_4)
                3 -> context.resources.getDrawable(R.drawable.green_domino_6_3)
                2 -> context.resources.getDrawable(R.drawable.green_domino_6_2)
                1 -> context.resources.getDrawable(R.drawable.green_domino_6_1)
                0 -> context.resources.getDrawable(R.drawable.green_domino_6_0)
                else -> context.resources.getDrawable(R.drawable.green_domino_6_6)
            }
            5 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.green_domino_5_6)
                5 -> context.resources.getDrawable(R.drawable.green_domino_5_5)
                4 -> context.resources.getDrawable(R.drawable.green_domino_5_4)
                3 -> context.resources.getDrawable(R.drawable.green_domino_5_3)
                2 -> context.resources.getDrawable(R.drawable.green_domino_5_2)
                1 -> context.resources.getDrawable(R.drawable.green_domino_5_1)
                0 -> context.resources.getDrawable(R.drawable.green_domino_5_0)
                else -> context.resources.getDrawable(R.drawable.green_domino_5_6)
            }
            4 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.green_domino_4_6)
                5 -> context.resources.getDrawable(R.drawable.green_domino_4_5)
                4 -> context.resources.getDrawable(R.drawable.green_domino_4_4)
                3 -> context.resources.getDrawable(R.drawable.green_domino_4_3)
                2 -> context.resources.getDrawable(R.drawable.green_domino_4_2)
                1 -> context.resources.getDrawable(R.drawable.green_domino_4_1)
                0 -> context.resources.getDrawable(R.drawable.green_domino_4_0)
                else -> context.resources.getDrawable(R.drawable.green_domino_4_6)
            }
            3 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.green_domino_3_6)
                5 -> context.resources.getDrawable(R.drawable.green_domino_3_5)
                4 -> context.resources.getDrawable(R.drawable.green_domino_3_4)
                3 -> context.resources.getDrawable(R.drawable.green_domino_3_3)
                2 -> context.resources.getDrawable(R.drawable.green_domino_3_2)
                1 -> context.resources.getDrawable(R.drawable.green_domino_3_1)
                0 -> context.resources.getDrawable(R.drawable.green_domino_3_0)
                else -> context.resources.getDrawable(R.drawable.green_domino_3_6)
            }
            2 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.green_domino_2_6)
                5 -> context.resources.getDrawable(R.drawable.green_domino_2_5)
                4 -> context.resources.getDrawable(R.drawable.green_domino_2_4)
                3 -> context.resources.getDrawable(R.drawable.green_domino_2_3)
                2 -> context.resources.getDrawable(R.drawable.green_domino_2_2)
                1 -> context.resources.getDrawable(R.drawable.green_domino_2_1)
                0 -> context.resources.getDrawable(R.drawable.green_domino_2_0)
                else -> context.resources.getDrawable(R.drawable.green_domino_2_6)
            }
            1 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.green_domino_1_6)
                5 -> context.resources.getDrawable(R.drawable.green_domino_1_5)
                4 -> context.resources.getDrawable(R.drawable.green_domino_1_4)
                3 -> context.resources.getDrawable(R.drawable.green_domino_1_3)
                2 -> context.resources.getDrawable(R.drawable.green_domino_1_2)
                1 -> context.resources.getDrawable(R.drawable.green_domino_1_1)
                0 -> context.resources.getDrawable(R.drawable.green_domino_1_0)
                else -> context.resources.getDrawable(R.drawable.green_domino_1_6)
            }
            0 -> when (values[1]) {
                6 -> context.resources.getDrawable(R.drawable.green_domino_0_6)
                5 -> context.resources.getDrawable(R.drawable.green_domino_0_5)
                4 -> context.resources.getDrawable(R.drawable.green_domino_0_4)
                3 -> context.resources.getDrawable(R.drawable.green_domino_0_3)
                2 -> context.resources.getDrawable(R.drawable.green_domino_0_2)
                1 -> context.resources.getDrawable(R.drawable.green_domino_0_1)
                0 -> context.resources.getDrawable(R.drawable.green_domino_0_0)
                else -> context.resources.getDrawable(R.drawable.green_domino_0_6)
            }
            else -> context.resources.getDrawable(R.drawable.green_domino_folded)
        }
        return drawable.toBitmap()
    }

    /**
     * Takes no tile value and returns the single all_five_hand_domino_highlight image, rendered at
     * its intrinsic size on each call.
     */
    fun highlightBitmap(context: Context): Bitmap {
        return context.resources.getDrawable(R.drawable.all_five_hand_domino_highlight).toBitmap()
    }

    /**
     * Returns the single domino_disabled image, rendered at its intrinsic size; it does not vary
     * with a tile's values.
     */
    fun disabledBitmap(context: Context): Bitmap {
        return context.resources.getDrawable(R.drawable.domino_disabled).toBitmap()
    }
}
