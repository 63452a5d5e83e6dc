/*
 * Draws progress as a filled pie wedge inside the largest circle that fits the measured size, and
 * tints it by the percentage shown. onDraw relies on the bounding square that onMeasure builds.
 * setProgress turns a raw value into a percentage of maxProgress, sets the colour and angle, and
 * asks for a redraw.
 */
package com.selrivio.dominoes.view.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.selrivio.dominoes.R
import kotlin.ranges.coerceAtMost

class CircleProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var sweepAngle = 0
    var maxProgress = 100
    private lateinit var mPaintProgress: Paint
    private val arcPath = Path()
    private lateinit var mRectF: RectF
    private var centerX = 0f
    private var centerY = 0f

    init {
        initPaint()
    }

    private fun initPaint() {
        mPaintProgress = Paint()
        mPaintProgress.isAntiAlias = true
        mPaintProgress.style = Paint.Style.FILL

        mPaintProgress.color = context.resources.getColor(R.color.progress_start)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Starting at -90 degrees (12 o'clock) with a negative sweep makes the wedge grow
        // counterclockwise.
        canvas.drawArc(
            mRectF, -90f, -sweepAngle.toFloat(), true, mPaintProgress
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The smaller side sets the diameter so the circle fits, and the circle is centred in the
        // full width and height.
        val diameter = width.coerceAtMost(height)
        val radius = diameter / 2

        arcPath.reset()
        centerX = width / 2f
        centerY = height / 2f

        mRectF = RectF(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius
        )
    }

    fun setProgress(progress: Int) {
        // Integer math: progress 30 with maxProgress 200 gives 15 percent, which picks the mid
        // colour and a 54-degree sweep.
        val percent = progress * 100 / maxProgress
        // Below 15 percent uses the end colour, below 45 the mid colour, otherwise the start
        // colour that initPaint also sets.
        if (percent < 15)
            mPaintProgress.color = context.resources.getColor(R.color.progress_end)
        else if (percent < 45)
            mPaintProgress.color = context.resources.getColor(R.color.progress_mid)
        else
            mPaintProgress.color = context.resources.getColor(R.color.progress_start)

        sweepAngle = percent * 360 / 100
        invalidate()
    }
}
