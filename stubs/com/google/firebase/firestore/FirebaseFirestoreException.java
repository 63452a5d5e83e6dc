/* Stand-in (not Firebase's code): a failed Firestore stand-in call. */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public enum Code {
        /**
         * Firestore's Code has many more values, such as UNAVAILABLE.
         */
        NOT_FOUND, ABORTED
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
