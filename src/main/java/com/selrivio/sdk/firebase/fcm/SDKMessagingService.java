/*
 * Only the message's data map is read; a notification payload sent with the message is not passed
 * on.
 */
package com.selrivio.sdk.firebase.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the game's pushes (FcmHelper.onPushReceived).
 */
public class SDKMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        FcmHelper.onPushReceived(this, message.getData());
    }
}
