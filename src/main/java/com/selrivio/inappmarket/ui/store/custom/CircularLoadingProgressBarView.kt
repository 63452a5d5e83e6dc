/*
 * Draws a ring of ten dots around the view's center, one of them larger, and moves the larger dot
 * one step around the ring on each repeat of a looping animation. startAnimation builds a
 * BounceAnimation, which repeats every 150 ms and calls invalidate on each frame so onDraw
 * repaints. Each repeat advances dotPosition, which onDraw reads to choose the dot drawn at the
 * larger radius. stopAnimation cancels and drops the animation, and startAnimation calls it first
 * so only one runs at a time.
 */
package com.selrivio.inappmarket.ui.store.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation

import com.selrivio.inappmarket.R

import kotlin.math.cos
import kotlin.math.sin

class CircularLoadingProgressBarView : View {
    private val dotRadius = resources.getDimension(R.dimen.radius_4)
    private val bounceDotRadius = resources.getDimension(R.dimen.radius_8)
    /**
     * One-based index of the enlarged dot; it stays within 1..dotAmount because onAnimationRepeat
     * wraps it back to 1.
     */
    private var dotPosition = 1
    private val dotAmount = 10
    private var bounceAnimation: BounceAnimation? = null

    constructor(context: Context) : super(context) {
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initUI()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes) {
        initUI()
    }

    /**
     * With no primary constructor, property initializers run before each secondary constructor's
     * body, so this Paint exists when initUI sets its color.
     */
    private var mPaintProgress: Paint = Paint()


    private fun createDotInCircle(canvas: Canvas) {
        val centerX = (width / 2).toDouble()
        // Pulls the ring in by 0.7 of the large dot radius so the enlarged dot stays mostly inside
        // the view; for example, a width of 100 px and a radius of 8 px give 50 - 5.6 = 44.4. Only
        // the width is used.
        val ringRadius = centerX - (bounceDotRadius * 0.7)

        for (i in 1..dotAmount) {
            // 360 / dotAmount is integer division, giving 36 degrees, so i = 1..10 places dots at
            // 36° through 360°. Coordinates are relative to the origin that onDraw moved to the
            // center.
            val angle = (Math.PI / 180) * (360 / dotAmount) * i
            val cX = (ringRadius * cos(angle)).toFloat()
            val cY = (ringRadius * sin(angle)).toFloat()
            if (i == dotPosition) {
                canvas.drawCircle(cX, cY, bounceDotRadius, mPaintProgress)
            } else {
                canvas.drawCircle(cX, cY, dotRadius, mPaintProgress)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Moves the origin to the center so createDotInCircle can use plain polar offsets.
        canvas.translate(width / 2f, height / 2f)
        createDotInCircle(canvas)
    }

    fun startAnimation() {
        stopAnimation()
        bounceAnimation = BounceAnimation(this)
        bounceAnimation?.duration = 150
        bounceAnimation?.repeatCount = Animation.INFINITE
        bounceAnimation?.interpolator = LinearInterpolator()
        bounceAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

            }

            // Runs every 150 ms and steps the large dot forward, so position 10 is followed by
            // position 1.
            override fun onAnimationRepeat(animation: Animation) {
                dotPosition++
                if (dotPosition > dotAmount) {
                    dotPosition = 1
                }
            }
        })
        startAnimation(bounceAnimation)
    }

    fun stopAnimation() {
        bounceAnimation?.cancel()
        bounceAnimation = null
    }

    private fun initUI() {
        mPaintProgress.color = resources.getColor(R.color.white)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private class BounceAnimation(private val loaderView: CircularLoadingProgressBarView) :
        Animation() {

        /**
         * The transformation is left unchanged, and the animation only serves as a frame clock
         * that forces onDraw to run each frame.
         */
        override fun applyTransformation(interpolatedTime: Float, transformation: Transformation?) {
            super.applyTransformation(interpolatedTime, transformation)
            loaderView.invalidate()
        }
    }
}
