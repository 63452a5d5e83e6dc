/*
 * Extends ThrowableSuppressor and keeps its addSuppressed behavior. At SDK level 34 or higher, or
 * when the level is unknown, it uses ModernThrowableStrategy; lower levels keep the inherited
 * strategy. It has its own SdkVersion copy because the parent's copy is private.
 */
package app.suppress.modern

import app.suppress.ThrowableSuppressor
import modernstrategies.ModernThrowableStrategy
import strategies.SuppressionStrategy

open class ModernThrowableSuppressor : ThrowableSuppressor() {

    // An unknown SDK version counts as new enough.
    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkVersion = SdkVersion.sdkVersion
        return sdkVersion == null || sdkVersion >= version
    }

    override fun createSuppressionStrategy(): SuppressionStrategy {
        if (isSdkAtLeast(34)) {
            // On a JVM without the Android Build class the level is null, so this branch is taken.
            return ModernThrowableStrategy()
        }

        return super.createSuppressionStrategy()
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
