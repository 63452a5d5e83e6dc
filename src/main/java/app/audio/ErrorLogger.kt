/*
 * Records each passed exception in Crashlytics, then logs it to logcat with an empty message.
 */
package app.audio

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object ErrorLogger {
    fun logError(tag: String, e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        Log.e(tag, "", e)
    }
}
