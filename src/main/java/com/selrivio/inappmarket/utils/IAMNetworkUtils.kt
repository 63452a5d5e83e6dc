/*
 * Downloads an image synchronously with OkHttp, decodes the body into a bitmap and passes it to
 * IAMStorageUtils for saving. The result is true only on HTTP 200 when decoding and saving do not
 * throw. Any exception is logged through IAMLoggingHelper and gives false. The call blocks for up
 * to the 60-second timeouts, so callers run it on a background dispatcher.
 */
package com.selrivio.inappmarket.utils

import android.graphics.BitmapFactory

import java.util.concurrent.TimeUnit

import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

object IAMNetworkUtils {
    private const val TIMEOUT_CONNECTION = 60 * 1000 // 60 seconds

    /**
     * A new client with connect, read and write timeouts is built on every call.
     */
    private fun getOkHttpInstance(): OkHttpClient {
        return OkHttpClient().apply {
            setConnectTimeout(TIMEOUT_CONNECTION.toLong(), TimeUnit.MILLISECONDS)
            setReadTimeout(TIMEOUT_CONNECTION.toLong(), TimeUnit.MILLISECONDS)
            setWriteTimeout(TIMEOUT_CONNECTION.toLong(), TimeUnit.MILLISECONDS)
        }
    }

    fun downloadImage(urlString: String, fileName: String, folder: String): Boolean {
        var response: Response? = null
        try {
            val request = Request.Builder().url(urlString).build()
            response = getOkHttpInstance().newCall(request).execute()
            // Every status except 200 falls through to the false result.
            val responseCode = if (response != null) response.code() else 404
            if (responseCode == 200) {
                val options = BitmapFactory.Options()
                options.inDither = false
                options.inPurgeable = true
                options.inInputShareable = true
                options.inMutable = true
                val imageStream = response!!.body().byteStream()
                // decodeStream returns null for bytes that are not a decodable image, and that
                // null is passed on unchanged.
                IAMStorageUtils.saveToInternalStorage(BitmapFactory.decodeStream(imageStream, null, options), fileName, folder)
                return true
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMNetworkUtils::class.java.simpleName, e)
        } finally {
            // Always release the response body once a response was received
            if (response != null) {
                try {
                    // The finally block also runs after the true result, so the body is closed on
                    // every path that received a response.
                    response.body().close()
                } catch (e: Exception) {
                    IAMLoggingHelper.logException(IAMNetworkUtils::class.java.simpleName, e)
                }
            }
        }
        return false
    }
}
