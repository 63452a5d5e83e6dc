/*
 * Copies the first locale of the context's current configuration into Locale.setDefault. Nothing
 * here follows later configuration changes.
 */
package locale

import android.content.Context
import java.util.Locale

/**
 * Keeps the JVM default locale (number and date formatting) in step with the locale the app's
 * resources are resolved in.
 */
object AppLocale {
    fun initialize(context: Context) {
        Locale.setDefault(context.resources.configuration.locales[0])
    }
}
