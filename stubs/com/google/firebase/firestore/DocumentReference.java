/* Stand-in (not Firebase's code): a document of the Firestore stand-in. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return firestore.collection(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    /**
     * The source is ignored and every read sees the in-memory store, while Firestore answers CACHE
     * from the local cache only.
     */
    public Task<DocumentSnapshot> get(Source source) {
        return firestore.runTransaction(t -> t.get(this));
    }

    public Task<Void> set(Object data) {
        return firestore.runTransaction(t -> {
            t.set(this, data);
            return null;
        });
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return firestore.runTransaction(t -> {
            t.update(this, field, value, moreFieldsAndValues);
            return null;
        });
    }

    public Task<Void> update(Map<String, Object> data) {
        return firestore.runTransaction(t -> {
            t.update(this, data);
            return null;
        });
    }

    public Task<Void> delete() {
        return firestore.runTransaction(t -> {
            t.delete(this);
            return null;
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
