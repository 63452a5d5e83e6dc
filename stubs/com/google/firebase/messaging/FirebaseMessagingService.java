/* Stand-in (not Firebase's code) for Cloud Messaging's service: the app's subclass gets the pushes handed to it. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Gives no binder, unlike Firebase's own.
        return null;
    }
}
