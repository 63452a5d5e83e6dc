/*
 * Routes exceptions caught in the SDK's helpers to the host's client callback with the caller's
 * tag unchanged. Nothing is logged while that callback is unset.
 */
package com.selrivio.sdk.utils;

import com.selrivio.sdk.SelriVioSDK;

public class SDKLoggingHelper {
    /**
     * Hands the exception to the host, which logs and reports it. Dropped when the SDK has no
     * instance yet.
     */
    public static void logException(String tag, Exception e) {
        SelriVioSDK sdk = SelriVioSDK.getInstance();
        if (sdk != null && sdk.getClientCallback() != null) {
            sdk.getClientCallback().logException(tag, e);
        }
    }
}
