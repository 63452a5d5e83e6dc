/*
 * Draws one domino tile as a fixed-size view and animates it. dispatchDraw paints the tile bitmap,
 * optional disabled and highlight overlays, a maroon centre dot and an upright text label.
 * onMeasure always sizes the view to the unscaled tile size from DominoBoardLayout. The nested
 * DominoAnimator is set up through chained setters and then started: start moves, scales and
 * rotates the tile from its current values, while flip turns it around its vertical axis and swaps
 * in a new face halfway. setContent and setDomino replace what is drawn and cancel any animator
 * made by createAnimator.
 */
package app.dominoes.board

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.audio.FontHelper
import com.selrivio.dominoes.R
import kotlin.math.abs

class DominoView : View {

    /**
     * Animator bound to one view, set up with chained setters. Each setEnd call records a target
     * and turns that property on, so properties never set keep their current values during start.
     * The setters must be called before start or flip, because both read these fields while the
     * animation runs.
     */
    class DominoAnimator(private val view: DominoView) {
        private var startX = 0f
        private var endX = 0f
        private var startY = 0f
        private var endY = 0f
        private var startScale = 0f
        private var endScale = 0f
        private var startRotation = 0f
        private var endRotation = 0f
        private var duration: Long = 0
        private var startDelay: Long = 0
        /**
         * Turned on by the matching setEnd call; applyUpdate writes a property only when its flag
         * is set.
         */
        private var animateX = false
        private var animateY = false
        private var animateScale = false
        private var animateRotation = false
        /**
         * Face shown once flip passes the halfway point.
         */
        private var flipBitmap: Bitmap? = null
        private var valueAnimator: ValueAnimator? = null

        fun cancel() {
            valueAnimator?.cancel()
        }

        fun setDuration(duration: Long): DominoAnimator {
            this.duration = duration
            return this
        }

        fun setStartDelay(startDelay: Long): DominoAnimator {
            this.startDelay = startDelay
            return this
        }

        fun setEndRotation(endRotation: Float): DominoAnimator {
            this.endRotation = endRotation
            animateRotation = true
            return this
        }

        fun setEndScale(endScale: Float): DominoAnimator {
            this.endScale = endScale
            animateScale = true
            return this
        }

        fun setEndX(endX: Float): DominoAnimator {
            this.endX = endX
            animateX = true
            return this
        }

        fun setEndY(endY: Float): DominoAnimator {
            this.endY = endY
            animateY = true
            return this
        }

        fun withFlipBitmap(flipBitmap: Bitmap): DominoAnimator {
            this.flipBitmap = flipBitmap
            return this
        }

        fun start() {
            // Cancels any running animation first, so two animators never write the same
            // properties at the same time.
            cancel()
            // Start values are taken here, at start time, not when the setters were called. Scale
            // is read from scaleX and then applied to both axes.
            startX = view.x
            startY = view.y
            startRotation = view.rotation
            startScale = view.scaleX
            // Animates a fraction from 0 to 1; applyUpdate maps that fraction onto each enabled
            // property.
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = this.duration
            animator.startDelay = startDelay
            animator.addUpdateListener { animation -> applyUpdate(this, animation) }
            valueAnimator = animator
            animator.start()
        }

        fun flip() {
            cancel()
            // Reuses startRotation and endRotation for the Y axis, overwriting any value given to
            // setEndRotation; the turn is always 180 degrees past the current rotationY.
            startRotation = view.rotationY
            endRotation = view.rotationY + 180
            // Local to each flip, so the bitmap is swapped at most once per animation.
            var isFlipped = false
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = this.duration
            animator.startDelay = startDelay
            animator.addUpdateListener { animation ->
                val progress = animation.animatedFraction
                view.rotationY = startRotation + (endRotation - startRotation) * progress
                // Swap to the flip bitmap once the tile has turned edge-on
                if (view.rotationY >= startRotation + 90 && !isFlipped) {
                    // Example: starting from 0 degrees, the swap happens at fraction 0.5, when
                    // rotationY reaches 90.
                    view.bitmap = flipBitmap
                    isFlipped = true
                }
                // At the end the rotation snaps back to its start, so the new face shows
                // unmirrored instead of staying turned by 180 degrees.
                if (progress >= 1f) view.rotationY = startRotation
                view.requestLayout()
            }
            valueAnimator = animator
            animator.start()
        }

        /**
         * Linear interpolation for each enabled property: value = start + (end - start) *
         * fraction. For example, x going from 100 to 300 at fraction 0.25 gives 150.
         */
        private fun applyUpdate(anim: DominoAnimator, animation: ValueAnimator) {
            val progress = animation.animatedFraction
            if (animateX) {
                anim.view.x = anim.startX + (anim.endX - anim.startX) * progress
            }
            if (animateY) {
                anim.view.y = anim.startY + (anim.endY - anim.startY) * progress
            }
            if (anim.animateScale) {
                anim.view.scaleX = anim.startScale + (anim.endScale - anim.startScale) * progress
                anim.view.scaleY = anim.startScale + (anim.endScale - anim.startScale) * progress
            }
            if (anim.animateRotation) {
                anim.view.rotation = anim.startRotation + (anim.endRotation - anim.startRotation) * progress
            }
            // Layout is requested only when scale or rotation changed; moves in x and y alone skip
            // it.
            if (anim.animateScale || anim.animateRotation) {
                anim.view.requestLayout()
            }
        }
    }

