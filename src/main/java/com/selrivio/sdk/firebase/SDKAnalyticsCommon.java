/*
 * Sends analytics events to Firebase Analytics, packing category, action and label into a Bundle
 * under fixed keys; sendEvent is the short form that reuses the event name as its category.
 */
package com.selrivio.sdk.firebase;

import android.content.Context;
import android.os.Bundle;

import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The SDK's analytics events, with the same "Category", "Action" and "Label" keys as the host's.
 */
public class SDKAnalyticsCommon {
    /**
     * An Exception thrown while building the bundle or logging is caught and passed to
     * SDKLoggingHelper, so it does not reach the caller.
     */
    public static void sendCustomEvent(Context context, String event, String category, String action, String label) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Category", category);
            bundle.putString("Action", action);
            bundle.putString("Label", label);
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        } catch (Exception e) {
            SDKLoggingHelper.logException(SDKAnalyticsCommon.class.getSimpleName(), e);
        }
    }

    /**
     * For example, sendEvent(ctx, "share", "tap", "x") logs event share with Category share,
     * Action tap and Label x.
     */
    public static void sendEvent(Context context, String event, String action, String label) {
        sendCustomEvent(context, event, event, action, label);
    }
}
