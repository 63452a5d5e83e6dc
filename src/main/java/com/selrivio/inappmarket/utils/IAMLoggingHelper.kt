/*
 * Writes messages to Logcat at error level and forwards exceptions to the SDK client callback,
 * which is skipped when the instance or callback is null.
 */
package com.selrivio.inappmarket.utils

import android.util.Log

import com.selrivio.inappmarket.SelriVioIAMSDK

object IAMLoggingHelper {
    fun log(tag: String?, message: String?) {
        // A null message throws here.
        Log.e(tag, message!!)
    }

    fun logException(tag: String?, e: Exception?) {
        SelriVioIAMSDK.getInstance()?.clientCallback?.logException(tag, e)
    }

    fun logException(tag: String?, message: String?) {
        // Wraps the message in a new Exception.
        SelriVioIAMSDK.getInstance()?.clientCallback?.logException(tag, Exception(message))
    }
}
