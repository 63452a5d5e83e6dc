/*
 * Inflates a layout holding three domino images into this LinearLayout and, 300 ms after setup,
 * starts a timer that moves each image up and down. Child views found by id are kept in viewCache,
 * so the timer's ticks avoid repeated hierarchy searches. The timer is held in a field so
 * onDetachedFromWindow can cancel it, and each call to animateDominoes replaces that field with a
 * new timer.
 */
package com.selrivio.dominoes.view.custom

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.selrivio.dominoes.R

class DominoLoaderView(context: Context?, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var timer: CountDownTimer? = null

    /**
     * Searches the hierarchy only on a cache miss; a null result is not stored, so a missing id is
     * searched again on every call.
     */
    fun getCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

    init {
        setupView(context)
    }

    private fun setupView(context: Context?) {

        // Clearing first leaves the inflated layout as the only content.
        removeAllViews()
        // With a null context no inflater is obtained, so no layout is inflated.
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        inflater?.inflate(R.layout.domino_loader_view, this)

        (getCachedView(R.id.firstDomino) as ImageView).postDelayed(::animateDominoes, 300)
    }

    fun animateDominoes() {
        // Dimensions come back in pixels: upOffset is the highest point each domino reaches
        // (negative means upward), and speed is the pixel step per tick.
        val upOffset = (-resources.getDimension(R.dimen.padding_10))
        val speed = (resources.getDimension(R.dimen.border_02))
        var topState = 0
        var topValue = 0f
        var topSlowState = 0
        // The second and third dominoes start at offsets other than the first's zero, so the three
        // move out of step.
        var topSlowValue = -resources.getDimension(R.dimen.padding_5)
        var bottomOffset = -resources.getDimension(R.dimen.padding_10)
        var bottomState = 0

        // Ticks for up to one hour at intervals as short as 1 ms, or until the view is detached.
        // Each tick moves by speed pixels, so on-screen pace follows the actual tick rate.
        timer = object : CountDownTimer(3600000, 1) {
            override fun onTick(millisUntilFinished: Long) {

                // State 0 moves up until it passes upOffset, then clamps and switches to 1; state
                // 1 moves down until it passes 0, then clamps and switches back. With upOffset -10
                // and speed 2 the values run -2, -4, -6, -8, -10, then -12 is clamped to -10 and
                // the direction flips.
                when (topState) {
                    0 -> {
                        topValue -= speed
                        if (topValue < upOffset) {
                            topState = 1
                            topValue = upOffset
                        }
                    }
                    else -> {
                        topValue += speed
                        if (topValue > 0) {
                            topState = 0
                            topValue = 0f
                        }
                    }
                }
                (getCachedView(R.id.firstDomino) as ImageView).translationY = topValue

                // Same cycle for the second domino, starting from its own offset.
                when (topSlowState) {
                    0 -> {
                        topSlowValue -= speed
                        if (topSlowValue < upOffset) {
                            topSlowState = 1
                            topSlowValue = upOffset
                        }
                    }
                    else -> {
                        topSlowValue += speed
                        if (topSlowValue > 0) {
                            topSlowState = 0
                            topSlowValue = 0f
                        }
                    }
                }
                (getCachedView(R.id.secondDomino) as ImageView).translationY = topSlowValue

                // The third domino starts exactly at upOffset in state 0, so its first tick
                // overshoots, clamps and turns downward.
                when (bottomState) {
                    0 -> {
                        bottomOffset -= speed
                        if (bottomOffset < upOffset) {
                            bottomState = 1
                            bottomOffset = upOffset
                        }
                    }
                    else -> {
                        bottomOffset += speed
                        if (bottomOffset > 0) {
                            bottomState = 0
                            bottomOffset = 0f
                        }
                    }
                }
                (getCachedView(R.id.thirdDomino) as ImageView).translationY = bottomOffset
            }

            // When the hour runs out nothing restarts the timer, so the dominoes stop where they
            // are.
            override fun onFinish() {

            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


}
