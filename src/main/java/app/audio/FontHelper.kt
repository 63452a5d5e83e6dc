/*
 * Loads the bold font from the app's assets and applies it to text views; each call creates a new
 * Typeface from the asset file.
 */
package app.audio

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

object FontHelper {

    fun getBoldTypeface(context: Context): Typeface {
        return Typeface.createFromAsset(context.assets, "fonts/BalsamiqSans-Bold.ttf")
    }

    /**
     * Passes Typeface.BOLD as the style as well, whereas applyBoldTextView sets only the typeface.
     */
    fun applyBoldStyle(button: TextView, context: Context) {
        button.setTypeface(Typeface.createFromAsset(context.assets, "fonts/BalsamiqSans-Bold.ttf"),
                Typeface.BOLD)
    }

    fun applyBoldTextView(button: TextView, context: Context) {
        button.typeface = Typeface.createFromAsset(context.assets, "fonts/BalsamiqSans-Bold.ttf")
    }
}
