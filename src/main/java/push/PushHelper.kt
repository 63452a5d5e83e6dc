/*
 * A single process-wide instance, created eagerly with the companion, holds the values passed to
 * init. Both stay null until init runs, and a later init replaces them. Storing the application
 * context ties the context's lifetime to the process rather than to an activity.
 */
package push

import android.content.Context

/**
 * Holds the push set-up (application context and the push service's app GUID) that incoming pushes
 * are handed through.
 */
class PushHelper private constructor() {
    var context: Context? = null
        private set
    var appGuid: String? = null
        private set

    fun init(context: Context, appGuid: String) {
        this.context = context.applicationContext
        this.appGuid = appGuid
    }

    companion object {
        private val instance = PushHelper()

        @JvmStatic
        fun getInstance(): PushHelper = instance
    }
}
