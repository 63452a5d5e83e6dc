/*
 * Stand-in (not Firebase's code) for Cloud Firestore: documents by path in memory for the running
 * app, with set/get/update/delete, the queries the code makes and transactions. Results come back
 * through com.google.android.gms.tasks, whose listeners run on the main thread. A collection listed
 * in SEEDED_COLLECTIONS starts with the documents of stubs/firestore-seed/<collection>.json (a JSON
 * object of documents by id), when that file is there.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandIn;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    static final String[] SEEDED_COLLECTIONS = {"iam_products"};

    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    FirebaseFirestore() {
        for (String collectionPath : SEEDED_COLLECTIONS) {
            seed(collectionPath);
        }
    }

    @SuppressWarnings("unchecked")
    private void seed(String collectionPath) {
        File file = new File("stubs/firestore-seed/" + collectionPath + ".json");
        if (!file.isFile()) {
            return;
        }
        try {
            Map<String, Object> seeded = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Map.class);
            for (Map.Entry<String, Object> doc : seeded.entrySet()) {
                documents.put(collectionPath + "/" + doc.getKey(), (Map<String, Object>) StandIn.toPlain(doc.getValue()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    public static FirebaseFirestore getInstance() {
        return StandIn.single(FirebaseFirestore.class, FirebaseFirestore::new);
    }

    /**
     * The path is not checked here; Firestore throws IllegalArgumentException when it names no
     * collection.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    /**
     * Runs the function once, synchronously on the calling thread, and returns a finished task;
     * Firestore runs it in the background and may run it more than once on contention.
     */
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
