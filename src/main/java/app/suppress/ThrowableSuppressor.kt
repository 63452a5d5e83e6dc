/*
 * Attaches a suppressed exception to its cause. At SDK level 19 or higher, or when the level is
 * unreadable, it calls Throwable.addSuppressed directly; otherwise the base handler does it.
 */
package app.suppress

import throwables.BaseThrowableHandler

open class ThrowableSuppressor : BaseThrowableHandler() {

    // An unknown SDK version counts as new enough.
    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkVersion = SdkVersion.sdkVersion
        return sdkVersion == null || sdkVersion >= version
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // Reads Build.VERSION.SDK_INT via reflection; null when unavailable or not positive.
    private object SdkVersion {
        @JvmField
        val sdkVersion: Int? = run {
            val version = try {
                Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
            } catch (e: Throwable) {
                null
            }
            if (version != null && version > 0) version else null
        }
    }
}
