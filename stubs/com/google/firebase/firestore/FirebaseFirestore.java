/*
 * Stand-in (not Firebase's code) for Cloud Firestore: documents by path in memory for the running
 * app, with set/get/update/delete, the queries the code makes and transactions. Results come back
 * through com.google.android.gms.tasks, whose listeners run on the main thread.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandIn;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return StandIn.single(FirebaseFirestore.class, FirebaseFirestore::new);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        synchronized (documents) {
            try {
                Transaction transaction = new Transaction(this);
                TResult result = updateFunction.apply(transaction);
                transaction.commit();
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /** The documents directly in a collection, by path. */
    Map<String, Map<String, Object>> documentsIn(String collectionPath) {
        synchronized (documents) {
            Map<String, Map<String, Object>> found = new TreeMap<>();
            for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
                if (e.getKey().startsWith(collectionPath + "/") && e.getKey().indexOf('/', collectionPath.length() + 1) < 0) {
                    found.put(e.getKey(), Collections.unmodifiableMap(e.getValue()));
                }
            }
            return found;
        }
    }
}
