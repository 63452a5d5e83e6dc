package com.selrivio.sdk.firebase.fcm;

import android.content.Context;

import com.selrivio.sdk.utils.PrefDao;
import com.google.firebase.messaging.FirebaseMessaging;

public class FcmHelper {
    private static final String PREF_FCM_TOKEN = "pref_fcm_token";

    /**
     * The saved messaging token. It is asked for when missing, and saved when it arrives, so the
     * first call may return null.
     */
    public static String fcmToken(Context context) {
        String token = PrefDao.getStringVal(context, PREF_FCM_TOKEN);
        if (token == null) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(t -> PrefDao.saveStringVal(context.getApplicationContext(), PREF_FCM_TOKEN, t));
        }
        return token;
    }
}
