/* Stand-in (not Firebase's code): base of the Firebase stand-ins' exceptions. */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
