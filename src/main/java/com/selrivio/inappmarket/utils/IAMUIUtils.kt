/*
 * Formats counts and picks the image density folder for the current device's display.
 */
package com.selrivio.inappmarket.utils

import android.content.Context
import android.util.DisplayMetrics
import java.text.NumberFormat

object IAMUIUtils {
    /**
     * Groups the digits for the device locale, e.g. 12500 gives "12,500".
     */
    fun getFormattedNumber(number: Long): String = NumberFormat.getIntegerInstance().format(number)

    /**
     * The image folder of the screen density: hdpi and below use hdpi, above xxhdpi xxxhdpi.
     */
    fun deviceResolution(context: Context): String {
        val density = context.resources.displayMetrics.densityDpi
        // The thresholds are 240, 320 and 480 dpi: a 420 dpi screen gives xxhdpi, a 160 dpi screen
        // gives hdpi, and a 560 dpi screen gives xxxhdpi.
        return when {
            density <= DisplayMetrics.DENSITY_HIGH -> IAMConstants.IMAGE_RESOLUTION_HDPI
            density <= DisplayMetrics.DENSITY_XHIGH -> IAMConstants.IMAGE_RESOLUTION_XHDPI
            density <= DisplayMetrics.DENSITY_XXHIGH -> IAMConstants.IMAGE_RESOLUTION_XXHDPI
            else -> IAMConstants.IMAGE_RESOLUTION_XXXHDPI
        }
    }
}
