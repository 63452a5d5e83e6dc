/*
 * Paints a text label, by default the loader string, centred over a standard ProgressBar. setText
 * and setTextColor change the label or its colour and ask for a redraw.
 */
package com.selrivio.dominoes.view.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ProgressBar
import com.selrivio.dominoes.R
import app.audio.FontHelper

class TextProgressBar(context: Context, attrs: AttributeSet) : ProgressBar(context, attrs) {
    private val textPaint: Paint
    private var text = resources.getString(R.string.loader)

    init {
        textPaint = Paint()
        textPaint.color = context.resources.getColor(R.color.maroon)
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Size and typeface are set before measuring, so the bounds match the text that is drawn.
        textPaint.textSize = context.resources.getDimension(R.dimen.padding_20)
        textPaint.typeface = FontHelper.getBoldTypeface(context)

        val bounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, bounds)

        // Subtracting the bounds' centre from the view's centre centres the glyphs both ways; y is
        // a baseline, and the usually negative bounds.centerY() pushes it down.
        val x = width / 2 - bounds.centerX()
        val y = height / 2 - bounds.centerY()

        canvas.drawText(text, x.toFloat(), y.toFloat(), textPaint)
    }

    @Synchronized
    fun setText(text: String) {
        this.text = text
        drawableStateChanged()
        invalidate()
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
        drawableStateChanged()
        invalidate()
    }

}