    private var text: String? = null
    private var bitmap: Bitmap? = null
    private var showOverlay = false
    private var showBadge = false
    private var highlighted = false
    /**
     * Default label colour until setContent or setDomino replaces it.
     */
    private var textColor = resources.getColor(R.color.dark_orange)
    /**
     * Last animator from createAnimator, kept so that setContent and setDomino can cancel it.
     */
    private var animator: DominoAnimator? = null

    constructor(context: Context?) : this(context, null, 0) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    /**
     * Each call creates a new animator and replaces the stored reference without cancelling the
     * previous one.
     */
    fun createAnimator(): DominoAnimator {
        animator = DominoAnimator(this)
        return animator!!
    }

    /**
     * Only sets the flag; the maroon dot appears the next time this view is drawn.
     */
    fun highlight() {
        highlighted = true
    }

    fun setOverlays(showOverlay: Boolean, showBadge: Boolean) {
        this.showOverlay = showOverlay
        this.showBadge = showBadge
        // Redraws so the overlay change shows without a layout pass.
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (bitmap != null) {
            // The source rectangle covers the tile bitmap at scale 1; the destination uses the
            // view's left, top, right and bottom bounds.
            val src = Rect(
                0,
                0,
                DominoBoardLayout.scaledTileWidth(1f).toInt(),
                DominoBoardLayout.scaledTileHeight(1f).toInt()
            )
            val dst = Rect(
                left,
                top,
                right,
                bottom
            )
            canvas.drawBitmap(bitmap!!, src, dst, null)
            // Layers are drawn in order: tile, disabled overlay, highlight badge, then the centre
            // dot, so each later layer covers the earlier ones.
            if (showOverlay) {
                canvas.drawBitmap(DominoBoardLayout.disabledBitmap(context), src, dst, null)
            }
            if (showBadge) {
                canvas.drawBitmap(DominoBoardLayout.highlightBitmap(context), src, dst, null)
            }
            if (highlighted) {
                val paint = Paint()
                paint.style = Paint.Style.FILL
                paint.color = this.resources.getColor(R.color.maroon)
                canvas.drawCircle(
                    (dst.right + dst.left) / 2f, (dst.bottom
                            + dst.top) / 2f, this.resources.getDimension(R.dimen.padding_8), paint
                )
            }
        }
        // The label is drawn even when no bitmap is set.
        text?.let {
            // Undoes the view's rotation around the canvas centre, so the text stays upright while
            // the tile rotates.
            canvas.rotate(
                -this.rotation, canvas.width /
                        2f, canvas.height / 2f
            )
            // max is twice the shorter side, and boxSize is a third of max. A 60 by 120 tile gives
            // max 120, boxSize 40, a circle of radius 20 and a text size of 30.
            val max = if (abs(right - left) > abs(
                    bottom -
                            top
                )
            ) (abs(bottom - top) * 2).toDouble() else (abs(
                right -
                        left
            ) * 2).toDouble()
            val boxSize = (max / 3f).toInt()
            val left = (left + right) / 2f
            val top = (top + bottom) / 2f
            val paint = Paint()
            paint.color = context.resources.getColor(R.color.transparent)
            paint.setAntiAlias(true)
            canvas.drawCircle(left, top, boxSize / 2f, paint)
            val textPaint = Paint()
            textPaint.color = textColor
            textPaint.textSize = boxSize * 3 / 4f
            textPaint.setAntiAlias(true)
            textPaint.setTypeface(FontHelper.getBoldTypeface(context))
            textPaint.textAlign = Paint.Align.CENTER
            val textBound = Rect()
            textPaint.getTextBounds(it, 0, it.length, textBound)
            // The baseline is moved down by half the text height, so the glyphs sit centred on the
            // middle of the tile.
            canvas.drawText(it, left, top + textBound.height() / 2, textPaint)
        }
    }

    fun setContent(bitmap: Bitmap, text: String?, badge: Bitmap?, color: Int) {
        this.bitmap = bitmap
        this.text = text
        textColor = color
        // Drops any animator, so a running animation stops moving the tile once its content
        // changes.
        animator?.let {
            it.cancel()
            animator = null
        }
        requestLayout()
    }

    /**
     * Ignores the parent's measure specs: the size is always the unscaled tile size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            DominoBoardLayout.scaledTileWidth(1f).toInt(), DominoBoardLayout.scaledTileHeight(1f).toInt()
        )
    }

    fun setDomino(bitmap: Bitmap) {
        this.bitmap = bitmap
        text = null
        // -0x1 is the ARGB value 0xFFFFFFFF, which is opaque white.
        textColor = -0x1
        animator?.let {
            it.cancel()
            animator = null
        }
        requestLayout()
    }
}
