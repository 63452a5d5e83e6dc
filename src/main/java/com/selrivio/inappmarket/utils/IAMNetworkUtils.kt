package com.selrivio.inappmarket.utils

import android.graphics.BitmapFactory

import java.util.concurrent.TimeUnit

import ob.r_2
import ob.t_2
import ob.v_2

object IAMNetworkUtils {
    /**
     * The same 60,000 ms value is passed to all three calls below.
     */
    private const val TIMEOUT_CONNECTION = 60 * 1000 // 60 seconds

    /**
     * A new instance is built on every download.
     */
    private fun getOkHttpInstance(): r_2 {
        return r_2().apply {
            B(TIMEOUT_CONNECTION.toLong(), TimeUnit.MILLISECONDS)
            C(TIMEOUT_CONNECTION.toLong(), TimeUnit.MILLISECONDS)
            D(TIMEOUT_CONNECTION.toLong(), TimeUnit.MILLISECONDS)
        }
    }

    fun downloadImage(urlString: String, fileName: String, folder: String): Boolean {
        var response: v_2? = null
        try {
            val request = t_2.b_2().k(urlString).g()
            response = getOkHttpInstance().z(request).b()
            // A missing response counts as 404, so it returns false.
            val responseCode = if (response != null) response.n() else 404
            // Only 200 is treated as success. Any other code returns false.
            if (responseCode == 200) {
                val options = BitmapFactory.Options()
                options.inDither = false
                options.inPurgeable = true
                options.inInputShareable = true
                options.inMutable = true
                val `is` = response!!.k().a()
                IAMStorageUtils.saveToInternalStorage(BitmapFactory.decodeStream(`is`, null, options), fileName, folder)
                return true
            }
        } catch (e: Exception) {
            // Errors are logged, not rethrown. The caller just gets false.
            IAMLoggingHelper.logException(IAMNetworkUtils::class.java.simpleName, e)
        } finally {
            // Always release the response body once a response was received
            if (response != null) {
                try {
                    response.k().close()
                } catch (e: Exception) {
                    IAMLoggingHelper.logException(IAMNetworkUtils::class.java.simpleName, e)
                }
            }
        }
        return false
    }
}
