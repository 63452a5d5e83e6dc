/* Stand-in (not Firebase's code): reads of, and listeners on, one Realtime Database stand-in path. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public Task<DataSnapshot> get() {
        // The task is already complete on return, while Firebase completes get() only once the
        // server or cache answers.
        return Tasks.forResult(new DataSnapshot(getRef(), database.read(path)));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }
}
