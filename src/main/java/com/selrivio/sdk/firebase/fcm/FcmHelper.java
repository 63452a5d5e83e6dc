/*
 * Turns Cloud Messaging data messages into posted notifications and keeps the device's messaging
 * token in preferences under pref_fcm_token. A data map becomes a JSON tree, gets a nested copy of
 * itself as extras and an empty path when it has none, and is then read into a PushNotification
 * that NotificationUtils posts.
 */
package com.selrivio.sdk.firebase.fcm;

import android.content.Context;

import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.notification.NotificationUtils;
import com.selrivio.sdk.utils.PrefDao;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

public class FcmHelper {
    private static final String PREF_FCM_TOKEN = "pref_fcm_token";

    /**
     * The saved messaging token. It is asked for when missing, and saved when it arrives, so the
     * first call may return null.
     */
    public static String fcmToken(Context context) {
        String token = PrefDao.getStringVal(context, PREF_FCM_TOKEN);
        if (token == null) {
            // Each call made while nothing is stored starts another token request. No failure
            // listener is attached, so a failed request saves nothing and the next call asks
            // again.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(t -> PrefDao.saveStringVal(context.getApplicationContext(), PREF_FCM_TOKEN, t));
        }
        return token;
    }

    /**
     * Posts a received push: its data names the PushNotification's fields (notificationId, title,
     * body, summary, path, primaryCTA, priority, channelId), and all of it goes to the host's deep
     * link as extras.
     */
    public static void onPushReceived(Context context, Map<String, String> data) {
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(data).getAsJsonObject();
        // Every value arrives as a string, such as notificationId "7", and Gson reads numeric
        // strings into numeric fields. JsonObject.add replaces an existing member, so a data key
        // named extras is overwritten by this copy.
        json.add("extras", gson.toJsonTree(data));
        // A push without a path opens what the host gives for an empty one.
        if (!json.has("path")) {
            json.addProperty("path", "");
        }
        NotificationUtils.createInboxNotification(context, gson.fromJson(json, PushNotification.class));
    }
}
