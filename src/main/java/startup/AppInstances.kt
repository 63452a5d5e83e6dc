/*
 * Looks once for the Espresso class through the app's class loader and caches the answer in one
 * lazily built instance.
 */
package startup

import android.content.Context

/**
 * Tells an instrumented test run (Espresso on the device's class path) from the app running on
 * its own, including under a host that starts it as Android does.
 */
class AppInstances private constructor(context: Context) {
    private val runningTest: Boolean = try {
        // Passing false loads the class without running its static initializers.
        Class.forName("androidx.test.espresso.Espresso", false, context.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    fun isRunningTest(): Boolean = runningTest

    companion object {
        @Volatile
        private var instance: AppInstances? = null

        /**
         * The volatile read skips the lock once the instance is built. The second check inside the
         * lock stops two threads from each building an instance. The first caller's context is the
         * one used; later contexts are ignored.
         */
        fun getInstance(context: Context): AppInstances =
            instance ?: synchronized(this) {
                instance ?: AppInstances(context.applicationContext).also { instance = it }
            }
    }
}
