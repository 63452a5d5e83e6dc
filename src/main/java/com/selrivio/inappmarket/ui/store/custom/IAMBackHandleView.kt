/*
 * Abstract ConstraintLayout base whose subclasses must each supply their own Back action; the
 * two-argument constructor lets it be inflated from XML.
 */
package com.selrivio.inappmarket.ui.store.custom

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A view shown over a screen that handles the Back key itself while it is on top.
 */
abstract class IAMBackHandleView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    abstract fun onBackPressed()
}
