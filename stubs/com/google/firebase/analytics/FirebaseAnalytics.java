/* Stand-in (not Firebase's code) for Google Analytics for Firebase: events and user properties go to the log. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.StandIn;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";
    }

    /**
     * The context is ignored here; Firebase uses it to find the app whose instance is returned.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return StandIn.single(FirebaseAnalytics.class, FirebaseAnalytics::new);
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "user property " + name + "=" + value);
    }
}
