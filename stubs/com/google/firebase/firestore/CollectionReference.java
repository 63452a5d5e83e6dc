/* Stand-in (not Firebase's code): a collection of the Firestore stand-in. */
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    /**
     * The path is joined unchecked; Firestore throws on invalid paths.
     */
    public DocumentReference document(String documentPath) {
        return firestore.document(path + "/" + documentPath);
    }
}
