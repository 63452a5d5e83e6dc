/*
 * Keeps one child listener on the signed-in player's invitations record and turns each added or
 * changed invitation into a PushNotification for every registered callback. The notification is
 * copied out of the room's notification data by a Gson round trip. Room ids already announced are
 * remembered for the object's lifetime, so a re-sent or updated invitation for the same room is
 * not announced again. resetListener must be called after sign-in or a change of player to move
 * the listener.
 */
package com.selrivio.sdk.client.multiplayer.friends.inbox;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;

/**
 * Passes each new invitation to the signed-in player (a room in invitations/{uid}) to the screens
 * registered, as the notification the room carries. Each room is passed on once.
 */
public class InvitationReceiver {
    private final List<InvitationCallback> callbacks = new ArrayList<>();
    /**
     * Ids of rooms already announced; never cleared, not even by resetListener.
     */
    private final Set<String> received = new HashSet<>();
    private DatabaseReference inbox;
    private final ChildEventListener listener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            onInvitation(snapshot.getValue(MatchRoom.class));
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            onInvitation(snapshot.getValue(MatchRoom.class));
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    /**
     * Listens to the invitations of the player signed in now (after a change of player too).
     */
    public void resetListener() {
        User user = SelriVioSDK.getInstance().getUser();
        DatabaseReference userInbox = user == null ? null : SDKRemoteDatabaseHelper.invitationsRecord(user.getUid());
        // Nothing changes when the new reference equals the current one or both are null, so
        // repeated calls never attach a second listener.
        if (userInbox == null ? inbox == null : userInbox.equals(inbox)) {
            return;
        }
        if (inbox != null) {
            inbox.removeEventListener(listener);
        }
        inbox = userInbox;
        if (inbox != null) {
            // A new child listener also gets onChildAdded for every invitation already there, so
            // those are announced too unless their room was seen.
            inbox.addChildEventListener(listener);
        }
    }

    public void registerInvitationCallback(InvitationCallback callback) {
        // A callback already registered is not added twice, so it hears each invitation once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterInvitationCallback(InvitationCallback callback) {
        callbacks.remove(callback);
    }

    private void onInvitation(MatchRoom room) {
        // received.add returns false for a room id seen before, which drops repeats. A room
        // without notification data is never marked, so it can still be announced once it carries
        // some.
        if (room == null || room.getNotificationData() == null || !received.add(room.getRoomId())) {
            return;
        }
        Gson parser = new Gson();
        PushNotification notification = parser.fromJson(parser.toJson(room.getNotificationData()), PushNotification.class);
        // Iterating over a copy lets a callback unregister itself while it is being told.
        for (InvitationCallback callback : new ArrayList<>(callbacks)) {
            callback.onInvitationReceived(notification);
        }
    }
}
