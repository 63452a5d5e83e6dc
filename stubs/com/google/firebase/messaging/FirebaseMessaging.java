/* Stand-in (not Firebase's code) for Cloud Messaging: one registration token for the running app; nothing is delivered. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandIn;

import java.util.UUID;

public class FirebaseMessaging {
    /**
     * A new random token every run; Firebase keeps one across restarts.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return StandIn.single(FirebaseMessaging.class, FirebaseMessaging::new);
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
