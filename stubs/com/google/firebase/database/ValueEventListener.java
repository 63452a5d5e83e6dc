/* Stand-in (not Firebase's code): receives the value at a Realtime Database stand-in path. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
