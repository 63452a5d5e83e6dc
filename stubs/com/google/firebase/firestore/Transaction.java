/*
 * Stand-in (not Firebase's code): a Firestore stand-in transaction. The function runs while the
 * store is locked; its writes are applied together when it returns without throwing.
 */
package com.google.firebase.firestore;

import com.google.firebase.StandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    private final Map<String, Map<String, Object>> writes = new LinkedHashMap<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return new DocumentSnapshot(documentRef, current(documentRef));
    }

    @SuppressWarnings("unchecked")
    public Transaction set(DocumentReference documentRef, Object data) {
        writes.put(documentRef.path, new HashMap<>((Map<String, Object>) StandIn.toPlain(data)));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) throws FirebaseFirestoreException {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        // An unpaired last extra argument is dropped, where Firestore throws
        // IllegalArgumentException.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(documentRef, data);
    }

    public Transaction update(DocumentReference documentRef, Map<String, Object> data) throws FirebaseFirestoreException {
        Map<String, Object> doc = current(documentRef);
        if (doc == null) {
            throw new FirebaseFirestoreException("No document to update: " + documentRef.path, FirebaseFirestoreException.Code.NOT_FOUND);
        }
        doc = new HashMap<>(doc);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            // A dotted field such as a.b stays one top-level key here; Firestore's update reads it
            // as a nested path.
            doc.put(e.getKey(), StandIn.toPlain(e.getValue()));
        }
        writes.put(documentRef.path, doc);
        return this;
    }

    public Transaction delete(DocumentReference documentRef) {
        writes.put(documentRef.path, null);
        return this;
    }

    private Map<String, Object> current(DocumentReference ref) {
        // Reads see this transaction's own earlier writes; Firestore rejects a read after a write
        // in the same transaction.
        return writes.containsKey(ref.path) ? writes.get(ref.path) : firestore.documents.get(ref.path);
    }

    void commit() {
        for (Map.Entry<String, Map<String, Object>> e : writes.entrySet()) {
            if (e.getValue() == null) {
                firestore.documents.remove(e.getKey());
            } else {
                firestore.documents.put(e.getKey(), e.getValue());
            }
        }
    }
}
