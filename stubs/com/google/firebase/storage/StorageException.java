/* Stand-in (not Firebase's code): a failed Storage stand-in lookup. */
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/**
 * Carries no error code, unlike Firebase's.
 */
public class StorageException extends FirebaseException {
    public StorageException(String message) {
        super(message);
    }
}
